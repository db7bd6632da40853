/* Stand-in for Sileria's Utils (com.sileria.util): a small working replacement written from this app's calls. */
package com.sileria.util;

import android.util.Patterns;

public class Utils
{
	private Utils()
	{
	}

	/** True for null, blank text, or the text "null" (any case). */
	public static boolean isNullOrEmptyOrNullString(String s)
	{
		if (s == null)
			return true;
		String t = s.trim();
		return t.length() == 0 || t.equalsIgnoreCase("null");
	}

	/** True when the text (trimmed) is an e-mail address. */
	public static boolean isEmailValid(String email)
	{
		if (email == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
