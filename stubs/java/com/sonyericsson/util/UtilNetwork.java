/* Stand-in for the Sony Ericsson UtilNetwork helper (com.sonyericsson.util): a small working replacement written from this app's calls. */
package com.sonyericsson.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class UtilNetwork
{
	private UtilNetwork()
	{
	}

	/** HTTP GET of the URL (raw spaces sent as %20); returns the body as UTF-8 text. */
	public static String downloadJSON(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		conn.setInstanceFollowRedirects(true);
		try
		{
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " for " + url);
			InputStream in = conn.getInputStream();
			try
			{
				return IOUtils.toString(in, "UTF-8");
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}
	}
}
