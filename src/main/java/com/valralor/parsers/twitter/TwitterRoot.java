/*
 * Holds one tweet. Its creation time, text and author can be read back, while the ids, source and
 * truncated flag are only stored. The author is a separate User object, which is null until it is
 * set.
 */
package com.valralor.parsers.twitter;

/**
 * One tweet of the Twitter feed, as read by TwitterWebservice.
 */
public class TwitterRoot {
	
	private String createdAt;
	private long id;
	private long idStr;
	private String source;
	private String text;
	private boolean truncated;
	private User user;

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdStr(long idStr) {
		this.idStr = idStr;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
