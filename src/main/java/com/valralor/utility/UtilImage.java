package com.valralor.utility;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import com.valralor.shoutout.RequestCodes;

public class UtilImage {

	/**
	 * Takes a Fragment holding context and starts an intent for resault for the user to select a video from their gallery.
	 */
	public static void selectVideoFromPhonesGallery(FragmentActivity context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		// SELECT_VIDEO marks a video pick; the activity's onActivityResult must check the same
		// code.
		context.startActivityForResult(intent, RequestCodes.SELECT_VIDEO);
	}

	/**
	 * Takes a Fragment holding context and starts an intent for resault for the user to select an image from their photo gallery.
	 */
	public static void selectImageFromPhonesGallery(FragmentActivity context) {

		// Picks from the user's photos (the external image collection).
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		context.startActivityForResult(intent, RequestCodes.SELECT_IMAGE);
	}

}
