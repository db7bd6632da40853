/*
 * Holds the channel-level values of a parsed RSS feed together with its items. The text values and
 * the atom link have setters only. The items are reached through getListOfItems, which returns the
 * live list, so a parser appends to it directly.
 */
package com.valralor.content.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel element of an RSS feed. The item list is never null, the parser adds to it.
 */
public class Channel {
	
	private String title;
	private String description;
	private String link;
	private String pubDate;
	private String generator;
	private AtomLink atomLink;
	/**
	 * Created along with the object, so a channel that has no items yields an empty list.
	 */
	private List<Item> listOfItems = new ArrayList<Item>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setGenerator(String generator) {
		this.generator = generator;
	}

	public void setAtomLink(AtomLink atomLink) {
		this.atomLink = atomLink;
	}

	public List<Item> getListOfItems() {
		return listOfItems;
	}
}
