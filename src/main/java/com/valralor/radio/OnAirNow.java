/*
 * Holds the station's show schedule, read from an XML feed or from a file cache valid for 24
 * hours, and works out which show is on air. populate() uses the cache while it is valid and
 * otherwise fetches; handleResponse() writes the fetched schedule back to the cache and notifies
 * observers. getShow() and a timer re-run updateShow() to choose the current show. regionChanged()
 * refetches when the configured feed URL differs from the one in use.
 */
package com.valralor.radio;

import android.os.Handler;
import android.text.TextUtils;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;
import com.valralor.regions.Region;
import com.valralor.utility.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OnAirNow extends XMLData implements Region.RegionListener {
	private Show show;
	private List<Show> schedule;
	
	private static OnAirNow instance = null;
	public static OnAirNow getInstance() {
		if (instance == null)
			instance = new OnAirNow();
		return instance;
	}

	public static Show show() {
		return instance == null ? null : instance.getShow();
	}

	private final Handler updateHandler = new Handler();
	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			updateShow();
		}
	};
	
	private int retrycount;
	private OnAirNow() {
		url = Config.getInstance().getOnAirNow();
		retrycount =0;
		parser = new OnAirNowXMLParser();
	}

	/**
	 * Linear search returning the first show with that index, or null when none matches or no
	 * schedule is loaded.
	 */
	public Show showWithIndex(int index) {
		if (schedule != null)
			for (Show s:schedule)
				if (s.getIndex() == index)
					return s;
		return null;
	}
	
	/**
	 * Re-selects the on-air show before returning it, so the result follows the clock.
	 */
	public Show getShow() {
		updateShow();
		return show;
	}
	/**
	 * Picks the first show whose isOnAirNow() is zero or more; if none is, the last show in the
	 * list is kept, and an empty list gives null. The value that ended the loop becomes the timer
	 * delay, with 60 used when it is zero or negative or no selection ran: a result of 0 selects
	 * that show and rearms after 60.
	 */
	private void updateShow() {
		long d = 60;
		// While a fetch runs the parser is refilling schedule, so selection is skipped then.
		// Iterating a copy keeps later changes to schedule out of this loop, and any exception
		// leaves the previous show in place.
		if (getState() != RemoteData_Populating) {
			if (schedule == null)
				return;
			try {
				Show s = null;
				ArrayList<Show> ls = new ArrayList<Show>(schedule);
				Iterator<Show> i = ls.iterator();
				while (i.hasNext()) {
					s = i.next();
					d = s.isOnAirNow();
					if (d >= 0)
						break;
				}
				show = s;
			}
			catch (Exception e) {}
		}
		if (d <= 0)
			d = 60;
		// The timer rearms only when App.isRadioLive() holds; otherwise the show is re-selected
		// only through getShow().
		if (App.isRadioLive()) {
			updateHandler.removeCallbacks(updateRunnable);
			updateHandler.postDelayed(updateRunnable, d);
		}
	}

	@Override
	public void populate() {
		if(App.isMoreFM() || App.isTheBreeze() || App.isMagic())
			url = Config.getInstance().getOnAirNow();
		
		// Same one-time 5000 ms retry as NowPlaying.populate() when Magic has no URL yet.
		if(App.isMagic() && url == null){
			if(retrycount == 0){
				retrycount =1;
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						populate();
					}
				}, 5000);
				return;
			}
			retrycount =0;
		}
		
		// A call during a running fetch does nothing. A valid cache fills schedule with copies of
		// the cached shows and notifies observers without a network fetch; an empty cached list
		// leaves the current schedule as it is.
		if (getState() != RemoteData_Populating) {
			CachedData cachedData = readCache();
			if ((cachedData != null) && cachedData.populated) {
				int size = cachedData.schedule.size();
				if (size > 0) {
					schedule = new ArrayList<Show>(size);
					for (int i = 0; i < size; ++i) 
						schedule.add(new Show(cachedData.schedule.get(i)));
				}
				setUpdateTime();
				setState(RemoteData_Populated);
				setChanged();
				notifyObservers();
			}
			else {
				super.populate();
			}
		}
	}
	
	@Override
	protected void handleResponse() {
		setUpdateTime();
		storeCache();
		setChanged();
		notifyObservers();
	}

	private class OnAirNowXMLParser extends XMLFeedParserBase {
		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, "onairnow");
			// The old schedule is replaced by a new empty list before any show is read, so the
			// list grows during the parse.
			OnAirNow.this.schedule = new ArrayList<Show>();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if (name.equals("show"))
					OnAirNow.this.schedule.add(readShow(parser));
				else 
					skip(parser);				
			}
		}	

		private Show readShow(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, "show");
			Show show = new Show();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				// image_300 and image_180 both set the image URL, and image_60 and image_90 both
				// set the thumbnail; whichever comes later in the element wins.
				if (name.equals("name"))
					show.setName(readNode(parser, "name"));
				else if (name.equals("description"))
					show.setDescription(readNode(parser, "description"));
				else if (name.equals("email"))
					show.setEmail(readNode(parser, "email"));
				else if (name.equals("facebook"))
					show.setFacebook(readNode(parser, "facebook"));
				else if (name.equals("twitter"))
					show.setTwitter(readNode(parser, "twitter"));
				else if (name.equals("image_300"))
					show.setImageURL(readNode(parser, "image_300"));
				else if (name.equals("image_60"))
					show.setThumbnailURL(readNode(parser, "image_60"));
				else if (name.equals("app_mobile_index")) {
					// A non-integer index is printed and ignored, leaving the show's index unset.
					try {
						show.setIndex(Integer.valueOf(readNode(parser, "app_mobile_index")));
					} catch (Exception e) {e.printStackTrace();}
				}
				else if (name.equals("times"))
					show.setTimes(readTimes(parser));
				else if (name.equals("image_180"))
					show.setImageURL(readNode(parser, "image_180"));
				else if (name.equals("image_90"))
					show.setThumbnailURL(readNode(parser, "image_90"));
				else if (name.equals("livestream"))
				{
					// Boolean.valueOf gives true only for the text true in any letter case; any
					// other text gives false.
					boolean value = Boolean.valueOf(readNode(parser, "livestream"));
					show.setLivestream(value);
				}
				else if (name.equals("livestreamURL"))
					show.setLivestreamURL(readNode(parser, "livestreamURL"));
				else 
					skip(parser);				
			}  
			return show;
		}	

		private List<ShowTime> readTimes(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, "times");
			List<ShowTime> times = new ArrayList<ShowTime>();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if (name.equals("time"))
					times.add(readTime(parser));
				else 
					skip(parser);					
			}  
			return times;
		}	

		private ShowTime readTime(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, "time");
			ShowTime time = new ShowTime();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if (name.equals("startday"))
					time.setStartDay(readNode(parser, "startday"));
				else if (name.equals("endday"))
					time.setEndDay(readNode(parser, "endday"));
				else if (name.equals("starttime"))
					time.setStartTime(readNode(parser, "starttime"));
				else if (name.equals("endtime"))
					time.setEndTime(readNode(parser, "endtime"));
				else 
					skip(parser);				
			}     
			return time;
		}	
	}

	/**
	 * Snapshot of the schedule with an expiry date. Only date and schedule are written; populated
	 * is not, so it starts false on read and becomes true only when the stored date is still in
	 * the future and schedule is non-null.
	 */
	private class CachedData implements Serializable {
		private static final long serialVersionUID = 1L;

		private boolean populated = false;
		private Date date;
		private List<Show> schedule;

		public CachedData() {
			populated = false;
			// Expiry is 24 hours (86,400,000 ms) after the snapshot is made.
			date = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
			schedule = OnAirNow.this.schedule;
		}
		private void writeObject(ObjectOutputStream out) throws IOException {
			try {
				out.writeObject(date);
				out.writeObject(schedule);
			}
			catch (Exception e) {
				if (e instanceof IOException)
					throw((IOException)e);
			}
		}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			date = (Date)in.readObject();
			schedule = (List<Show>)in.readObject();
			if (date.after(new Date(System.currentTimeMillis())) && (schedule != null)) 
				populated = true;
		}
	}

	/**
	 * Returns null when there is no URL, no file, or the file can't be read back as CachedData;
	 * populate() then fetches from the network.
	 */
	private CachedData readCache() {
		String fileName = getFileName();
		if (fileName == null)
			return null;

		File file = new File(FileUtility.cacheDirectory(), fileName);
		ObjectInputStream is = null;
		CachedData cachedData = null;
		try {
			is = new ObjectInputStream(new FileInputStream(file));
			cachedData = (CachedData) is.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return cachedData;
	}

	/**
	 * Writes a new snapshot of the current schedule; failures are ignored, so a later readCache()
	 * finds no usable cache and populate() fetches.
	 */
	private void storeCache() {
		String fileName = getFileName();
		if (fileName == null)
			return;

		File file = new File(FileUtility.cacheDirectory(), fileName);
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(new FileOutputStream(file));
			os.writeObject(new CachedData());
		} catch (Exception e) {
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * URL-encoding turns the feed URL into one file name ('/' becomes %2F), so each feed URL gets
	 * its own cache file.
	 */
	private String getFileName() {
		return url == null ? null : URLEncoder.encode(url);
	}

	@Override
	public void regionChanged() {
		// Refetches only when the configured URL has changed, from the new URL. A null URL (none
		// configured yet) compares like any other.
		if (!TextUtils.equals(url, Config.getInstance().getOnAirNow())) {
			url = Config.getInstance().getOnAirNow();
			populate();
		}
	}
}
