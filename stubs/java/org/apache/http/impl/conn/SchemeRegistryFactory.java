/*
 * Stand-in for httpclient 4.5's org.apache.http.impl.conn.SchemeRegistryFactory (DefaultHttpClient's schemes).
 * Under Robolectric the platform's own org.apache.http.conn.ssl.SSLSocketFactory (android-all) is loaded instead of
 * httpclient's, and it has only the old LayeredSocketFactory interface: given to the old Scheme constructor, it serves
 * https as on Android (default SSLContext, so -Djavax.net.ssl.trustStore applies).
 */
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

@Deprecated
public final class SchemeRegistryFactory
{
	/**
	 * Only createDefault is provided here, unlike httpclient, whose SchemeRegistryFactory also has
	 * createSystemDefault.
	 */
	public static SchemeRegistry createDefault()
	{
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}
