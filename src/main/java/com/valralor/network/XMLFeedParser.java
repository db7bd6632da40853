package com.valralor.network;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Interface for classes that implement XML parsing logic.
 *
 */
public interface XMLFeedParser {
	
	/**
	 * Parse the specified InputStream.
	 * @param stream
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parse(InputStream stream) throws XmlPullParserException, IOException;
}
