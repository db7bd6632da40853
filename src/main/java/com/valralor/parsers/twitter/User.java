/*
 * Holds a tweet author's profile values. The name, screen name, description and profile image URL
 * can be read back for display, while the numeric ids, location and website URL are only stored.
 * Values that are never set stay null, or 0 for the ids.
 */
package com.valralor.parsers.twitter;

/**
 * The author of a tweet, as read by TwitterWebservice.
 */
public class User {
	
	private long id;
	private long idStr;
	private String location;
	private String description;
	private String name;
	private String screenName;
	private String url;
	private String imageUrl;

	public void setId(long id) {
		this.id = id;
	}

	public void setIdStr(long idStr) {
		this.idStr = idStr;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
