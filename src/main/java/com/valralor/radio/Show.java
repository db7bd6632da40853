/*
 * Holds one radio show's details and broadcast slots, serialises them in a hand-written field
 * order, and fetches its image and thumbnail in the background. Callers set the URLs and other
 * fields through the setters, then call downloadImage or downloadThumbnail. Each finished download
 * stores its bitmap and notifies this object's observers, such as a ShowView that registered with
 * addObserver. The loading flags stop a second download of the same kind from starting while one
 * is pending. Bitmaps are not written when serialising, so a deserialised show has none until they
 * are downloaded again.
 */
package com.valralor.radio;

import android.graphics.Bitmap;

import com.valralor.application.Config;
import com.valralor.cache.CachedImageDownloadTask;
import com.valralor.utility.Utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Show extends Observable implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name, email, facebook, twitter, description, imageURL, thumbnailURL;
	private int index;
	private Bitmap image, thumbnail;
	private List<ShowTime> times;
	
	/**
	 * Each flag is set when its download starts and cleared only in that task's onPostExecute,
	 * after observers have been notified.
	 */
	private boolean loadingImage, loadingThumbnail;
	
	private boolean livestream = false;
	private String livestreamURL = "";
	
	public Show() {
		// -1 marks a show without a position, and ShowView then makes the row unclickable.
		index = -1;
	}
	
	// Copy Constructor
	public Show(Show in) {
		name = in.getName();
		email = in.getEmail();
		facebook = in.getFacebook();
		twitter = in.getTwitter();
		description = in.getDescription();
		imageURL = in.getImageURL();
		thumbnailURL = in.getThumbnailURL();
		index = in.getIndex();
		// The list is copied, so adding or removing slots on one show leaves the other alone, but
		// the ShowTime objects and both bitmaps are shared; a null times list in the source
		// throws.
		times = new ArrayList<ShowTime>(in.getTimes());
		thumbnail = in.getThumbnail();
		image = in.getImage();
		
		livestream = in.getLiveStream();
		livestreamURL = in.getLiveStreamURL();
	}
	
	/**
	 * Writes fields in a fixed order that readObject must read back in the same order; bitmaps and
	 * loading flags are left out. Exceptions other than IOException are swallowed.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			out.writeObject(name);
			out.writeObject(email);
			out.writeObject(facebook);
			out.writeObject(twitter);
			out.writeObject(description);
			out.writeObject(imageURL);
			out.writeObject(thumbnailURL);
			out.writeInt(index);
			out.writeObject(times);
			out.writeBoolean(livestream);
			out.writeObject(livestreamURL);
		} catch(Exception e) {
			if(e instanceof IOException) throw (IOException)e;
		}
	}
	
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = (String)in.readObject();
		email = (String)in.readObject();
		facebook = (String)in.readObject();
		twitter = (String)in.readObject();
		description = (String)in.readObject();
		imageURL = (String)in.readObject();
		thumbnailURL = (String)in.readObject();
		index = in.readInt();
		@SuppressWarnings("unchecked")
		List<ShowTime> in_times = (List<ShowTime>)in.readObject();
		// A null list leaves times null.
		if (in_times != null) {
			int size = in_times.size();
			times = new ArrayList<ShowTime>(size);
			// Each slot is rebuilt through the ShowTime copy constructor instead of being kept as
			// read.
			for (int i = 0; i < size; i++) times.add(new ShowTime(in_times.get(i)));
		}
		
		// older serialized data may lack the livestream fields
		try {
			// If the stream ends before these fields, the read throws and the catch falls back to
			// no livestream and an empty URL.
			livestream = in.readBoolean();
			livestreamURL = (String)in.readObject();
		} catch(Exception e) {
			livestream = false;
			livestreamURL = "";
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	
	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setImageURL(String imageURL) {
		// Absolute URLs, https ones included, are kept. Anything else is treated as a path
		// appended to the configured base URL, so "/img/a.jpg" becomes the base URL followed by
		// "/img/a.jpg". A null argument throws.
		if (imageURL.startsWith("http")) {
			this.imageURL = imageURL;
		} else {
			this.imageURL = Config.getInstance().getBaseURL() + imageURL;
		}
	}
	
	public String getImageURL() {
		return this.imageURL;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setThumbnailURL(String thumbnailURL) {
		// Same rule as setImageURL.
		if (thumbnailURL.startsWith("http")) {
			this.thumbnailURL = thumbnailURL;
		} else {
			this.thumbnailURL = Config.getInstance().getBaseURL() + thumbnailURL;
		}
	}
	
	public String getThumbnailURL() {
		return this.thumbnailURL;
	}
	
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return this.index;
	}
	
	public void setTimes(List<ShowTime> times) {
		this.times = times;
	}
	
	public List<ShowTime> getTimes() {
		return this.times;
	}
	
	public void setLivestream(boolean livestream) {
		this.livestream = livestream;
	}
	
	public boolean getLiveStream() {
		return this.livestream;
	}
	
	public void setLivestreamURL(String livestreamURL) {
		this.livestreamURL = livestreamURL;
	}
	
	public String getLiveStreamURL() {
		return this.livestreamURL;
	}
	
	public void downloadThumbnail() {
		// Does nothing when no URL is set or a thumbnail download is already pending. It does not
		// check for an existing thumbnail, so callers check getThumbnail first, as ShowView does.
		if (thumbnailURL != null && !loadingThumbnail) {
			// The expiry passed below is 28 × 86,400,000 ms.
			loadingThumbnail = true;
			// cached for 28 days
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadThumbnailTask(thumbnailURL, 2419200000L));
		}
	}
	
	public void downloadImage() {
		if (imageURL != null && !loadingImage) {
			loadingImage = true;
			// cached for 28 days
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(imageURL, 2419200000L));
		}
	}
	
	public long isOnAirNow() { // returning -1 indicates not on air at the moment, otherwise time left in milliseconds
		long ms = -1;
		// Returns the value of the first slot that reports on air. With no slots, or none on air,
		// the result stays -1. For example, slots returning -1 then 900000 give 900000, and any
		// later slots are not checked.
		for (ShowTime showTime : times) {
			ms = showTime.isNow();
			if (ms >= 0) break;
		}
		return ms;
	}
	
	// Desc
	@Override
	public String toString() {
		// A null name or description appears as the text "null".
		return "" + name + " - " + description;
	}
	
	// Equals
	@Override
	public boolean equals(Object o) {
		boolean r = false;
		// Shows match by name alone. If either name is null they are never equal, not even a show
		// compared with itself.
		if (o != null && o instanceof Show) {
			String otherName = ((Show)o).getName();
			if (otherName == null || name == null)
				r = false;
			else
				r = otherName.equals(name);
		}
		return r;
	}
	
	/**
	 * Inner class, so onPostExecute can set this show's thumbnail and notify its observers.
	 */
	private class DownloadThumbnailTask extends CachedImageDownloadTask {
		public DownloadThumbnailTask(String url, long expiryInterval) {
			super(url, expiryInterval);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			setThumbnail(result);
			// setChanged is required, or notifyObservers sends nothing.
			setChanged();
			notifyObservers();
			// The flag is cleared after notifying, so a download that an observer requests during
			// notification is ignored.
			loadingThumbnail = false;
		}
	}
	
	private class DownloadImageTask extends CachedImageDownloadTask {
		public DownloadImageTask(String url, long expiryInterval) {
			super(url, expiryInterval);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			setImage(result);
			setChanged();
			notifyObservers();
			loadingImage = false;
		}
	}
}
