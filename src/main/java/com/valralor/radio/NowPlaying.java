/*
 * Keeps one shared record of the station's current and next track from an XML feed, and refetches
 * on a timer while any caller wants polling. populate() starts a fetch; the inner parser updates
 * currentTrack, nextTrack and lastTrack; handleResponse() refreshes JustPlayed after a change,
 * schedules the next fetch through poll(), and notifies observers. pollRunnable calls populate()
 * again, which closes the loop.
 */
package com.valralor.radio;

import android.os.Handler;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NowPlaying extends XMLData {
	private Track currentTrack = null;
	private Track nextTrack = null;
	private Track lastTrack = null;

	private boolean polling;
	private boolean updateJustPlayed;
	private final Handler pollHandler = new Handler();
	private final Runnable pollRunnable = new Runnable() {
		@Override
        public void run() {
			populate();
		}
    };
    
    private static final int pollInterval = 20000;
    private static final int longPollInterval = 160000;
    private int pollCount = 0;
	
	private static NowPlaying instance = null;
	public static NowPlaying getInstance() {
		if (instance == null)
			instance = new NowPlaying();
		return instance;
	}

	public static Track currentTrack() {
		return instance != null ? instance.getCurrentTrack() : null;
	}

	public static Track nextTrack() {
		return instance != null ? instance.getNextTrack() : null;
	}

	private NowPlaying() {
		url = Config.getInstance().getNowPlaying();
		parser = new NowPlayingXMLParser();
	}
	 int retrycount=0;
	public Track getCurrentTrack() {
		return currentTrack;
	}
	
	public Track getNextTrack() {
		return nextTrack;
	}

	@Override
	public void populate() {
		if(App.isMoreFM() || App.isTheBreeze() || App.isMagic())
			url = Config.getInstance().getNowPlaying();
		// For Magic with no URL yet, the first call retries once after 5000 ms and returns; if the
		// URL is still null on that retry, retrycount resets and the fetch goes ahead with url
		// null, so the next such call waits again.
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
		
		super.populate();
	}
	
	public void pausePolling() {
		pollHandler.removeCallbacks(pollRunnable);
		polling = false;
	}
	public void resumePolling() {
		// Resumes only if some caller still wants polling, and schedules the next fetch through
		// poll() rather than fetching now.
		polling = pollCount > 0;
		if (polling)
			poll();
	}
	public void cancelPolling() {
		pollCount = 0;
		polling = false;
		pollHandler.removeCallbacks(pollRunnable);
	}
	/**
	 * Reference-counted: two true calls then one false leave pollCount at 1 and polling on. Only a
	 * true call while idle fetches at once, and the count never goes below zero.
	 */
	public void setPolling(boolean polling) {
		if (polling)
			++pollCount;
		else
			pollCount = Math.max(0, pollCount - 1);
		if (polling && !this.polling) {
			pollHandler.removeCallbacks(pollRunnable);	// remove any pending updates
			this.polling = true;
			populate();
		}
		else if (pollCount == 0 && this.polling) {
			pollHandler.removeCallbacks(pollRunnable);	// remove any pending updates
			this.polling = false;
		}
	}
	public boolean isPolling() {
		return polling;
	}
	private void poll() {
		if (polling) {
			pollHandler.removeCallbacks(pollRunnable);	// remove any pending updates
			long delay = pollInterval;
			// After a change the next fetch waits out the rest of 160000 ms since the update, but
			// at least 20000: 10000 ms past gives 150000, 150000 ms past gives 20000. lastTrack
			// stays null until a track replaces an earlier one, so the first fetches use 20000.
			if (hasChanged() && (getUpdateTime() != null) && (lastTrack != null)) {
				long timePast = System.currentTimeMillis() - getUpdateTime().getTime();
				delay = Math.max(pollInterval, longPollInterval - timePast);
			}
			pollHandler.postDelayed(pollRunnable, delay);
		}
	}
	public void refresh() {
		if (polling)
			pollHandler.removeCallbacks(pollRunnable);	// remove any pending updates
		populate();
	}
	
	@Override
	protected void handleResponse() {
		setUpdateTime();
		// hasChanged() is read before notifyObservers(), which clears the flag the parser set.
		// setUpdateJustPlayed(true) forces one JustPlayed refresh without a track change and is
		// consumed here.
		if (hasChanged() || updateJustPlayed) {
			updateJustPlayed = false;
			JustPlayed.getInstance().populate();
		}
		poll();
		notifyObservers();
	}
	
	public void setUpdateJustPlayed(boolean updateJustPlayed) {
		this.updateJustPlayed = updateJustPlayed;
	}

	private class NowPlayingXMLParser extends XMLFeedParserBase {
		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			Track track = null;
			while (parser.next() != XmlPullParser.END_TAG) {
		        if (parser.getEventType() != XmlPullParser.START_TAG)
		            continue;
		        String name = parser.getName();
		        if (!name.equals("audio")) {
	            	skip(parser);
		            continue;
		        }
		        // The first audio element is the current track. If it equals the stored one,
		        // parsing stops with nothing marked changed and nextTrack kept; otherwise the old
		        // current moves to lastTrack, the held nextTrack object is reused when it equals
		        // the new track, and nextTrack waits for a second audio element.
		        if (track == null) {
		        	track = readTrack(parser);
		        	if (track.equals(NowPlaying.this.currentTrack))
		        		break;	        	
		    		lastTrack = NowPlaying.this.currentTrack;
		    		if (track.equals(NowPlaying.this.nextTrack))
		    			NowPlaying.this.currentTrack = NowPlaying.this.nextTrack;
		    		else
		    			NowPlaying.this.currentTrack = track;
		    		nextTrack = null;
		    		NowPlaying.this.setChanged();
		        } else {
		            NowPlaying.this.nextTrack = readTrack(parser);
		        	break;
		        }
			}
		}	

		private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
		    parser.require(XmlPullParser.START_TAG, null, "audio");
		    Track track = new Track();
		    while (parser.next() != XmlPullParser.END_TAG) {
		        if (parser.getEventType() != XmlPullParser.START_TAG)
		            continue;
		        String name = parser.getName();
		        if (name.equals("title"))
		        	track.setTitle(readNode(parser, "title"));
		        else if (name.equals("artist"))
		        	track.setArtist(readNode(parser, "artist"));
		        else if (name.equals("imagepath"))
		        	track.setAlbumArtURL(readNode(parser, "imagepath"));
		        else
		        	skip(parser);
		    }  
		    return track;
		}
	}
}
