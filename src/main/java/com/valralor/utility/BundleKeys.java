/*
 * Holds a bundle key string whose value equals its own constant name.
 */
package com.valralor.utility;

public class BundleKeys {
	
	public static final String MAXIMUM_VIDEO_DURATION = "MAXIMUM_VIDEO_DURATION";
}
