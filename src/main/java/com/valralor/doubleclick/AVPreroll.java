/*
 * Builds a DoubleClick "pfadx" ad request URL for an audio or video preroll and parses the XML
 * reply into four URLs: media, impression, click-through and click-tracking. The constructor sets
 * the inherited url and parser. The inner parser then walks the response and writes its results
 * straight into this object's fields, which the getters expose. The parser reads two layouts: an
 * older one built from Progressive and Properties, and a nested one built from Ad, InLine,
 * Creatives, Linear, Impression, MediaFiles and VideoClicks.
 */
package com.valralor.doubleclick;

import android.os.Build;
import android.util.Log;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;
import com.valralor.regions.Region;
import com.valralor.utility.Utility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AVPreroll extends XMLData {

	private static final String TAG = AVPreroll.class.getSimpleName();
	
	/**
	 * Gates every branch for the nested layout in readFeed; if it were false, those elements would
	 * fall through to skip() and only the older layout would be read.
	 */
	private static final boolean ALLOW_V2_RESPONSE = true;
	/**
	 * The parser fills these fields while it reads; each one stays null when its element is
	 * missing, and a later match overwrites an earlier one.
	 */
	private String prerollURL;
	private String dartImpURL;
	private String clickThroughURL;
	private String clickTrackingURL;
	
	/**
	 * The two factories differ only in the sz value: 1x1 for audio, 620x288 for video.
	 */
	public static AVPreroll audio(String sect1, String sect2) {
		return new AVPreroll(sect1, sect2, "1x1");
	}

	public static AVPreroll video(String sect1, String sect2) {
		return new AVPreroll(sect1, sect2, "620x288");
	}

	public AVPreroll(String sect1, String sect2, String size) {
		super();
		
		// The sect values are placed into the URL as given. For a flavour without a region, with
		// sect1 "news", sect2 "home" and the audio size, the URL reads
		// "...;sz=1x1;os=android;osversion=<release>;appversion=<version>;sect1=news;sect2=home;tile=1;kw=videotest;ord=<ord>?".
		url = 
			"https://ad.nz.doubleclick.net/"
			+ (App.isRadioLive() || App.isMagic() ? "N4100/" : "")
			+ "pfadx/mobileapp."
			+ Config.getInstance().getDoubleClickSite()
			+ ";"
			+ "sz=" + size + ";"
			+ "os=android;"
			+ "osversion=" + Build.VERSION.RELEASE + ";"
			+ "appversion=" + Utility.appVersion() + ";"
			+ "sect1=" + sect1 + ";"
			+ "sect2=" + sect2 + ";"
			+ "tile=1;"
			+ "kw=videotest;"
			+ ((App.isMoreFM() || App.isTheBreeze() || App.isMagic()) ? "region=" + Region.get() + ";" : "")
			+ "ord=" + Utility.ord()
			+ "?";
		
		// The parser is an inner (non-static) class, so it can assign this instance's fields
		// directly.
		parser = new AVPrerollXMLParser();
	}
	
	public String getPrerollUrl() {
		return prerollURL;
	}
	
	public String getDartImpUrl() {
		return dartImpURL;
	}	
	
	public String getClickThroughURL() {
		return clickThroughURL;
	}
	
	public String getClickTrackingURL() {
		return clickTrackingURL;
	}	
	
	private class AVPrerollXMLParser extends XMLFeedParserBase {
		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			// The loop stops at the first end tag seen at this level, which is the end of the
			// element the parser started in.
			while(parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					Log.d(TAG, "AVPrerollXMLParser - readFeed --> name: " + name);					

					if(name.equals("Progressive")) {
						prerollURL = readPrerollUrl(parser);
						Log.d(TAG, "AVPrerollXMLParser - readFeed --> prerollURL: " + prerollURL);					
					} else if(name.equals("Properties")) {
						dartImpURL = readDartImpUrl(parser);
						Log.d(TAG, "AVPrerollXMLParser - readFeed --> dartImpURL: " + dartImpURL);
					} else if (ALLOW_V2_RESPONSE && name.equals("Ad")) {
						skipTo(parser, "InLine");
					} else if (ALLOW_V2_RESPONSE && name.equals("Creatives")) {
						skipTo(parser, "Linear");
					} else if (ALLOW_V2_RESPONSE && name.equals("Impression")) {
						dartImpURL = readDartImpUrlV2(parser);
						Log.d(TAG, "AVPrerollXMLParser - readFeed --> dartImpURL: " + dartImpURL);
					} else if (ALLOW_V2_RESPONSE && name.equals("MediaFiles")) {
						prerollURL = readPrerollUrlV2(parser);
						Log.d(TAG, "AVPrerollXMLParser - readFeed --> prerollURL: " + prerollURL);							
					} else if (ALLOW_V2_RESPONSE && name.equals("VideoClicks")) {
						readVideoClicks(parser);
						Log.d(TAG, "AVPrerollXMLParser - readFeed --> clickThroughURL: " + clickThroughURL);
						Log.d(TAG, "AVPrerollXMLParser - readFeed --> clickTrackingURL: " + clickTrackingURL);	
					} else {
						skip(parser);
					}
				}	
			}

			// Let the data observers know that the data has changed
			setChanged();
		}
		
		/**
		 * Returns the text of an FLV element whose first attribute is "medium", or null if there
		 * is none. VideoURLs is neither read nor skipped, so the loop goes on into its children and
		 * past its end tag, and stops on the end tag of Progressive.
		 */
		private String readPrerollUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
			boolean mediumFound = false;
			String ret = null;
			
			while(parser.next() != XmlPullParser.END_TAG || parser.getName().equals("VideoURLs")) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();				
					
					if(name.equals("VideoURLs") || name.equals("FLV")) {
						if(name.equals("FLV")) {
							String type = "";
							if(parser.getAttributeCount() > 0) {
								type = parser.getAttributeValue(0);
							}
							
							if(type.equals("medium")) {
								ret = readNode(parser, "FLV");
								mediumFound = true;
							} else {
								skip(parser);
							}
						}
					} else {
						skip(parser);
					}
				}
			}
			
			return mediumFound ? ret : null;
		}
		
		/**
		 * Reads a Properties element. Each DartImpUrl child overwrites ret, so the last one wins,
		 * and the result is null if there is none.
		 */
		private String readDartImpUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
			String ret = null;
			
			while(parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();				
					
					if(name.equals("DartImpUrl")) {
						ret = readNode(parser, "DartImpUrl");
					} else {
						skip(parser);
					}
				}
			}
			
			return ret;
		}	
		
		/**
		 * Text of the first MediaFile under MediaFiles. The name check keeps ret null if skipTo
		 * stops on another element. The parser is left on the end tag of MediaFiles.
		 */
		private String readPrerollUrlV2(XmlPullParser parser) throws XmlPullParserException, IOException {
			String ret = null;
			
			skipTo(parser, "MediaFile");
			if (parser.getName().equals("MediaFile")) {
				ret = readNode(parser, "MediaFile");
				while (parser.nextTag() == XmlPullParser.START_TAG) skip(parser);
			}
			return ret;
		}
		
		/**
		 * Only readFeed calls this, and only after it has matched an Impression start tag, so the
		 * readNode branch is the one taken.
		 */
		private String readDartImpUrlV2(XmlPullParser parser) throws XmlPullParserException, IOException {
			String ret = null;
			
			if (parser.getName().equals("Impression")) ret = readNode(parser, "Impression");
			else skip(parser);
			return ret;
		}	
		
		/**
		 * Reads the ClickThrough and ClickTracking children of VideoClicks into the outer fields;
		 * a field keeps its earlier value if its child is missing.
		 */
		private void readVideoClicks(XmlPullParser parser) throws XmlPullParserException, IOException {
			while(parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();				

					if(name.equals("ClickThrough")) {
						clickThroughURL = readNode(parser, "ClickThrough");
					} else if (name.equals("ClickTracking")) {
						clickTrackingURL = readNode(parser, "ClickTracking");
					} else {
						skip(parser);
					}
				}
			}
		}
		
	}	

}
