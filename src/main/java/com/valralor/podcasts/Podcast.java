/*
 * Holds one podcast episode's title, date, summary, audio link and show index, and hands them to
 * the on-demand audio player through AudioOnDemandPlayerItem. Custom serialization writes the five
 * fields in a fixed order, and readObject reads them back in that same order. The player header
 * view is a single static instance shared by every Podcast and rebound to whichever one last asked
 * for it.
 */
package com.valralor.podcasts;

import android.view.View;

import com.valralor.application.App;
import com.valralor.audio.AudioOnDemandPlayerItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Podcast implements AudioOnDemandPlayerItem {

	private static final long serialVersionUID = 1L;
	
	private String title;
	private String date;
	private String summary;
	private String link;
	private int showIndex;
	
	/**
	 * The write order must match readObject exactly; changing one without the other corrupts
	 * restored objects. Only an IOException is rethrown; any other exception is swallowed.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		try {
        	out.writeObject(title);
        	out.writeObject(date);
        	out.writeObject(summary);
        	out.writeObject(link);
        	out.writeInt(showIndex);
        } catch (Exception e) {
            if (e instanceof IOException) throw (IOException) e;
        }
	}
	 
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
	    title = (String) in.readObject();
	    date = (String) in.readObject();
	    summary = (String) in.readObject();
	    link = (String) in.readObject();
	    showIndex = in.readInt();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setShowIndex(int showIndex) {
		this.showIndex = showIndex;
	}
	
	public int getShowIndex() {
		return showIndex;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	/**
	 * The player streams the enclosure URL that was stored through setLink.
	 */
	public String getAudioURL() {
		return link;
	}

	public String getNotificationText() {
		return title;
	}

	@Override
	public boolean isPrerollRequired() {
		return true;
	}
	
	// AudioOnDemandPlayerItem
	private static PodcastPlayerHeaderView playerHeader = null;
	
	public String getPlayerTitle() {
		return "PODCAST";
	}

	/**
	 * Created lazily with the application context on first use and reused afterwards. Each call
	 * rebinds it to this podcast, so a header returned earlier shows the title of the latest
	 * caller.
	 */
	public View getPlayerHeaderView() {
		if (playerHeader == null) playerHeader = new PodcastPlayerHeaderView(App.getContext());
		playerHeader.setPodcast(this);
		return playerHeader;
	}
}
