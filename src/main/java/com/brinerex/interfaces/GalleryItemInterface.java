/*
 * Supplies a gallery entry's caption and image address to the viewer.
 */
package com.brinerex.interfaces;

public interface GalleryItemInterface {
	
	String getCaption();

	String getUrl();

}
