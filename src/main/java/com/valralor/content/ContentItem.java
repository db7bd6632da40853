/*
 * A single feed item built from XML data: its text fields, links, content type and three lazily
 * downloaded bitmaps (thumbnail, full image, rotator image). The type constants decide how
 * ContentFeedFragment opens the item. Each image has its own URL, its own loading flag and its own
 * download task; when a download finishes, the task stores the bitmap and notifies observers so
 * that views showing the item can redraw. The copy constructor builds a new item from another
 * item's fields.
 */
package com.valralor.content;

import android.graphics.Bitmap;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.network.ImageDownloadTask;
import com.valralor.network.XMLData;
import com.valralor.utility.Utility;

import java.util.Date;

public class ContentItem extends XMLData implements ContentItemViewItem {
	/**
	 * Content type codes stored in contentType. New items default to ArticleContentType.
	 */
	public static final int ArticleContentType = 0;
	public static final int GalleryContentType = 1;
	public static final int VideoContentType = 2;
	public static final int WebContentType = 3;
	public static final int PodcastContentType = 4;
	public static final int ExternalWebContentType = 5;
	public static final int AudioContentType = 6;
	
	private String category = null;

	private String guid;
	private String title;
	private String description;
	private String pubDate;
	private String webLink;
	private String internalURI;
	private Bitmap thumbnail;
	private String thumbnailURL;
	private boolean loadingThumbnail;
	private Bitmap image;
	private String imageURL;
	private Date eventDate;
	private int contentType;
	private String webViewURL;

	private Bitmap rotatorImage;
	private String rotatorImageURL;
	private boolean loadingRotatorImage;

	private String sect2;

	/**
	 * Each loading flag is true while a download of that image is running, so repeated requests
	 * start no second task.
	 */
	private boolean loadingImage;
        
	public ContentItem() {
		loadingImage = false;
		contentType = ArticleContentType;
	}

	/**
	 * Copies the fields of another item. The bitmaps are shared as the same references. sect2,
	 * rotatorImage and the loading flags are not copied. A null item gives an empty article.
	 */
	public ContentItem(ContentItem item) {
		if (item != null) {
			guid = item.getGuid();
			title = item.getTitle();
			description = item.getDescription();
			pubDate = item.getPubDate();
			webLink = item.getWebLink();
			thumbnail = item.getThumbnail();
			thumbnailURL = item.getThumbnailURL();
			image = item.getImage();
			imageURL = item.getImageURL();
			rotatorImageURL = item.getRotatorImageURL();
			eventDate = item.getEventDate();
			contentType = item.getContentType();
			webViewURL = item.getWebViewURL();
			category = item.getCategory();
			internalURI = item.getInternalURI();
		} else {
			contentType = ArticleContentType;
		}
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	public String getWebLink() {
		return webLink;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnailURL(String thumbnailURL) {
                this.thumbnailURL = thumbnailURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}
        
	public void setInternalURI(String URI) {
		this.internalURI = URI;
	}

	public String getInternalURI() {
		return internalURI;
	}

	
	public void setImageURL(String imageURL) {
        // Builds both image URLs from one source URL that must not be null. Spaces are encoded,
        // then a quality and width query is appended. The width is the dimension resource in
        // pixels, truncated to an int. For example, "a b.jpg" with a width of 300 becomes
        // "a%20b.jpg?quality=100&width=300". The thumbnail URL uses the thumbnail width and
        // replaces any thumbnail URL set earlier.
        imageURL = imageURL.replace(" ", "%20");
        int width = (int)App.getContext().getResources().getDimension(R.dimen.width_contentItemImage);
        this.imageURL = imageURL.concat("?quality=100&width="+width);
        width = (int)App.getContext().getResources().getDimension(R.dimen.width_contentItemThumb);
        this.setThumbnailURL(imageURL.concat("?quality=100&width="+width));
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setRotatorImageURL(String rotatorImageURL) {
		this.rotatorImageURL = rotatorImageURL;
	}

	public String getRotatorImageURL() {
		return rotatorImageURL;
	}

	public Bitmap getRotatorImage() {
		return rotatorImage;
	}

	public void setRotatorImage(Bitmap rotatorImage) {
		this.rotatorImage = rotatorImage;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setWebViewURL(String webViewURL) {
		this.webViewURL = webViewURL;
	}

	public String getWebViewURL() {
		return webViewURL;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getContentType() {
		return contentType;
	}

    public void setCategory(String s) {
        category = s;
    }
    
    public String getCategory() {
        return category;
    }

	public String toString() {
		return title;
	}
        
	/**
	 * Does nothing without a URL or while a download is running. The task clears the flag after
	 * notifying observers.
	 */
	public void downloadThumbnail() {
		if (thumbnailURL != null) {
			if (!loadingThumbnail) {
				loadingThumbnail = true;
				Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadThumbnailTask(), thumbnailURL);
			}
		}
	}

	public void downloadImage() {
		if (imageURL != null) {
			if (!loadingImage) {
				loadingImage = true;
				Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(), imageURL);
			}
		}
	}

	private class DownloadThumbnailTask extends ImageDownloadTask {
		protected void onPostExecute(Bitmap image) {
			// The thumbnail notice carries no argument, while the image and rotator notices pass
			// the bitmap.
			ContentItem.this.setThumbnail(image);
			setChanged();
			notifyObservers();
			loadingThumbnail = false;
		}
	}

	private class DownloadImageTask extends ImageDownloadTask {
		protected void onPostExecute(Bitmap image) {
			ContentItem.this.setImage(image);
			setChanged();
			notifyObservers(image);
			loadingImage = false;
		}
	}

	private class DownloadRotatorImageTask extends ImageDownloadTask {
		protected void onPostExecute(Bitmap image) {
			ContentItem.this.setRotatorImage(image);
			setChanged();
			notifyObservers(image);
			loadingRotatorImage = false;
		}
	}

	public void downloadRotatorImage() {
		if (rotatorImageURL != null) {
			if (!loadingRotatorImage) {
				loadingRotatorImage = true;
				Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadRotatorImageTask(), rotatorImageURL);
			}
		}
	}

	/**
	 * Items are equal when their guids match, whatever their other fields hold.
	 */
	public boolean equals(Object object) {
		if (object instanceof ContentItem) {
			ContentItem item = (ContentItem)object;
			return item.getGuid().equals(guid);
		}
		return false;
	}
        
	/**
	 * Returns a query fragment for the category. For example, "sport" gives "&cat=sport", and a
	 * null or empty category gives "".
	 */
	public String getFormattedCategory() {
        return (category != null && category.length() != 0) ? "&cat=" + category : "";
	}

    /**
     * Section name that ContentFeedFragment passes along when it opens this item.
     */
    public void setSect2(String s) {
        sect2 = s;
    }
    
    public String getSect2() {
        return sect2;
    }

}
