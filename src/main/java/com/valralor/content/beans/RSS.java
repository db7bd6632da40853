/*
 * Holds the root of a parsed feed; its channel is null until a parser sets it.
 */
package com.valralor.content.beans;

/**
 * The rss element of an RSS feed.
 */
public class RSS {
	
	private Channel channel;

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}
}
