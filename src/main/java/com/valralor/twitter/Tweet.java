/*
 * Holds one tweet in display form, with the text and timestamp already formatted as strings and
 * the author's profile image as a decoded Bitmap rather than a URL. Every field goes through plain
 * accessors and stays null until set, so a view must cope with a missing profile image.
 */
package com.valralor.twitter;

import android.graphics.Bitmap;

/**
 * A tweet ready for display: formatted text and timestamp, author names and profile image.
 */
public class Tweet {
	
	private String text;
	private String timestamp;
	private String screenName;
	private String name;
	private Bitmap profileImage;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setProfileImage(Bitmap profileImage) {
		this.profileImage = profileImage;
	}

	public Bitmap getProfileImage() {
		return profileImage;
	}
}
