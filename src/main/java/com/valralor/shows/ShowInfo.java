/*
 * Holds one show's metadata (id, name, image and tile URLs, social IDs, feed and poll URLs, a
 * Schedule and an index) and fetches its two bitmaps on demand. downloadImage and
 * downloadTileImage each start a cached download task. When the task finishes, it stores the
 * bitmap, marks the object changed and notifies Observers such as ShowInfoView. Custom
 * serialization writes only the strings, the schedule and the index, in a fixed order that
 * readObject mirrors, so bitmaps and loading flags come back empty after a read. Helper methods
 * build feed arguments and test the schedule for weekday or weekend airings.
 */
package com.valralor.shows;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.valralor.cache.CachedImageDownloadTask;
import com.valralor.content.ContentFeedFragment;
import com.valralor.library.R;
import com.valralor.utility.Utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Observable;
import org.joda.time.DateTimeConstants;

public class ShowInfo extends Observable implements Serializable
	{
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private String imageURL;
	/**
	 * The bitmaps are left out of writeObject, so a deserialized show has null images until a
	 * download runs again.
	 */
	private Bitmap image;
	private String tileImageURL;
    private Bitmap tileImage;
	private String twitterUsername;
    private String facebookID;
	private String newsURL;
	private String podcastURL;
    private String description;
	private String onDemandFeedURL;
	private String pollURL;
	
	private int index;
	
	private Schedule schedule;

    /**
     * These flags stop a second download from starting while one for the same image is in flight;
     * onPostExecute clears them so a failed fetch can be retried.
     */
    private boolean loadingTile;
    private boolean loadingImage;

	public ShowInfo()
		{
		super();
		}

    /**
     * Copies field by field: the bitmaps and the Schedule are the same objects as in the source,
     * while the loading flags start false and the copy has its own observer list.
     */
    public ShowInfo(ShowInfo in)
        {
        id = in.getId();
        name  = in.getName();
        imageURL  = in.getImageURL();
        image = in.getImage();
        tileImageURL = in.getTileImageURL();
        tileImage = in.getTileImage();
        twitterUsername = in.getTwitterUsername();
        facebookID = in.getFacebookID();
        newsURL = in.getNewsURL();
        podcastURL = in.getPodcastURL();
        description = in.getDescription();
        onDemandFeedURL = in.getOnDemandFeedURL();
        pollURL = in.getPollURL();
        schedule = in.getSchedule();
        index = in.getIndex();
        }

    /**
     * The write order must match readObject exactly, since the stream holds values with no field
     * names; adding a field means adding it at the same position in both.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
        {
        try
            {
            out.writeObject(id);
            out.writeObject(name);
            out.writeObject(imageURL);
            out.writeObject(tileImageURL);
            out.writeObject(twitterUsername);
            out.writeObject(facebookID);
            out.writeObject(newsURL);
            out.writeObject(podcastURL);
            out.writeObject(description);
            out.writeObject(onDemandFeedURL);
            out.writeObject(pollURL);
            out.writeObject(schedule);
            out.writeInt(index);
            }
        catch (Exception e)
            {
            if (e instanceof IOException)
                throw (IOException)e;
            }
        }

    /**
     * Observable is not Serializable, so its no-arg constructor runs during deserialization and
     * the restored show starts with no observers.
     */
    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
        {
        id = (String) in.readObject();
        name = (String) in.readObject();
        imageURL = (String) in.readObject();
        tileImageURL = (String) in.readObject();
        twitterUsername = (String) in.readObject();
        facebookID = (String) in.readObject();
        newsURL = (String) in.readObject();
        podcastURL = (String) in.readObject();
        description = (String) in.readObject();
        onDemandFeedURL = (String) in.readObject();
        pollURL = (String) in.readObject();
        schedule = (Schedule) in.readObject();
        index = in.readInt();
    }

    public String getId() 
		{
		return id;
		}
	
	public void setId(String id) 
		{
		this.id = id;
		}
	
	public String getName() 
		{
		return name;
		}
	
	public void setName(String name) 
		{
		this.name = name;
		}
	
	public String getImageURL() 
		{
		return imageURL;
		}

	public void setImageURL(String imageURL) 
		{
		this.imageURL = imageURL;
		}

    public Bitmap getImage() 
        {
        return image;
        }

    public void setImage(Bitmap image) 
        {
        this.image = image;
        }

    public String getTileImageURL() 
        {
        return tileImageURL;
        }

    public void setTileImageURL(String tileImageURL) 
        {
        this.tileImageURL = tileImageURL;
        }

    public Bitmap getTileImage()
        {
        return tileImage;
        }

    public void setTileImage(Bitmap tileImage)
        {
        this.tileImage = tileImage;
        }

    public String getTwitterUsername() 
        {
        return twitterUsername;
        }

    public void setTwitterUsername(String twitterUsername) 
        {
        this.twitterUsername = twitterUsername;
        }
	
	public String getFacebookID() 
		{
		return facebookID;
		}

	public void setFacebookID(String facebookID) 
		{
		this.facebookID = facebookID;
		}

    public String getNewsURL() 
        {
        return newsURL;
        }

    public void setNewsURL(String newsURL) 
        {
        this.newsURL = newsURL;
        }

    public String getPodcastURL() 
        {
        return podcastURL;
        }

    public void setPodcastURL(String podcastURL) 
        {
        this.podcastURL = podcastURL;
        }

	public String getDescription()
		{
		return description;
		}

	public void setDescription(String description)
		{
		this.description = description;
		}
	
	public String getOnDemandFeedURL()
		{
		return onDemandFeedURL;
		}
	
	public void setOnDemandFeedURL(String onDemandFeedURL)
		{
		this.onDemandFeedURL = onDemandFeedURL;
		}
	
	public String getPollURL()
		{
		return pollURL;
		}

	public void setPollURL(String pollURL)
		{
		this.pollURL = pollURL;
		}
    
    public Schedule getSchedule()
        {
        return schedule;
        }

    public void setSchedule(Schedule schedule)
        {
        this.schedule = schedule;
        }

	public void setIndex(int index)
		{
		this.index = index;
		}

	public int getIndex()
		{
		return index;
		}	
	
    public void downloadTileImage()
    	{
        // Each call with a URL and no download running starts one task, even if the tile is
        // already loaded, so callers check getTileImage first. The expiry is 28 × 24 × 3600 × 1000
        // = 2419200000 ms.
        if ( ( tileImageURL != null ) && ( ! loadingTile ) )
			{
			loadingTile = true;
			// Cached for 28 days
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadTileImageTask(tileImageURL, 2419200000L));
			}
    	}

    public void downloadImage()
        {
        if ( ( imageURL != null ) && ( ! loadingImage ) )
            {
            loadingImage = true;
            // Cached for 28 days
            Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(imageURL, 2419200000L));
            }
        }

    private class DownloadTileImageTask extends CachedImageDownloadTask
    	{
		public DownloadTileImageTask(String urlString, long expiryInternal) 
			{
			super(urlString, expiryInternal);
			}

	    @Override protected void onPostExecute(Bitmap result) 
			{
	        setTileImage(result);
            // setChanged must come before notifyObservers, because Observable skips notification
            // when the changed flag is not set. Observers are told even when the result is null.
            setChanged();
            notifyObservers();
			loadingTile = false;
			}    	
    	}

    private class DownloadImageTask extends CachedImageDownloadTask
        {
        public DownloadImageTask(String urlString, long expiryInternal)
            {
            super(urlString, expiryInternal);
            }

        @Override protected void onPostExecute(Bitmap result)
            {
            setImage(result);
            setChanged();
            notifyObservers();
            loadingImage = false;
            }
        }

	/**
	 * Builds the arguments for a ContentFeedFragment that shows a show's info page, with the
	 * header_show layout, the given URL, the dark UI and "shows" or "show_info" tracking sections.
	 */
	public static Bundle showInfoExtras(final String showInfoURL)
		{
		Bundle extras = new Bundle();
		extras.putInt(ContentFeedFragment.HEADER_ID_KEY,R.layout.header_show);
		extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);
		extras.putString(ContentFeedFragment.URL_KEY,showInfoURL );
	    extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, Integer.MAX_VALUE);
		extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);
		
	    extras.putString(ContentFeedFragment.SECT_1_KEY ,"shows");
		extras.putString(ContentFeedFragment.SECT_2_KEY ,"show_info");
		
		return extras;
		}

    // Days 1 to 5 are weekdays, 6 and 7 the weekend
    public boolean doesThisShowAirsOnWeekends()
        {
        try
        {
	        // A null schedule throws here and is caught, so the answer is false. The first Saturday
	        // or Sunday returns true; days outside Monday to Sunday are ignored.
	        List<WeekDayShowInfo> listOfWeekDayShowInfo = getSchedule().getListOfWeekDayShowInfo();
	        for (WeekDayShowInfo weekDayShowInfo : listOfWeekDayShowInfo)
	        {
		        switch (weekDayShowInfo.getDayOfTheWeek())
		            {
		            case DateTimeConstants.MONDAY:
		            case DateTimeConstants.TUESDAY:
		            case DateTimeConstants.WEDNESDAY:
		            case DateTimeConstants.THURSDAY:
		            case DateTimeConstants.FRIDAY:
		                // The break only leaves the switch, so the loop moves on to the next
		                // entry: for [Monday, Saturday], Monday is passed over and Saturday
		                // returns true.
		                break;
		
		            case DateTimeConstants.SATURDAY:
		            case DateTimeConstants.SUNDAY:
		                return true;
		            }
	        }
        }
        catch ( Exception e )
        {
        	e.printStackTrace();
        }
        return false;
        }

    public boolean doesThisShowAirsOnWeekdays()
        {
        try
	        {
	        // Mirror of the weekend check: true on the first day from Monday to Friday, false for a
	        // null schedule or an empty list.
	        List<WeekDayShowInfo> listOfWeekDayShowInfo = getSchedule().getListOfWeekDayShowInfo();
	        for (WeekDayShowInfo weekDayShowInfo : listOfWeekDayShowInfo)
	        {
		        switch (weekDayShowInfo.getDayOfTheWeek())
		            {
		            case DateTimeConstants.MONDAY:
		            case DateTimeConstants.TUESDAY:
		            case DateTimeConstants.WEDNESDAY:
		            case DateTimeConstants.THURSDAY:
		            case DateTimeConstants.FRIDAY:
		            		// For [Sunday, Wednesday], Sunday breaks out of the switch and
		            		// Wednesday returns true; a list holding only weekend days falls
		            		// through to false.
		            		return true;
		            case DateTimeConstants.SATURDAY:
		            case DateTimeConstants.SUNDAY:
		                break;
		            }
	        }
	        }
	        catch ( Exception e )
	        {
	        	e.printStackTrace();
	        }
	        return false;
        }
	}
