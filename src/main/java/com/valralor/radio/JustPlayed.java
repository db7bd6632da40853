/*
 * Keeps one shared list of at most five recently played Tracks, filled from an XML feed through
 * XMLData's populate and parse cycle. Each parse walks the feed's item elements, skips the tracks
 * NowPlaying reports as current or next, inserts unseen tracks at the front in feed order, and
 * stops at the first track already in the list, so repeated fetches only add what is new.
 * handleResponse then marks the data changed only when something was inserted before notifying
 * observers.
 */
package com.valralor.radio;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLData;
import com.valralor.network.XMLFeedParserBase;
import com.valralor.regions.Region;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JustPlayed extends XMLData {
	/**
	 * Both the maximum list length and the maximum number of inserts in one parse.
	 */
	public static final int JustPlayedCount = 5;
	
    private List<Track> tracks;
    
    /**
     * Number of tracks inserted by the current parse; reset in parse and read by handleResponse.
     */
    private int inserts;

	private JustPlayed() { 
        url = Config.getInstance().getJustPlayed();
        parser = new JustPlayedXMLParser();
        tracks = new ArrayList<Track>();  
	} 
	
	private static JustPlayed instance = null;
	/**
	 * The only place the instance is created; tracks() and track() return null until it has been
	 * called.
	 */
	public static JustPlayed getInstance() {
		if (instance == null) {	
			instance = new JustPlayed();      		
		}
		return instance; 
	}
	
	public static List<Track> tracks() {
		return instance!=null?instance.getTracks():null;
	} 
	
	/**
	 * Returns null before the instance exists or when the index is past the end, e.g. track(3)
	 * with three tracks.
	 */
	public static Track track(int index){
		List<Track> tracks = tracks();
		return tracks !=null && index<tracks.size()?tracks.get(index):null;
	}
	
	public List<Track> getTracks() { 
		return tracks;
	} 
	
	@Override
    public void populate() {
    	// The variant checked first fetches only when the region matches the checked name,
    	// ignoring case; two others read the URL from Config again before fetching, so a changed
    	// configuration takes effect.
    	if (App.isMoreFM()) {	    		
    		if (Region.get().equalsIgnoreCase("auckland")) {
    			super.populate();
    		}
    	} else {
    		if (App.isTheBreeze() || App.isMagic()) {
    	 		url = Config.getInstance().getJustPlayed();
    		}
    		super.populate();
    	}
    } 
	
	@Override
	protected void handleResponse() {
		setUpdateTime();
		// setChanged is called only when this parse inserted at least one track, so a response
		// with nothing new does not mark the data changed.
		if (inserts>0) {
			setChanged();
		}
		notifyObservers(); 
	}
	
    private class JustPlayedXMLParser extends XMLFeedParserBase {
    	
    	@Override
    	public void parse(InputStream inputStream) throws XmlPullParserException, IOException {
    		// Reset before parsing so the count covers only this response.
    		inserts=0;
    		super.parse(inputStream);
    	}

    	protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
    	    parser.require(XmlPullParser.START_TAG, null, "songs_played");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("item") == false) {
                    skip(parser);
                } else {
                	Track track = readTrack(parser);
                	// For feed items A, B, C and a list starting with B, A is inserted at the
                	// front and parsing stops at B, giving A, B and then the older tracks.
                	if (track.equals(NowPlaying.currentTrack()) || track.equals(NowPlaying.nextTrack())) {
                		//just ignore this one we don't want it
                	} else if (tracks.contains(track))  {
                		//if we already have this track on the list we stop
                		break;
                	} else {
	                	//new insert so we add to the top
                		tracks.add(inserts++, track);
	        			
	        			//if there are now more than the required number tracks on the list we will remove the excess from the end
	        			while (tracks.size()>JustPlayedCount) {
	        				// For example, a sixth track after an insert drops the oldest, the
	        				// last entry.
	        				tracks.remove(tracks.size()-1);
	        			}
	        			
	        			//if we have inserted the required number of tracks we will stop parsing
	        			if (inserts==JustPlayedCount) {
	        				// After five inserts the list holds only tracks from this response, so
	        				// the rest of the feed is skipped.
	        				break;
	        			}
        			}
                }
            }
         } 
         
     	/**
     	 * Reads the title, artist, PlayDate and image children into a new Track and skips every
     	 * other child; missing children leave those fields unset.
     	 */
     	private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
     		parser.require(XmlPullParser.START_TAG, null, "item");
     		Track track = new Track();
    		while (parser.next() != XmlPullParser.END_TAG) {
	            if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            String name = parser.getName();
	            if (name.equals("title")) {
	            	track.setTitle(readNode(parser, "title"));
	            } else if (name.equals("artist")) {
	            	track.setArtist(readNode(parser, "artist"));
	            } else if (name.equals("PlayDate")) {
	            	track.setPlayTime(readNode(parser, "PlayDate"));
	            } else if (name.equals("image")) {
	            	track.setAlbumArtURL(readNode(parser, "image"));
	            } else {
	                skip(parser);
	      		}
	    	}
			return track;
     	}
    }
}
