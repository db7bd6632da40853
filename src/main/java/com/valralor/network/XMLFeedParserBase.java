/*
 * Shared machinery for pull-parser feed readers. parse sets up a parser on the stream, moves to
 * the root start tag and hands over to readFeed, which a sub-class implements with readNode, skip
 * and skipTo. readNode and skip start on an element's start tag and finish on its end tag, so a
 * sub-class can call them in a loop over child elements without losing its place. skipTo instead
 * searches forward, and its caller must check where the parser stopped.
 */
package com.valralor.network;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for the XML parsers. Sub-classes are inner classes of the data they fill, so this
 * class only holds the parsing helpers and nothing named like the members of those classes.
 *
 */
public abstract class XMLFeedParserBase implements XMLFeedParser {
	
	/* (non-Javadoc)
	 * @see com.valralor.network.XMLFeedParser#parse(java.io.InputStream)
	 */
	@Override
	public void parse(InputStream stream) throws XmlPullParserException, IOException {
		// Namespaces are off so prefixed names such as "atom:link" are matched as written.
		// The stream is closed by the caller.
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser work it out from the XML declaration or a byte order
		// mark.
		parser.setInput(stream, null);
		// Moves past the XML declaration and leading whitespace onto the root start tag that
		// readFeed expects.
		parser.nextTag();
		readFeed(parser);
	}
	
	/**
	 * Reads the feed. The parser is on the start tag of the root element.
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected abstract void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException;
	
	/**
	 * Returns the text of the element the parser is on and leaves the parser on its end tag.
	 * @param parser
	 * @param tag
	 * @return the text, or "" for an empty element
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected String readNode(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, tag);
		String result = "";
		// For example, <title>News</title> yields "News", while <title/> or <title></title> goes
		// straight to the end tag and yields "".
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// An element holding child elements instead of plain text fails the require check
			// below with an XmlPullParserException.
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, tag);
		return result;
	}
	
	/**
	 * Skips the element the parser is on, with all its children, and leaves the parser on its end tag.
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts open elements, starting at 1 for the current one; for <a><b/></a> it goes 1, then
		// 2 at <b>, 1 at </b> and 0 at </a>, where the loop stops on that end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			// A truncated document ends the skip instead of looping forever.
			case XmlPullParser.END_DOCUMENT:
				return;
			}
		}
	}
	
	/**
	 * Moves forward to the next start tag with the given name inside the current element. If there
	 * is none, the parser stops on the end tag of the current element (or at the end of the document).
	 * @param parser
	 * @param tag
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void skipTo(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		// Starts at 1 for the element the parser is inside, so the first unmatched end tag closes
		// it and ends the search. A match is accepted at any depth; in
		// <item><a><link/></a></item>, a search for link from inside item stops on the nested
		// <link> start tag.
		int depth = 1;
		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if (tag.equals(parser.getName())) {
					return;
				}
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				if (depth == 0) {
					return;
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				return;
			}
		}
	}
}
