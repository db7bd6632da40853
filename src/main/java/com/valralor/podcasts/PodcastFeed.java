/*
 * Downloads and parses a podcast RSS feed and keeps the episodes for a list adapter. The inner
 * parser walks channel and then item elements into parsedPodcasts, reading the title, pubDate,
 * summary and enclosure url. handleResponse then copies those items into podcasts, which count and
 * get read. Until the first response arrives, count gives zero and get gives null.
 */
package com.valralor.podcasts;

import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PodcastFeed extends XMLData {
	
	/**
	 * podcasts is the list readers see, and parsedPodcasts is the parser's working list that is
	 * copied into it.
	 */
	private List<Podcast> podcasts = null;
	private List<Podcast> parsedPodcasts = null;
	
	public PodcastFeed(String url) {
		super();
		// url and parser are fields inherited from XMLData.
		this.url = url;
		this.parser = new PodcastFeedXMLParser();
	}
	
	@Override
	protected void handleResponse() {
		// Runs on the UI thread. The list is cleared and reused in one step, so a refresh replaces
		// the items instead of appending to them, and the adapter never sees a half-filled list.
		if (podcasts == null) {
			podcasts = new ArrayList<Podcast>();
		} else {
			podcasts.clear();
		}
		podcasts.addAll(parsedPodcasts);
		super.handleResponse();
	}

	public int count() {
		return podcasts == null ? 0 : podcasts.size();
	}
	
	public Podcast get(int position) {
		// Negative positions are not checked; only an index at or beyond the size gives null.
		return podcasts == null ? null : position < podcasts.size() ? podcasts.get(position) : null;
	}

	private class PodcastFeedXMLParser extends XMLFeedParserBase {
		
		/**
		 * Both formats use the default locale. outFormat writes the full weekday name, the day
		 * without zero padding and the full month name, so the year and time are dropped.
		 */
		private final SimpleDateFormat inFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ");		
		private final SimpleDateFormat outFormat = new SimpleDateFormat("EEEE d MMMM");
		
		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {

			// A new list is filled on the download thread; handleResponse puts its items into
			// podcasts.
			parsedPodcasts = new ArrayList<Podcast>();
			
			// Each loop stops at the first END_TAG at its own depth. skip consumes whole unwanted
			// subtrees, so their nested end tags can't end the loop early.
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName(); 
				if (name.equals("channel")) {
					readChannel(parser);
				} else {
					skip(parser);
				}	
			}
			
			// Flags the feed as changed for its observers once a full document has been read.
			setChanged();
		}
		
		private void readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
			
			parser.require(XmlPullParser.START_TAG, null, "channel");
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName(); 
				if (name.equals("item")) {
					Podcast podcast = readPodcast(parser);
					parsedPodcasts.add(podcast);
				} else {
					skip(parser);
				}	
			}
		}
		
		private Podcast readPodcast(XmlPullParser parser) throws XmlPullParserException, IOException {
			
			parser.require(XmlPullParser.START_TAG, null, "item");
			Podcast item = new Podcast();
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName();
				if (name.equals("title")) {
					item.setTitle(readNode(parser, "title"));
				} else if (name.equals("pubDate")) {
					String dateString = readNode(parser, "pubDate");
					try {
						// If the pubDate text doesn't match inFormat, the exception is ignored and
						// the raw text is stored instead.
						dateString = outFormat.format(inFormat.parse(dateString));
					} catch (Exception e) { }					
					item.setDate(dateString);
				} else if (name.equals("itunes:summary")) {
					item.setSummary(readNode(parser, "itunes:summary"));
				} else if (name.equals("enclosure")) {
					// The enclosure's url attribute becomes the audio link, and the first match
					// wins. skip then consumes the element so the loop continues after it.
					int count = parser.getAttributeCount(); 
					for (int i = 0; i < count; i++) {
						if (parser.getAttributeName(i).equals("url")) {
							item.setLink(parser.getAttributeValue(i));
							break;
						}
					}
					skip(parser);
				} else {
					skip(parser);
				}	
			}
			return item;
		}
	}
}
