/*
 * Integer request codes for taking or selecting photos and videos.
 */
package com.valralor.shoutout;

public class RequestCodes {

    public static final int TAKE_PICTURE = 1;
    public static final int SELECT_IMAGE = 2;
    public static final int TAKE_VIDEO = 3;
    public static final int SELECT_VIDEO = 4;
}
