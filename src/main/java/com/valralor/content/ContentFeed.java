/*
 * Downloads an XML content feed and turns it into a list of ContentItem objects for display. The
 * feed URL comes from a key that is either one of the four content constants, mapped through
 * Config, or a literal URL; the parser type picks one of two inner parsers. On the download
 * thread, a parser fills parsedFeed through addItem, which drops or tags items by the promo and
 * events flags. handleResponse then copies parsedFeed into feed, which count, get and getFeed
 * read. Both parsers share the outer date formats, url and flags.
 */
package com.valralor.content;

import android.os.Handler;
import android.text.Html;
import android.util.Log;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.content.beans.AtomLink;
import com.valralor.content.beans.Channel;
import com.valralor.content.beans.Enclosure;
import com.valralor.content.beans.Item;
import com.valralor.content.beans.RSS;
import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentFeed extends XMLData {
	
	private final static String TAG = ContentFeed.class.getSimpleName();
		
	public static final String PARSER_TYPE = "com.valralor.content.ParserType";

	public static final int PARSER_DEFAULT = 0, // This should be the same as PARSER_HEADLINES
							PARSER_SPORTS_NEWS = 1,
							PARSER_WIN_YAHOO = 2,
							PARSER_HEADLINES = 3;

	// keys that contentURLForKey resolves to configured feed URLs
	public static final String	CONTENT_PROMOS = "0",
								CONTENT_EVENTS = "1",
								CONTENT_COMPETITIONS = "2",
								CONTENT_HOME = "3";

	/**
	 * List read by getFeed, count and get; it stays null until the first response and is then
	 * refilled in place.
	 */
	private List<ContentItem> feed;
	/**
	 * Built afresh by a parser on each download and only copied into feed by handleResponse.
	 */
	private List<ContentItem> parsedFeed;
	/**
	 * Both input formats are used only by the article parser; outDateFormat gives the text shown
	 * as an item's pubDate.
	 */
	private final SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private final SimpleDateFormat outDateFormat = new SimpleDateFormat("EEEE d MMMM h:mm a");
	private boolean isPromoFeed;
	private final SimpleDateFormat inEventDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mma");
	private final SimpleDateFormat inEventDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
	private boolean isEventsFeed;
	/**
	 * Original key or URL, kept so that populate and updateRequired can resolve it again against
	 * the current Config.
	 */
	private String urlKey;
	/**
	 * 1 while a delayed retry of populate is pending, otherwise 0, so each missing URL causes at
	 * most one retry.
	 */
	private int retrycount;


	/**
	 * The URL is resolved once here and may be resolved again in populate. The default and
	 * headlines types share the article parser, and the two Yahoo types share the RSS parser.
	 */
	public ContentFeed(String initialURL, int parserType) {
		super();

		urlKey = initialURL;
		url = contentURLForKey(urlKey);
		retrycount = 0;

		switch (parserType) {
		case PARSER_DEFAULT:
		case PARSER_HEADLINES:
			parser = new ContentFeedXMLParser();
			break;

		case PARSER_SPORTS_NEWS: {
			parser = new YahooRSSXMLParser();
			break;
		}
		case PARSER_WIN_YAHOO: {
			parser = new YahooRSSXMLParser();
			break;
		}
		}
	}

	public ContentFeed(String initialURL) {
		this(initialURL, PARSER_DEFAULT);
	}

	/**
	 * A key that matches none of the four constants is returned unchanged and used as a URL. A
	 * Config getter may return null, which populate and updateRequired handle. The key must not be
	 * null, because equals is called on it.
	 */
	private String contentURLForKey(String contentKey) {
		String url;

		url = contentKey;
		if (contentKey.equals(CONTENT_PROMOS))
			url = Config.getInstance().getPromos();
		else if (contentKey.equals(CONTENT_EVENTS))
			url = Config.getInstance().getEvents();
		else if (contentKey.equals(CONTENT_COMPETITIONS))
			url = Config.getInstance().getCompetitions();
		else if (contentKey.equals(CONTENT_HOME))
			url = Config.getInstance().getHomeArticleFeed();

		return url;
	}

	@Override
	public void populate() {

		// Re-resolving here lets a Config that loaded after construction supply the URL.
		if (App.isMoreFM() || App.isMagic())
			url = contentURLForKey(urlKey);
		// The first call with no URL schedules one more populate after 5000 ms and returns. If the
		// retry still finds no URL, retrycount goes back to 0 and super.populate runs with the
		// null URL.
		if (App.isMagic() && url == null) // retry again after 5 seconds
		{
			if (retrycount == 0) {
				retrycount = 1;
				// new Handler() binds to the calling thread's Looper, so populate must be called
				// on a thread that has one, such as the main thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						populate();

					}
				}, 5000);
				return;
			}
			retrycount = 0;
		}
		super.populate();
	}

	@Override
	protected void handleResponse() {
		// Runs on the UI thread. The same list instance is refilled in one step, so a list obtained
		// earlier from getFeed shows the new items, and an adapter never sees a half-filled list.
		if (feed == null) {
			feed = new ArrayList<ContentItem>();
		} else {
			feed.clear();
		}
		feed.addAll(parsedFeed);
		super.handleResponse();
	}

	public List<ContentItem> getFeed() {
		return feed;
	}

	public int count() {
		// 0 before the first response has arrived.
		return feed != null ? feed.size() : 0;
	}

	/**
	 * Returns null when there is no feed yet or the position is past the end. A negative position
	 * is not checked and reaches List.get.
	 */
	public ContentItemViewItem get(int position) {
		return (feed != null && feed.size() > position) ? feed.get(position) : null;
	}

	private class ContentFeedXMLParser extends XMLFeedParserBase {

		/**
		 * Converts the input pattern to the output pattern, for example a yyyy-MM-dd HH:mm value
		 * becomes a weekday, day, month name and 12-hour time. Text that does not parse is kept as
		 * it was.
		 */
		private String formattedDate(String date) {
			String result;

			try {
				result = outDateFormat.format(inDateFormat.parse(date));
			}
			catch (ParseException e) {
				result = date;
			}
			return result;
		}

		/**
		 * Tries the pattern with no space before the AM/PM marker, then the pattern with a space.
		 * If both fail, null is returned and no hour is adjusted.
		 */
		private Date eventDate(String date) {
			Date eventDate = null;
			try {
				eventDate = inEventDateFormat.parse(date);
			} catch (ParseException e1) {
				try {
					eventDate = inEventDateFormat2.parse(date);
				} catch (ParseException e2) {
				}
			}
			// HH takes a 12-hour time as written, so its marker moves it: "07:30PM" is 19:30 and
			// "12:30AM" is 00:30. A 24-hour time such as "19:30PM" keeps its hour.
			if (eventDate != null && eventDate.getHours() < 12 && date.trim().toUpperCase().endsWith("PM"))
				eventDate.setHours(eventDate.getHours() + 12);
			else if (eventDate != null && eventDate.getHours() == 12 && date.trim().toUpperCase().endsWith("AM"))
				eventDate.setHours(0);
			return eventDate;
		}

		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Resolved once per download, so every article in this response gets the same
			// category.
			String categoryNumber = getCategoryNumberFromTheURL();
			// A new list is filled on the download thread; handleResponse puts its items into feed.
			parsedFeed = new ArrayList<ContentItem>();

			// Stops at the end tag of the element the parser started on, so only direct children
			// are read as articles.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;

				if (parser.getName().equals("article")) {
					ContentItem item = readArticle(parser);
					item.setCategory(categoryNumber);
					// Each type is wrapped in its matching subclass before its thumbnail is
					// fetched. An item whose type matches none of these five branches is not
					// added.
					if (item.getContentType() == ContentItem.ArticleContentType) {
						ArticleContentItem aItem = new ArticleContentItem(item);
						aItem.downloadThumbnail();
						addItem(aItem);
					} else if (item.getContentType() == ContentItem.GalleryContentType) {
						GalleryContentItem gItem = new GalleryContentItem(item);
						gItem.downloadThumbnail();
						addItem(gItem);
					} else if(item.getContentType() == ContentItem.VideoContentType) {
                        VideoContentItem vItem = new VideoContentItem(item);
                        vItem.downloadThumbnail();
                        addItem(vItem);
                    } else if (item.getContentType() == ContentItem.AudioContentType) {
                        AudioContentItem aItem = new AudioContentItem(item);
                        aItem.downloadThumbnail();
                        addItem(aItem);
                    } else if (item.getContentType() == ContentItem.WebContentType){
						item.downloadThumbnail();
						// Set before addItem, so a promo feed replaces "webview" with "promo".
						item.setSect2("webview");
						addItem(item);
					}
				}
				else {
					skip(parser);
				}
			}

			setChanged();
		}
		
		private ContentItem readArticle(XmlPullParser parser)
		throws XmlPullParserException, IOException {
			
			// The parser must be on an article start tag, or require throws and the whole read
			// fails.
			parser.require(XmlPullParser.START_TAG, null, "article");
			
			ContentItem item = new ContentItem();
			
			String name;
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				
				name = parser.getName();
				
				if (name.equals("guid")) 
					item.setGuid(readNode(parser, "guid"));
				else if (name.equals("title"))
					item.setTitle(Html.fromHtml(readNode(parser, "title")).toString());
				else if (name.equals("description"))
					item.setDescription(Html.fromHtml(readNode(parser, "description")).toString());
				else if (name.equals("pubDate"))
					item.setPubDate(formattedDate(readNode(parser, "pubDate")));
				else if (name.equals("webLink")) 
					item.setWebLink(readNode(parser, "webLink"));
				else if (name.equals("fullImage")) 
					item.setImageURL(readNode(parser, "fullImage"));
				else if (name.equals("gallery")) {
					// Boolean.valueOf is true only for "true" in any case. A webview element sets
					// the web type whichever order it appears in, because the three flags never
					// overwrite it. Among gallery, video and audio, the last true one wins: for
					// example, gallery true then video true gives VideoContentType.
					if (Boolean.valueOf(readNode(parser, "gallery")) && item.getContentType() != ContentItem.WebContentType)
						item.setContentType(ContentItem.GalleryContentType);
				}
				else if (name.equals("video")) {
					if (Boolean.valueOf(readNode(parser, "video"))&& item.getContentType() != ContentItem.WebContentType)
						item.setContentType(ContentItem.VideoContentType);
				}
				else if (name.equals("audio")) {
					if (Boolean.valueOf(readNode(parser, "audio"))&& item.getContentType() != ContentItem.WebContentType)
						item.setContentType(ContentItem.AudioContentType);
				}
				else if (name.equals("webview")) {
					item.setWebViewURL(readNode(parser, "webview"));
					item.setContentType(ContentItem.WebContentType);
				}
				else if (name.equals("rotatorImage")) 
					item.setRotatorImageURL(readNode(parser, "rotatorImage"));
				else if(name.equals("event_datetime")){
					// Null when the text matches neither event pattern.
					item.setEventDate(eventDate(readNode(parser, "event_datetime")));
				}
				else if(name.equals("InternalURI")){
					item.setInternalURI(readNode(parser, "InternalURI"));

				}
				else 
					skip(parser);
			}
			
			return item;
		}
	}

	private String getCategoryNumberFromTheURL() {
		// Stays "" when url has no query, cannot be parsed, or has a pair without "=value" before
		// the first non-empty cat. Each of these throws, and the throw is caught below. For
		// example, "?page=2&cat=42" gives "42".
		String categoryNumber = "";
		try {
			URL urlTyped = new URL(url);
			String[] params = urlTyped.getQuery().split("&");
			String leftSide, value;
			for (String item : params) {
				leftSide = item.split("=")[0];
				// For a pair such as "cat=", split gives one element, so index 1 throws and the
				// scan ends with "".
				value = item.split("=")[1];
				if (leftSide != null && leftSide.equalsIgnoreCase("cat")) {
					if (value != null && !value.equals("")) {
						categoryNumber = value;
						break;
					}
				}
			}
		}
		catch (MalformedURLException e)	{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryNumber;
	}

	private class YahooRSSXMLParser extends XMLFeedParserBase {

		@Override
		protected void readFeed(XmlPullParser parser)
		throws XmlPullParserException, IOException {
			
			// The RSS parser must start on the rss start tag. Only its channel children are read,
			// and all other elements are skipped.
			parser.require(XmlPullParser.START_TAG, null, "rss");
			
			String name;

			parsedFeed = new ArrayList<ContentItem>();

			RSS rss = new RSS();				
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				
				name = parser.getName();
				if (name.equals("channel")) {
					Channel channel = readChannel(parser);
					rss.setChannel(channel);
				}
				else {
					skip(parser);
				}
			}
			// Items are built only after the whole document has been read into the RSS beans.
			buildListOfContentItemsFromYahooRSSDownloaded(rss);
			setChanged();
		}

		private String unescape(final String string) {
			return string == null ? null : StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeXml(string).replace("\\x", "\\u00"));
		}

		private void buildListOfContentItemsFromYahooRSSDownloaded(
				RSS rss) {
			
			// An item without an enclosure gets no image URLs.
			try {
				// Any exception, for example when no channel was read, is caught below. Items
				// added before it remain in parsedFeed.
				Channel channel = rss.getChannel();
				List<Item> listOfItems = channel.getListOfItems();
				
				// every RSS item is shown as a webview
				int itemContentType = ContentItem.WebContentType;

				for (Item item : listOfItems) {
					
					ContentItem contentItem = new ContentItem();
					contentItem.setContentType(itemContentType);
					contentItem.setTitle(unescape(item.getTitle()));
					contentItem.setDescription(unescape(item.getDescription()));
					contentItem.setWebLink(item.getLink());
                    // The link serves as both the web link and the page the webview loads.
                    contentItem.setWebViewURL(item.getLink());
					if (item.getEnclosure() != null) {
						contentItem.setRotatorImageURL(item.getEnclosure().getUrl());
						// One enclosure URL serves as the rotator image, the thumbnail and the
						// full image.
						contentItem.setThumbnailURL(item.getEnclosure().getUrl());
						contentItem.setImageURL(item.getEnclosure().getUrl());
					}
					contentItem.setGuid(item.getGuid());
					if (contentItem.getContentType() == ContentItem.ArticleContentType) {
						ArticleContentItem aItem = new ArticleContentItem(contentItem);
						aItem.downloadThumbnail();
						addItem(aItem);
					} else if (contentItem.getContentType() == ContentItem.GalleryContentType) {
						GalleryContentItem gItem = new GalleryContentItem(contentItem);
						gItem.downloadThumbnail();
						addItem(gItem);
					} else if(contentItem.getContentType() == ContentItem.VideoContentType) {
						VideoContentItem vItem = new VideoContentItem(contentItem);
						vItem.downloadThumbnail();
						addItem(vItem);
					} else if (contentItem.getContentType() == ContentItem.WebContentType) {
						// Items with the fixed web type take this branch and are tagged "webview"
						// before addItem applies the promo and events rules.
						contentItem.downloadThumbnail();
						contentItem.setSect2("webview");
						addItem(contentItem);
					}
										
				}
				Log.d(TAG, "final");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private Channel readChannel(XmlPullParser parser)
		throws XmlPullParserException, IOException {
			
			parser.require(XmlPullParser.START_TAG, null, "channel");
			
			Channel channel = new Channel();
			
			String name;
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				
				name = parser.getName();
				if (name.equals("title")) {
					channel.setTitle(readNode(parser, "title"));
				}
				else if (name.equals("description")) {
					channel.setDescription(readNode(parser, "description"));
				}
				else if (name.equals("link")) {
					channel.setLink(readNode(parser, "link"));
				}
				else if (name.equals("atom:link")) {
					// Attributes can only be read while the parser is still on the start tag, so
					// they are collected before the element is read.
					AtomLink atomLink = new AtomLink();
					String attributeName, attributeValue;
					int totalOfAttributesFound = parser.getAttributeCount();
					for (int indexOfAttribute = 0; indexOfAttribute < totalOfAttributesFound; indexOfAttribute++) {
						attributeName = parser.getAttributeName(indexOfAttribute);
						attributeValue = parser.getAttributeValue(indexOfAttribute);
						if (attributeName.equals("rel")) {
							atomLink.setRel(attributeValue);
						}
						else if (attributeName.equals("href")) {
							atomLink.setHref(attributeValue);
						}
					}
					channel.setAtomLink(atomLink);
					// Its text is read and discarded so that the loop continues after this
					// element.
					readNode(parser, "atom:link");
				}
				else if (name.equals("pubDate")) {
					channel.setPubDate(readNode(parser, "pubDate"));
				}
				else if (name.equals("generator")) {
					channel.setGenerator(readNode(parser, "generator"));
				}
				else if (name.equals("item")) {
					Item item = readItem(parser);
					// Items are appended in document order to the channel's list.
					channel.getListOfItems().add(item);
				}
				else 
					skip(parser);
			}

			return channel;
		}
		
		private Item readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
			
			parser.require(XmlPullParser.START_TAG, null, "item");
			Item item = new Item();
			
			String name;
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				
				name = parser.getName();
				
				if (name.equals("title")) {
					item.setTitle(readNode(parser, "title"));
				}
				else if (name.equals("link")) {
					item.setLink(readNode(parser, "link"));
				}
				else if (name.equals("description")) {
					item.setDescription(readNode(parser, "description"));
				}
				else if (name.equals("guid")) {
					item.setGuid(readNode(parser, "guid"));
				}
				else if (name.equals("pubDate")) {
					item.setPubDate(readNode(parser, "pubDate"));
				}
				else if (name.equals("enclosure")) {
					Enclosure enclosure = readEnclosure(parser);
					item.setEnclosure(enclosure);
				}
				else {
					skip(parser);
				}
			}

			return item;
		}
		
		private Enclosure readEnclosure(XmlPullParser parser) throws XmlPullParserException, IOException {
			
			// Attributes must be read here, before readNode moves the parser past the start tag.
			parser.require(XmlPullParser.START_TAG, null, "enclosure");
			
			Enclosure enclosure = new Enclosure();

			String attributeName, attributeValue;
			int totalOfAttributesFound = parser.getAttributeCount();
			
			for (int indexOfAttribute = 0; indexOfAttribute < totalOfAttributesFound; indexOfAttribute++) {
				attributeName = parser.getAttributeName(indexOfAttribute);
				attributeValue = parser.getAttributeValue(indexOfAttribute);
				
				if (attributeName.equals("length")) {
					try {
						// A missing or non-numeric length is logged and leaves the length unset,
						// and the rest of the enclosure is still read.
						long length = Long.valueOf(attributeValue);
						enclosure.setLength(length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (attributeName.equals("type")) {
					enclosure.setType(attributeValue);
				}
				else if (attributeName.equals("url")) {
					enclosure.setUrl(attributeValue);
				}
			}
			// Reads past the element so that readItem continues with the next sibling.
			readNode(parser, "enclosure");
			return enclosure;
		}
	}
	
	public void setIsPromoFeed(boolean bool) {
		this.isPromoFeed = bool;
	}
	
	/**
	 * A promo feed keeps only items with a non-empty rotator image and tags them "promo". The
	 * promo flag is checked first, so it wins if both flags are set. Only an events feed tags
	 * items "event". For example, a web item without a rotator image in a promo feed is dropped.
	 */
	private void addItem(ContentItem item) {
		if (this.isPromoFeed) {
			if (item.getRotatorImageURL() == null
				|| "".equals(item.getRotatorImageURL())) {
				return;
			} else {	
				item.setSect2("promo");
			}
		} else if (this.isEventsFeed) {
			item.setSect2("event");
		}
		parsedFeed.add(item);
	}
	
	public void setEventsFeed(boolean bool) {
		this.isEventsFeed = bool;
	}
	
	/**
	 * Adds to feed, not parsedFeed, so it needs a feed from an earlier response. The next
	 * handleResponse clears feed and removes this item.
	 */
	private void insertPodcastItem() {
		// append the podcast item to the feed
		ContentItem item = new ContentItem();
		item.setContentType(ContentItem.PodcastContentType);
		item.setWebLink("http://feeds.feedburner.com/station-podcast");
		item.setRotatorImageURL("http://media.example/apps/station/images/home_tile_podcast.jpg");
		
		if (feed != null) {
			feed.add(item);
		}
	}
	
	public boolean updateRequired() {
		// True when Config now maps the key to a different URL than the one in use. For example, a
		// null url and a key that now resolves gives true, while null on both sides gives false.
		return url == null ? contentURLForKey(urlKey) != null : !url.equals(contentURLForKey(urlKey));
	}
}
