/*
 * Holds the rel and href attributes of a feed's atom:link element; the values are only set, never
 * read back here.
 */
package com.valralor.content.beans;

/**
 * The atom:link element of an RSS channel (attributes rel and href).
 */
public class AtomLink {
	
	private String rel;
	private String href;

	public void setRel(String rel) {
		this.rel = rel;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
