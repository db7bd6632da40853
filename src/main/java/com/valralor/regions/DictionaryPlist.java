/*
 * Loads a plist asset whose root is a dict into this map. The constructor finds the first dict
 * start tag, and readRoot reads its key/value pairs, reusing ArrayPlist.readDict for nested dicts
 * and ArrayPlist.readValue for scalars. Callers get Object values and must check for a String or a
 * Map. Read and parse errors are only logged, leaving the entries read so far.
 */
package com.valralor.regions;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An Apple plist from the assets whose root is a dict. A value is a String, or a Map of Strings
 * for a nested dict (for example one value per region). A missing or unreadable asset leaves the
 * map empty.
 */
public class DictionaryPlist extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
	private static final String TAG = DictionaryPlist.class.getSimpleName();

	public DictionaryPlist(String assetName, Context context) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);
			
			// The first dict is the root.
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("dict")) {
					readRoot(parser);
					// readRoot has consumed the whole root dict, so scanning stops and anything
					// after it is ignored.
					break;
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
	 * Reads the root dict into this map. A nested dict becomes a Map of Strings.
	 */
	private void readRoot(XmlPullParser parser) throws XmlPullParserException, IOException {
		String key = null;
		
		// Ends at the root dict's end tag, because each key, nested dict and scalar is consumed
		// through its own end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("key")) {
				key = parser.nextText();
			} else if (name.equals("dict")) {
				// The nested dict becomes a Map of Strings stored under the pending key;
				// <key>EU</key><dict>…</dict> puts a map under EU.
				Map<String, String> map = ArrayPlist.readDict(parser);
				if (key != null) {
					put(key, map);
				}
				// Clearing the key pairs each key with the one value that follows it; a value
				// without a key is read and dropped.
				key = null;
			} else {
				String text = ArrayPlist.readValue(parser);
				if (key != null) {
					put(key, text);
				}
				key = null;
			}
		}
	}
}
