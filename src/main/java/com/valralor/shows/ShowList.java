/*
 * Keeps the app's list of radio shows as a single shared instance that can be loaded either from a
 * serialized cache file or, when that file is missing or expired, through the inherited network
 * load, whose response the inner parser reads. Both paths build the same three lists: every show
 * in feed order, and weekday and weekend subsets that hold the same ShowInfo objects. count and
 * get pick one of these lists from the radio-live check and ShowListFragment's static filter.
 * After a network response the full list is written to a cache file that expires one day later,
 * and observers are notified on both paths. A region change simply runs populate again.
 */
package com.valralor.shows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.cache.DataCache;
import com.valralor.library.R;
import com.valralor.network.JSONData;
import com.valralor.network.JSONFeedParser;
import com.valralor.regions.Region;
import com.valralor.utility.FileUtility;
import com.valralor.utility.Utility;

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

import org.joda.time.DateTimeConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowList extends JSONData implements Region.RegionListener {
	/**
	 * Holds the object itself rather than an index, so it still names the same show after populate
	 * replaces the lists.
	 */
	private ShowInfo selected = null;
	
	/**
	 * Null until a non-empty cache or feed has been read; a show airing on both weekdays and
	 * weekends sits in both subsets as well as here.
	 */
	private List<ShowInfo> shows;
	private List<ShowInfo> weekdaysShows;
	private List<ShowInfo> weekendShows;

	/**
	 * Created lazily by getInstance; the constructor sets the url and parser that the inherited
	 * load works from.
	 */
	private static ShowList instance = null;
	private ShowList() {
		url = Config.getInstance().getShows();
		parser = new ShowListJSONParser();
	}
	public static ShowList getInstance() {
		if (instance == null)
			instance = new ShowList();
		return instance;
	}
	/**
	 * On radio-live builds the size comes from the subset picked by lastWeekButtonActivated, and
	 * any other filter value falls through to the full list; a list not yet built counts as zero.
	 */
	public int count() {
		if (App.isRadioLive()){
			switch (ShowListFragment.lastWeekButtonActivated) {
			case ShowListFragment.WEEKDAY_BUTTON_ACTIVE:
				return weekdaysShows == null ? 0 : weekdaysShows.size();
			case ShowListFragment.WEEKEND_BUTTON_ACTIVE:
				return weekendShows == null ? 0 : weekendShows.size();
			default:
				break;
			}
		}
		return shows == null ? 0 : shows.size();
	}
	/**
	 * The full-list path returns null for a position at or past the end, or before any data
	 * exists; positions are meant to come from the range count() gives for the same filter.
	 */
	public ShowInfo get(int position) {
		if (App.isRadioLive()){
			switch (ShowListFragment.lastWeekButtonActivated) {
			case ShowListFragment.WEEKDAY_BUTTON_ACTIVE:
				return weekdaysShows.get(position);
			case ShowListFragment.WEEKEND_BUTTON_ACTIVE:
				return weekendShows.get(position);
			default:
				break;
			}
		}	
		return shows == null || position >= shows.size() ? null : shows.get(position);
	}
	/**
	 * The index is a position in whichever list get() currently reads; the show there is kept, so
	 * a later weekday/weekend toggle does not change it.
	 */
	public void setSelected(int position) {
		selected = get(position);
	}
	public ShowInfo getSelected() {
		return selected;
	}
	@Override
	public void regionChanged() {
		populate();
	}
	@Override
	public void populate() {		
		// these stations resolve their shows URL from the current config
		if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) url = Config.getInstance().getShows();
		// Nothing happens while the state is RemoteData_Populating. RemoteData_Populated is the value ShowListFragment.onStart
		// treats as ready to display.
		if (getState() != RemoteData_Populating) {
				// A missing or unreadable file gives null, and an expired one gives populated
				// false, so both fall to the network load below.
				CachedData cachedData = readCache();
				if (cachedData != null && cachedData.populated) {
					int count = cachedData.shows.size();
					// An empty cached listing leaves the current lists as they were, yet the state
					// below still becomes Populated.
					if (count > 0) {
						shows = new ArrayList<ShowInfo>(count);
						weekdaysShows = new ArrayList<ShowInfo>();
						weekendShows = new ArrayList<ShowInfo>();
						for (int i = 0; i < count; i++) {
							ShowInfo info = new ShowInfo(cachedData.shows.get(i));
							info.downloadTileImage();
							info.downloadImage();
							shows.add(info);
							// The same subsets as the feed's parse builds.
							if (info.doesThisShowAirsOnWeekdays())
								weekdaysShows.add(info);
							if (info.doesThisShowAirsOnWeekends())
								weekendShows.add(info);
						}
					}
					// This cache path makes no network request, so the update time, state and
					// observer notice are set here by hand.
					setUpdateTime();
					setState(RemoteData_Populated);
					setChanged();
					notifyObservers();
				} else {
					// Cache miss: the inherited load runs with the url and parser set here, and
					// handleResponse follows it.
					super.populate();
				}
		}
	}
	@Override
	protected void handleResponse() {
		// By now the parser has replaced shows, so storeCache writes the fresh listing; observers
		// are notified only after the cache is written.
		setUpdateTime();
		storeCache();
		setChanged();
		notifyObservers();
	}
	private CachedData readCache() {
		File file = new File(FileUtility.cacheDirectory(), getFileName());
		CachedData result = null;
		ObjectInputStream stream = null;
		try {
			stream = new ObjectInputStream(new FileInputStream(file));
			// Any failure here, from a missing file to a class that no longer matches, returns
			// null, which populate treats as a cache miss.
			result = (CachedData)stream.readObject();
		} catch (Exception exp) {
 		} finally {
			if (stream != null)
				try { stream.close(); } catch (Exception exp) { }
		}
		return result;
	}
	private void storeCache() {
		File file = new File(FileUtility.cacheDirectory(), getFileName());
		ObjectOutputStream stream = null;
		try {
			stream = new ObjectOutputStream(new FileOutputStream(file));
			// A new CachedData takes the current full list and an expiry one day from now.
			stream.writeObject(new CachedData());
		} catch (Exception exp) {
 		} finally {
			if (stream != null)
				try { stream.flush(); stream.close(); } catch (Exception exp) { }
		}
	}
	private String getFileName() {
		return URLEncoder.encode(url);
	}
	/**
	 * The custom writeObject and readObject put only date and shows in the stream; populated is
	 * never stored and is worked out again on each read.
	 */
	private class CachedData implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean populated = false;
		// cached listing expires one day after it is written
		private Date date = new Date(System.currentTimeMillis() + DataCache.ONE_DAY);
		private List<ShowInfo> shows;
		public CachedData() {
			// Only the full list is stored; populate rebuilds the weekday and weekend subsets from
			// it when it reads the cache.
			shows = ShowList.this.shows;
		}
		private void writeObject(ObjectOutputStream stream) throws IOException {
			// persist the date object and entire listing to persistent storage
			try {
				stream.writeObject(date);
				stream.writeObject(shows);
			} catch (Exception exp) {
				// IOException is rethrown so storeCache's own catch sees it; any other exception
				// stops the write silently.
				if (exp instanceof IOException) throw (IOException)exp;
			}
		}
		private void readObject(ObjectInputStream stream)
				throws IOException, ClassNotFoundException {
			// read the date object and entire listing from the persistent storage
			date = (Date)stream.readObject();
			// For example, a listing written at noon expires at noon the next day, so a read at
			// 11:00 that day sets populated and a read at 13:00 does not.
			shows = (List<ShowInfo>)stream.readObject();
			// only populate the listing if the date did not expire and the listing is not null
			if (date.after(new Date(System.currentTimeMillis())) && shows != null)
				populated = true;
		}
	}
	private class ShowListJSONParser implements JSONFeedParser {
		@Override
		public void parse(String response) throws JSONException {
			JSONObject object = new JSONObject(response);
			String status = object.getString("status");
			// Any status other than "OK" throws, which the download task maps to RemoteData_Error, and
			// leaves the current lists untouched.
			if (status != null && status.equals("OK")) {
				JSONArray array = object.getJSONArray("payload");
				if (array != null) {
					int count = array.length();
					if (count > 0) {
						// The lists are replaced only when the payload has entries; an empty
						// payload keeps the previous lists.
						shows = new ArrayList<ShowInfo>(count);
						weekdaysShows = new ArrayList<ShowInfo>();
						weekendShows = new ArrayList<ShowInfo>();
						for (int i = 0; i < count; i++) {
							try {
								ShowInfo info = parseShow(array.getJSONObject(i));
								// The index is the 1-based position in the payload, so a skipped
								// entry leaves a gap: if the second of three entries is malformed,
								// the others get 1 and 3.
								info.setIndex(i+1);
								info.downloadImage();
								info.downloadTileImage();
								shows.add(info);
								if (info.doesThisShowAirsOnWeekdays())
									weekdaysShows.add(info);
								if (info.doesThisShowAirsOnWeekends())
									weekendShows.add(info);

							} catch (JSONException exp) {
								// A show missing a required key is skipped, and the loop goes on
								// with the rest.
								exp.printStackTrace();
							}
						}
					}
				}
				
				// The extra TV schedule entry is added only to the full list, not to the subsets,
				// and ShowListFragment recognises it on click by this name.
				if(App.isTheEdge()){
					ShowInfo artificialInfo = new ShowInfo();

					Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.tv2_schedule);
					artificialInfo.setTileImage(bitmap);
					artificialInfo.setName(App.getContext().getString(R.string.artificial_tv2_show_info_name));

					// A first feed with no shows has built no list yet.
					if (shows == null)
						shows = new ArrayList<ShowInfo>();
					shows.add(artificialInfo);
				}
				
				// Only marks the change; the notify call comes later in handleResponse, after the
				// cache is stored.
				setChanged();
			} else {
				throw new JSONException("status " + status);
			}
		}
		
		/**
		 * The keys read with getString and getJSONObject are required, and a missing one throws,
		 * which drops the show. The optString keys give an empty string instead.
		 */
		private ShowInfo parseShow(JSONObject object) throws JSONException
		{
			ShowInfo info = new ShowInfo();
			info.setId(object.getString("id"));
			info.setName(object.getString("name"));
			info.setTwitterUsername(object.getString("twitter_username"));
			info.setFacebookID(object.getString("facebook_id"));
			info.setNewsURL(object.getString("news_url"));
			info.setPodcastURL(object.getString("podcast_url"));
			info.setDescription(object.optString("description")); //returns an empty string if missing
			
			info.setOnDemandFeedURL(object.optString("on_demand_url"));//do not crash if nothing is here
			
			info.setPollURL(object.optString("poll_url"));//do not crash if nothing is here
			
			JSONObject imageObject = object.getJSONObject("image");
			// Picks "lo" when Utility.dpToPx leaves 68 at or below 68 and "hi" otherwise; the tile
			// below makes the same test with 320.
			info.setImageURL(imageObject.getString(Utility.dpToPx(68.0F) <= 68 ? "lo" : "hi"));
			
			imageObject = object.getJSONObject("tile_image");
			info.setTileImageURL(imageObject.getString(Utility.dpToPx(320.0F) <= 320 ? "lo" : "hi"));
			
			// Schedule is optional; without it the show gets no schedule at all.
			JSONObject scheduleJSONObject = object.optJSONObject("schedule");
			
			if(scheduleJSONObject != null)			
			{
				Schedule scheduleInfo = parseSchedule(scheduleJSONObject);
				info.setSchedule(scheduleInfo);
			}
			
			return info;
		}
		
		/**
		 * Returns null when begin or end is empty or the text "null", which optString yields for a
		 * JSON null, or when the key is not a known day; e.g. {"begin":"06:00","end":null} gives
		 * null. Any exception from building the entry also ends in null.
		 */
		private WeekDayShowInfo parseWeekDayShowInfo(String weekString, JSONObject weekDayJSONObject) throws JSONException
		{
			WeekDayShowInfo retWeekDayShowInfo = null;
			try
			{
				String begin = weekDayJSONObject.optString("begin");
				String end = weekDayJSONObject.optString("end");
				
				//only build an entry when both begin and end are present
				if( (begin != null) && !(begin.equals("")) && !(begin.equalsIgnoreCase("null")) &&
					(end != null) && !(end.equals("")) && !(end.equalsIgnoreCase("null")))
				{
					//dispatch based on acronym
					if(weekString.equalsIgnoreCase("mon"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.MONDAY, begin, end);
					}
					else if(weekString.equalsIgnoreCase("tue"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.TUESDAY, begin, end);				
					}
					else if(weekString.equalsIgnoreCase("wed"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.WEDNESDAY, begin, end);
					}
					else if(weekString.equalsIgnoreCase("thu"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.THURSDAY, begin, end);
					}
					else if(weekString.equalsIgnoreCase("fri"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.FRIDAY , begin, end);
					}
					else if(weekString.equalsIgnoreCase("sat"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.SATURDAY, begin, end);
					}
					else if(weekString.equalsIgnoreCase("sun"))
					{
						retWeekDayShowInfo = new WeekDayShowInfo(DateTimeConstants.SUNDAY, begin, end);
					}
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			
			return retWeekDayShowInfo;
		}
		
		private Schedule parseSchedule(JSONObject scheduleJSONObject) throws JSONException
		{
			Schedule retSchedule = new Schedule();

			Iterator<?> scheduleKeys = scheduleJSONObject.keys(); //get keys as iterator
			while(scheduleKeys.hasNext())
			{
				String keyWeekName = (String) scheduleKeys.next();
				// Keys whose value is not an object are skipped, and so are days that parse to
				// null.
				if(scheduleJSONObject.get(keyWeekName) instanceof JSONObject)
				{
					JSONObject weekDayJSONObject = (JSONObject)scheduleJSONObject.get(keyWeekName);
					WeekDayShowInfo weekDayShowInfo = parseWeekDayShowInfo(keyWeekName, weekDayJSONObject);
					if(weekDayShowInfo != null)
					{
						retSchedule.getListOfWeekDayShowInfo().add(weekDayShowInfo);
					}
				}
			}

			return retSchedule;
		}
	}
}
