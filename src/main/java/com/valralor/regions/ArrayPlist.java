/*
 * Loads a plist asset into a list of string maps. The constructor walks every event of the
 * document, and at each dict start tag readDict consumes that dict through its end tag and the map
 * is appended. readDict and readValue are package-level helpers that DictionaryPlist reuses. Read
 * and parse failures are only logged, so the list keeps whatever dicts were read before the error.
 */
package com.valralor.regions;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An Apple plist from the assets whose root is an array of dicts with string values. Each dict
 * becomes one map, in file order. A missing or unreadable asset leaves the list empty.
 */
public class ArrayPlist extends ArrayList<Map<String, String>> {

	private static final long serialVersionUID = 1L;
	private static final String TAG = ArrayPlist.class.getSimpleName();

	public ArrayPlist(String assetName, Context context) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);
			
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("dict")) {
					// readDict reads through the dict's end tag, so the next call to next
					// continues after that dict.
					add(readDict(parser));
				}
				event = parser.next();
			}
		} catch (IOException e) {
			Log.w(TAG, "Couldn't read " + assetName + ": " + e);
		} catch (XmlPullParserException e) {
			Log.w(TAG, "Couldn't parse " + assetName + ": " + e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Reads the dict of strings the parser is on into a map, leaving the parser on its end tag.
	 */
	static Map<String, String> readDict(XmlPullParser parser) throws XmlPullParserException, IOException {
		Map<String, String> map = new HashMap<String, String>();
		String key = null;
		
		// Ends at the first end tag this loop sees, which is the dict's own, because each key and
		// value read consumes its element through its end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("key")) {
				// nextText leaves the parser on </key>, and the key waits for the value element
				// that follows it.
				key = parser.nextText();
			} else {
				String text = readValue(parser);
				// A value with no key before it is dropped, and the key is cleared after each
				// value so it pairs with one value only;
				// <key>a</key><string>x</string><string>y</string> gives {a=x}. A repeated key
				// keeps the later value.
				if (key != null) {
					map.put(key, text);
				}
				key = null;
			}
		}
		return map;
	}
	
	/**
	 * Text of a scalar value. <true/> and <false/> have no text, their name is the value.
	 */
	static String readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		String text = parser.nextText();
		// nextText returns "" for the empty <true/>, so the tag name is used instead;
		// <key>on</key><true/> maps on to "true". Integer and real values come through as their
		// text.
		return (name.equals("true") || name.equals("false")) ? name : text;
	}
}
