/*
 * Static helpers for the rest of the app: screen size and dp/px conversion, launching other apps
 * through intents (camera, SMS, dialer, browser, email, social profiles), a modal error dialog,
 * hiding the keyboard, starting AsyncTasks, reading the app version, wrapping HTML fragments in a
 * styled page, and checking the network operator. Many methods take their Context from
 * App.getContext() rather than from a parameter, so App must be initialized before they run. The
 * only shared state is carrierIsVodafoneNZ, which stays false until establishCarrier() runs. The
 * camera methods return their results through the caller's onActivityResult, using request codes
 * from RequestCodes.
 */
package com.valralor.utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valralor.application.App;
import com.valralor.library.R;
import com.sileria.util.Utils;
import com.valralor.shoutout.RequestCodes;

import java.io.File;
import java.util.List;

public class Utility {

	// Carrier: whether the network operator is Vodafone NZ, set by establishCarrier()
	public static boolean carrierIsVodafoneNZ; 

	/**
	 * Returns {width, height} in pixels, in that order; index 0 is the width.
	 */
	public static int[] getDeviceDimensions(FragmentActivity activityReference) {
		int screenWidth, screenHeight;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
		    activityReference.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		} catch (Exception e) {
			// If reading DisplayMetrics throws, this falls back to the older Display width and
			// height getters, so callers still get both values.
			Display display = activityReference.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		int[] deviceDimensions = { screenWidth, screenHeight };
		return deviceDimensions; 
	}

	/**
	 * The recording goes to a temporary file from UtilStorage, and the result comes back to
	 * onActivityResult with request code TAKE_VIDEO.
	 */
	public static void takeVideo(FragmentActivity activityReference, int quality, int durationInSeconds) {
        File videoTakenFile = UtilStorage.getTemporaryAndExternalFileToStoreVideoTakenByCamera();   

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoTakenFile));
        // A duration of 0 or less adds no limit extra, so the camera app uses its own default.
        if (durationInSeconds > 0) intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationInSeconds);
        activityReference.startActivityForResult(intent, RequestCodes.TAKE_VIDEO);
	}


	/**
	 * The camera app writes into the temporary file, and the result comes back to onActivityResult
	 * with request code TAKE_PICTURE.
	 */
	public static void takePicture(FragmentActivity activityReference) {
		File pictureFile = UtilStorage.getTemporaryAndExternalFileToStorePictureTakenByCamera();
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		activityReference.startActivityForResult(intent, RequestCodes.TAKE_PICTURE);
	}

	public static void showErrorDialogWithoutCallbacks(FragmentActivity activityReference, String title, String message) {
		Utility.showErrorDialog(activityReference, title, message, null);
	}
	
	/**
	 * The dialog is not cancelable, so only the OK button closes it; the callback may be null, and
	 * then OK just dismisses.
	 */
	public static void showErrorDialog(FragmentActivity activityReference, String title, String message, final AlertDialogGenericCallbacksInterface alertDialogGenericCallbacks) {
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(activityReference);
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);        
        errorDialog.setCancelable(false);
        errorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (alertDialogGenericCallbacks != null) alertDialogGenericCallbacks.onPositiveButtonClick();
			}
		});
		
		AlertDialog alert = errorDialog.create();
		alert.show();
	}

	/**
	 * Uses the application context, so no activity is needed.
	 */
	public static boolean isIntentAvailable(String action) {
	    final PackageManager packageManager = App.getContext().getPackageManager();
	    final Intent intent = new Intent(action);
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    // Returns true when at least one activity accepts the action with CATEGORY_DEFAULT, which
	    // is what MATCH_DEFAULT_ONLY filters on.
	    return list.size() > 0;
	}
	
	public static boolean doesThisDeviceHaveACamera() {
		boolean hasCamera = App.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA); 
		
		return hasCamera;
	}

	public static void sendSMS(FragmentActivity activityReference, String phoneNumber, String predefinedText) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
		// The body extra is left out whenever Utils.isNullOrEmptyOrNullString returns true for the
		// text, so the SMS app opens with an empty message.
		if (!Utils.isNullOrEmptyOrNullString(predefinedText)) {
			smsIntent.putExtra("sms_body", predefinedText);
		}	    
	    activityReference.startActivity(smsIntent);
	}

	public static void hideSoftKeyboard(FragmentActivity activityReference) {
		Utility.hideSoftKeyboard(activityReference.getCurrentFocus());
	}
	
	/**
	 * If the view is null, for example when the activity has no focused view, the call throws
	 * inside the try and is only logged, so nothing happens.
	 */
	public static void hideSoftKeyboard(View viewWithKeyboard) {
		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(viewWithKeyboard.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	@SuppressLint("NewApi")
	public static void startAsyncTaskWithWorkaroudToFixItsStartDelayBug(AsyncTask asyncTask) {
		// The null is cast to String[] so that the varargs overload gets a null array rather than
		// an array holding one null.
		Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(asyncTask, (String[]) null);
	}
			
	@SuppressLint("NewApi")
	public static void startAsyncTaskWithWorkaroudToFixItsStartDelayBug(AsyncTask asyncTask, String... parameter) {
		// On API 11 and later, plain execute() runs tasks one at a time on a shared serial
		// executor, so the thread pool is used there to let tasks run in parallel.
		Object[] filteredParameter = (parameter != null) ? (Object[]) parameter : null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filteredParameter);
		} else {
			asyncTask.execute(filteredParameter);	
		}
	}

	public static int dpToPx(float dp) {
		float pixels = Utility.dpToPxF(dp);
		// The cast truncates: at 240 dpi the factor is 1.5, so 3 dp gives 4.5 and then 4 px.
		int pixelsInt = (int) pixels;
		return pixelsInt;
	}

	public static float dpToPxF(float dp) {
		Resources r = App.getContext().getResources();
		// The factor is densityDpi / 160 (DENSITY_DEFAULT); for example, at 480 dpi, 10 dp becomes
		// 30 px.
		float px = dp * (r.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	public static int pxToDp(float px) {
		Resources r = App.getContext().getResources();
		// This is the inverse of dpToPxF and is truncated to an int; for example, at 480 dpi, 31
		// px gives 10 dp.
		int dp = (int) (px / (r.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}
	
	public static String appVersion() {
		Context context = App.getContext();
	    // If the package lookup fails, the method returns "0".
	    String appVersion = "0";
	    try {
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        appVersion = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {}
	    return appVersion;
	}
	
	public static String ord() { 
		// Math.random() is in [0, 1), so the ceiling is a whole number from 0 to 1,000,000,000,
		// and it is returned as the text of a double.
		double randomNumber = Math.ceil(Math.random() * 1000000000);
		return String.valueOf(randomNumber);
	} 
	
	public static String formatHTML(String html) {
		return formatHTML(html, R.color.white);	
	}

	// Wraps the HTML content in a page with the app's fonts and colors
	public static String formatHTML(String html, int backgroundColorId) {
		Context c = App.getContext();
		String fontDir = c.getFilesDir().getAbsolutePath();

		// Simple background color
		int colorInt = c.getResources().getColor(backgroundColorId);
		// The mask drops the alpha byte, and %06X zero-pads, so 0xFF0000FF becomes "#0000FF".
		String background = String.format("#%06X", (0xFFFFFF & colorInt)); // Snip off alpha
		
		// Link color
		colorInt =  c.getResources().getColor(R.color.light_color);
		String fontColor = String.format("#%06X", (0xFFFFFF & colorInt));
		
		String getFontHelvetica = "@font-face {font-family: 'HelveticaNeue';src: url('file://" + fontDir + "/HelveticaNeueMR.ttf');}";
		String getFontHelveticaBold = "@font-face {font-family: 'HelveticaNeueBold';src: url('file://" + fontDir + "/HelveticaNeue-BoldMR.ttf');}";
		String getFontHelveticaItalic = "@font-face {font-family: 'HelveticaNeueItalic';src: url('file://" + fontDir + "/HelveticaNeue-ItalicMR.ttf');}";

		//adjust font declaration for radioLive
		if(App.isRadioLive()){
			// Only the font files change here; the family names stay the same, so the body, strong
			// and em rules below apply unchanged.
			getFontHelvetica = "@font-face {font-family: 'HelveticaNeue';src: url('file://" + fontDir + "/Bitter-Regular.otf');}";
			getFontHelveticaBold = "@font-face {font-family: 'HelveticaNeueBold';src: url('file://" + fontDir + "/Bitter-Bold.otf');}";
			getFontHelveticaItalic = "@font-face {font-family: 'HelveticaNeueItalic';src: url('file://" + fontDir + "/Bitter-Regular.otf');}";
		}

		// Body text is fixed at black 14px with no margin, and only links take the light_color
		// value.
		String head = "<head><style>" 				
						+ getFontHelvetica
						+ getFontHelveticaBold 
						+ getFontHelveticaItalic 
						+ "body {font-family:'HelveticaNeue'; font-size:14px; margin:0px; color:#000000; background-color:" + background + ";}"
						+ "strong {font-family:'HelveticaNeueBold';}"
						+ "em {font-family: 'HelveticaNeueItalic';}" 
						+ "a {color:" + fontColor + ";}"											
					+ "</style></head>";
		
		return "<html>" + head + "<body>" + html + "</body></html>";		
	}
	
	public static void launchFacebook(Context c, String facebookId) {
		if (facebookId == null) return;
		
		facebookId = facebookId.trim();
	    try {
	        Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("fb://profile/" + facebookId));
	        c.startActivity(facebookAppIntent); 
	    } catch(Exception e) {
	        Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + facebookId));
	        c.startActivity(facebookAppIntent);
	    }
	}
	
	public static void launchTwitter(Context c, String twitterUserName) {
		String URL = "twitter://user?screen_name=" + twitterUserName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URL));
		// This asks the package manager first instead of catching a failed launch; if there is no
		// match, the mobile web profile is opened.
		List<ResolveInfo> activityList = c.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (activityList.size() == 0) {
		    intent.setData(Uri.parse("https://mobile.twitter.com/" + twitterUserName));
		}
		c.startActivity(intent);
	}
	
	public static void callPhone(FragmentActivity activityReference, String phoneNumber) {
		String uri = "tel:" + phoneNumber;
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		activityReference.startActivity(intent);
	}

	private static String addHttpIfMissing(String originalLink) {
		if (originalLink == null) return null;
		
		try {
			// The prefix checks are case-sensitive.
			if (originalLink.startsWith("http://")) return originalLink;
			if (originalLink.startsWith("https://")) return originalLink;
		} catch (Exception e) { e.printStackTrace(); }
		
		String finalLink = "http://" + originalLink;
		
		return finalLink;
	}

	public static void openLinkInExternalBrownser(FragmentActivity activityReference, String originalLink) {
		String finalLink = addHttpIfMissing(originalLink);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(finalLink));
		activityReference.startActivity(intent);
	}
	
	public static void openExternalEmailProgram(FragmentActivity activityReference, String emailSubject, String emailBody, File fileToBeSent, String[] emailsTo) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, emailsTo);
		// Subject and body are added only when they are non-empty, so the mail app starts with
		// blank fields instead of empty extras.
		if (emailSubject != null && emailSubject.length() > 0) {
			intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		}
		if (emailBody != null && emailBody.length() > 0) {
			intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		}
		// A file is attached only if it exists on disk when this runs.
		if (fileToBeSent != null && fileToBeSent.exists()) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToBeSent));
		}
		// The empty chooser title leaves the chooser's label to the system.
		activityReference.startActivity(Intent.createChooser(intent, ""));
	}

	public static void establishCarrier() {
		try {
			TelephonyManager manager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// This is an exact, case-insensitive match on the whole operator name; any exception,
			// such as a missing service or a null name, leaves the flag false.
			carrierIsVodafoneNZ = manager.getNetworkOperatorName().equalsIgnoreCase("vodafone nz");
		} catch (Exception e) {
			carrierIsVodafoneNZ = false;
		}
	}

}
