/*
 * Shows a swipeable gallery of images whose list arrives as a long key that ObjectPost resolves,
 * wrapping each entry in a GalleryItem. onCreate builds the items, inflates one flipper child per
 * item and loads only the current image. Each fling moves the flipper and currentImageBeingShown
 * together, then loads the newly shown position through setUpImage, which also recycles bitmaps
 * eight positions away. Single taps toggle the top bar, the counter and the caption, and a long
 * press offers to copy the cached image file into the device's MediaStore.
 */
package com.brinerex.switcher;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldafen.tiago.utils.Android_FileSystem;
import soldafen.tiago.utils.SingleMediaScanner;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.ShareButton;
import com.valralor.utility.TypefaceManager;
import com.brinerex.interfaces.GalleryItemInterface;
import com.sonyericsson.zoom.DynamicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.LongPressZoomListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainGalleryActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener {


	/**
	 * Key for the long handle that ObjectPost maps to the item list; it is read from the intent
	 * extras and, on recreation, from the saved bundle.
	 */
	public static final String ITEM_LIST_KEY = "com.brinerex.switcher.ItemList";
	public static final String TITLE_KEY = "com.brinerex.switcher.Title";
	/**
	 * Read from the TITLE_KEY extra, shown in the title bar and used in the title of a saved
	 * picture.
	 */
	private String titleOfThisAlbum = null;
	/**
	 * Only written to and read from the saved-state bundle, so a recreated activity reopens on the
	 * same picture.
	 */
	public static final String CURRENT_ITEM_KEY = "com.brinerex.switcher.CurrentItem";
	public static final String SHARE_TITLE_KEY = "com.brinerex.switcher.ShareTitle";
	public static final String SHARE_BODY_KEY = "com.brinerex.switcher.ShareBody";
	/**
	 * Static, so it is shared by every instance of this activity; onCreate reapplies it through
	 * hideOrShowTopAndBottomBarAndCaption.
	 */
	private static boolean barsAreHidden = false;
	// Bitmaps further than half of this amount from the current image get recycled
	private final int MAXIMUM_BITMAPS_ON_MEMORY_CACHE = 16;
	/**
	 * The list as received, kept so onSaveInstanceState can post it again; it is set to null when
	 * the received list is empty.
	 */
	private List<GalleryItemInterface> basicList;

	/**
	 * Holds one child per item, and a child's index equals its item's index in items.
	 */
	private MyCustumViewFlipper flipper;
	/** The current pic index being shown. */
	private int currentImageBeingShown = 0;
	/** The gesture detector. */
	private GestureDetector gesturedetector;
	/** Relevant factor to define the amount of movement to trigger a flip */
	int SWIPE_MIN_VELOCITY = 200;
	/**
	 * Both thresholds are in pixels: a fling of 60 px at 300 px/s flips, while 40 px at any speed
	 * does not.
	 */
	int SWIPE_MIN_DISTANCE = 50;
	/**
	 * One GalleryItem per basicList entry; it is empty when no list arrived and null only when the
	 * intent had no extras or loading threw.
	 */
	private List<GalleryItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		// The flipper forwards every gesture to this activity, so it must receive the reference
		// before any touch reaches it.
		flipper = (MyCustumViewFlipper) findViewById(R.id.viewFlipper);
		flipper.setActivityReference(this);
		gesturedetector = new GestureDetector(this, this);
		((TextView) findViewById(R.id.currentPictureNumberStatusBar))
				.setTypeface(TypefaceManager.bold);		
		// The boolean result is ignored; the null test on items below decides whether views are
		// built.
		populateDataForReal(savedInstanceState);
		if (items != null) {			
			// Inflation must come before the bar update, because that update reads
			// flipper.getCurrentView.
			inflateViewsInsideViewFlipper();
			updateTextBottomBar(currentImageBeingShown);
			hideOrShowTopAndBottomBarAndCaption();
		}
		Bundle extras = getIntent().getExtras();
		ShareButton shareButton = (ShareButton) findViewById(R.id.shareButton);
		// Extras may be null when the activity was started without any, and the share title and
		// body are then null.
		String shareTitle = extras != null ? extras.getString(SHARE_TITLE_KEY) : null;
		String shareBody = extras != null ? extras.getString(SHARE_BODY_KEY) : null;
		shareButton.setShareContent(shareTitle,shareBody);
	}

	@Override
	public void onDestroy(){
		// Recycles every buffered bitmap of the items, releasing their pixel memory when the
		// activity ends.
		super.onDestroy();
		// properly recycle the bitmaps since they are probably booking precious memory resources
		if(items!=null){
			for(int i = 0; i < items.size(); i++){
				Bitmap bitmap = items.get(i).getImageBuffered();
				if(bitmap != null){
					bitmap.recycle();
				}
			}
		}
	}
	/**
	 * Builds the gallery items from the list posted in the intent (or the saved state).
	 */
	private boolean populateDataForReal(Bundle bundle) {
		// Returns true only when the intent has extras; any exception is printed and gives false.
		// The saved bundle overrides the intent's list key and restores the position, while the
		// title always comes from the intent.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// getLong yields 0 when the extra is missing.
				long key = extras.getLong(ITEM_LIST_KEY);
				if(bundle != null){
					// On recreation the key posted by onSaveInstanceState replaces the one from
					// the intent.
					key = bundle.getLong(ITEM_LIST_KEY);
					this.currentImageBeingShown = bundle.getInt(CURRENT_ITEM_KEY);
				}				
				basicList = (List<GalleryItemInterface>) ObjectPost.collect(key);
				if (basicList != null){
					// For example, a saved position of 5 with a 3-item list falls back to 0.
					if(currentImageBeingShown >= basicList.size()){
						currentImageBeingShown = 0;
					}
					// An empty list becomes null, which leaves items empty below.
					if (basicList.size() == 0)
						basicList = null;	
				}
				titleOfThisAlbum = (String) extras.get(TITLE_KEY);
				TextView titleView = ((TextView) findViewById(R.id.gallery_title));
				titleView.setText(titleOfThisAlbum);
				titleView.setTypeface(TypefaceManager.title);

				// If both flags are true, the second colour wins because it is applied last.
				if (App.isMaiFM())
					titleView
							.setTextColor(getResources().getColor(R.color.light_color));

				if (App.isTheSound())
					titleView
							.setTextColor(getResources().getColor(R.color.highlight_color));
				
				// Only the URL and caption are copied here; the flipper, index and activity
				// reference are set during inflation.
				items = new ArrayList<GalleryItem>();
				if (basicList != null) {
					Iterator<GalleryItemInterface> iterator = basicList.iterator();
					while (iterator.hasNext()) {
						GalleryItemInterface objectitem = iterator.next();
						GalleryItem newitem = new GalleryItem();
						newitem.setUrl(objectitem.getUrl());
						newitem.setCaption(objectitem.getCaption());
						items.add(newitem);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When the bars are hidden, the caption view is left as it is. When they are shown, the
	 * caption is made visible only if the current item has non-empty text.
	 */
	private void hideOrShowTopAndBottomBarAndCaption() {
		if (barsAreHidden) {
			findViewById(R.id.navigation_bar_layout).setVisibility(View.GONE);
			findViewById(R.id.currentPictureNumberStatusBar).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.navigation_bar_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.currentPictureNumberStatusBar).setVisibility(
					View.VISIBLE);
			if(items.size() > 0 && this.currentImageBeingShown < items.size()){
				String caption = items.get(this.currentImageBeingShown)
					.getCaption();
				if (caption != null && !caption.equals("")) {
					// The current view is the child at currentImageBeingShown, because inflation
					// set that child as displayed.
					View viewItem = flipper
							.getCurrentView();
					showCaptionIfItExists(viewItem);
					flipper.getCurrentView().findViewById(
							R.id.imageDescription).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The caption is taken from currentImageBeingShown, not from the view passed in, so callers
	 * must update the index first. A null or empty caption clears the text and hides the view.
	 */
	private void showCaptionIfItExists(View viewItem) {
		TextView textView = ((TextView) viewItem
				.findViewById(R.id.imageDescription));
		textView.setTypeface(TypefaceManager.regular);
		if(items.size() > 0 && this.currentImageBeingShown < items.size()){
			String caption = items.get(this.currentImageBeingShown)
					.getCaption();
			if (caption != null && !caption.equals("")) {
				textView.setText(caption);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setText(null);
				textView.setVisibility(View.GONE);
			}
		} else {
			textView.setText(null);
			textView.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false, so when the flipper calls this from onInterceptTouchEvent it never claims
		// the touch and its children keep receiving it.
		gesturedetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Both thresholds must be exceeded, and the direction comes from the start and end X. For
		// example, start 300, end 200 and velocity -500 give a distance of 100 and a speed of 500,
		// so nextView runs.
		float ev1X = e1.getX();
		float ev2X = e2.getX();

		float xdistance = Math.abs(ev1X - ev2X);
		float xvelocity = Math.abs(velocityX);

		boolean result = false;

		// check if the velocity and distance between them is enough
		if (xvelocity > this.SWIPE_MIN_VELOCITY
				&& xdistance > this.SWIPE_MIN_DISTANCE) {
			if (ev1X > ev2X) {
				// Fling left
				result = nextView();
			} else {
				// Fling right
				result = previousView();
			}
		}
		// True only when the shown view actually changed.
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The dialog is offered only once the current item has a bitmap in memory. The saved file
		// is the item's cache file, whose name is its URL-encoded address.
		if (items != null && currentImageBeingShown < items.size() && items.get(currentImageBeingShown)
				.getImageBuffered() != null) {
			// Now lets ask the user whether he really wants to save the image
			// into his (or her) phone
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Save")
					.setMessage(
							"Would you like to save this picture to your device's gallery?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								// The index is read when Yes is pressed, and the title uses the
								// zero-based position, so the first picture ends in ": 0".
								public void onClick(DialogInterface dialog,
										int which) {
									// Save this picture into your phone
									// library								
									saveMediaEntry(
											items.get(
													currentImageBeingShown).getImageFileFromTheFileSystem(),
											getResources().getString(
													R.string.app_name)
													+ " - "
													+ titleOfThisAlbum
													+ ": "
													+ currentImageBeingShown,
											"",
											0,
											null);
									// scan the media file that was added
									// into the gallery
									new SingleMediaScanner(
											MainGalleryActivity.this,
											items.get(
													currentImageBeingShown).getImageFileFromTheFileSystem());
								}
							}).setNegativeButton("No", null).show();
		}
	}
	/**
	 * Adds a MediaStore row for the cache file and copies the file into it. The bucket id is the
	 * hash of the lower-cased parent path. External storage is tried first, and internal storage
	 * is used if that throws UnsupportedOperationException or returns null.
	 */
	private Uri saveMediaEntry(File file,String title,String description,int orientation,Location loc) {
		ContentValues v = new ContentValues();
		v.put(android.provider.MediaStore.Images.Media.TITLE, title);
		v.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, title);
		v.put(android.provider.MediaStore.Images.Media.DESCRIPTION, description);
		v.put(android.provider.MediaStore.Images.ImageColumns.ORIENTATION, orientation);
		String nameFile = file.getName();
		File parent = file.getParentFile();
		// The bucket id is the hash of the lower-cased parent path, so all files from the same
		// cache directory share one bucket.
		String path = parent.toString().toLowerCase(Locale.UK);
		String nameParent = parent.getName().toLowerCase(Locale.UK);
		String imagePath;
		v.put(android.provider.MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
		v.put(android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, nameParent);
		// File.length returns 0 when the file does not exist.
		v.put(android.provider.MediaStore.Images.Media.SIZE, file.length());

		// The check looks for ".png" anywhere in the name; any other name is labelled image/jpeg.
		if (nameFile.toLowerCase(Locale.UK).contains(".png")) {
			v.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		} else if ( !nameFile.toLowerCase(Locale.UK).contains(".jpg") &&
				!nameFile.toLowerCase(Locale.UK).contains(".jpeg") ) {
			v.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			
		} else {
			v.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		}
		imagePath = file.getAbsolutePath();
		ContentResolver c = getContentResolver();
		Uri u = null;
		// An UnsupportedOperationException from the external store is printed, and the internal
		// store is then tried.
		try {
			u = c.insert(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					v);
		} catch (UnsupportedOperationException ex) {
			ex.printStackTrace();
		}
		if (u == null){
			u = c
					.insert(
							android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI,
							v);
		}
		// The row gets a copy of the cache file: MediaStore refuses a DATA path since API 29.
		if (u != null) {
			// Try-with-resources closes both streams; a copy failure is printed, and the row is
			// still returned.
			try (InputStream in = new FileInputStream(file); OutputStream out = c.openOutputStream(u)) {
				Android_FileSystem.copyStream(in, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null when neither store accepted the row; the long-press caller ignores the result.
		return u;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// getChildAt returns null when the flipper has no children, and switchBarsVisibility
		// handles that case.
		switchBarsVisibility(flipper
				.getChildAt(currentImageBeingShown));
		return false;
	}

	/**
	 * Stops at index 0 and returns false, so onFling reports the gesture as unhandled.
	 */
	private boolean previousView() {
		if (currentImageBeingShown == 0) {
			return false;
		} else {
			// The animations are set before showPrevious so the change slides in from the left.
			// The counter and the image load then use the decremented index.
			flipper.setInAnimation(this, R.anim.push_right_in);
			flipper.setOutAnimation(this, R.anim.push_right_out);
			flipper.showPrevious();
			currentImageBeingShown--;
			updateTextBottomBar(currentImageBeingShown);
			loadImageInPosition(currentImageBeingShown);
			return true;
		}
	}

	private boolean nextView() {
		// Stops at the last index; it also returns false when items is null.
		if (items == null || currentImageBeingShown >= items.size() - 1) {
			return false;
		} else {
			flipper.setInAnimation(this, R.anim.push_left_in);
			flipper.setOutAnimation(this, R.anim.push_left_out);
			flipper.showNext();
			currentImageBeingShown++;
			updateTextBottomBar(currentImageBeingShown);
			loadImageInPosition(currentImageBeingShown);
			return true;
		}
	}

	/**
	 * Checks only the two positions exactly half the cache size away. For example, at index 10 of
	 * 30 it clears 18 and 2; at index 3 it clears only 11.
	 */
	private void clearMemoryCache(int index){
		int totalOfItems = items.size();
		int aBitmapShouldBeErased = index + MAXIMUM_BITMAPS_ON_MEMORY_CACHE / 2;
		if(aBitmapShouldBeErased < totalOfItems){
			clearImage(aBitmapShouldBeErased);
		}
		aBitmapShouldBeErased = index - MAXIMUM_BITMAPS_ON_MEMORY_CACHE / 2;
		if(aBitmapShouldBeErased >= 0){
			clearImage(aBitmapShouldBeErased);
		}
	}
	/**
	 * Recycling and nulling the buffer makes the next retrieveBitmapImage fall back to the file
	 * cache. isImageAlreadySet stays true, so setUpImage reloads the bitmap but reuses the
	 * existing zoom setup.
	 */
	private void clearImage(int index){
		Bitmap bitmap = items.get(index)
			.getImageBuffered();
		if(bitmap != null){
			bitmap.recycle();
			items.get(index)
			.setImageBuffered(null);
		}
	}

	/**
	 * 
	 * @param currentViewItemBeingDisplayed
	 *            The reference to who is the current ViewItem that is being
	 *            displayed on the current View
	 */
	private void switchBarsVisibility(View currentViewItemBeingDisplayed) {
		// bar.isShown decides the direction. Hiding also hides the caption, while showing restores
		// the caption only when it is non-empty, and barsAreHidden records the result.
		View bar = findViewById(R.id.navigation_bar_layout);
		View bottombar = findViewById(R.id.currentPictureNumberStatusBar);
		View imageDescriptionScrollView = null;
		if(currentViewItemBeingDisplayed != null){
			imageDescriptionScrollView = 
					currentViewItemBeingDisplayed
					.findViewById(R.id.imageDescription);
		}
		if (bar.isShown()) {
			bar.setVisibility(View.GONE);
			bottombar.setVisibility(View.GONE);
			if(imageDescriptionScrollView != null){
				imageDescriptionScrollView.setVisibility(View.GONE);
			}
			barsAreHidden = true;
		} else {
			bar.setVisibility(View.VISIBLE);
			bottombar.setVisibility(View.VISIBLE);
			String caption = null;
			if(items != null && items.size() > 0 && currentImageBeingShown < items.size()){
				caption = items.get(
						currentImageBeingShown).getCaption();
			}
			if ( caption != null && !caption.equals("")) {
				if(imageDescriptionScrollView != null){
					imageDescriptionScrollView.setVisibility(View.VISIBLE);
				}
				if(currentViewItemBeingDisplayed != null){
					((TextView) 
						currentViewItemBeingDisplayed
						.findViewById(R.id.imageDescription))
						.setText(items.get(
								currentImageBeingShown).getCaption());
				}
			}
			barsAreHidden = false;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Posts the list again to get a fresh key; onCreate reads this key and the position back.
		outState.putLong(ITEM_LIST_KEY, ObjectPost.post(basicList));
		outState.putInt(CURRENT_ITEM_KEY, currentImageBeingShown);
	}

	/**
	 * Called from inflation, from navigation and from a GalleryItem whose download finished while
	 * its view was current. It first trims distant bitmaps, then returns early when the bitmap is
	 * already buffered and set. On the first successful load it creates a zoom control centred at
	 * pan 0.5 and 0.5 with zoom 1.
	 */
	public void setUpImage(int index, View viewItem) {
		ImageZoomView viewItem_ImageZoomView = (ImageZoomView) viewItem
				.findViewById(R.id.zoomview);
		final ProgressBar viewItem_ProgressBar = (ProgressBar) viewItem
				.findViewById(R.id.progressbar);			
		clearMemoryCache(index);
		// if the image is already there and set, don't do anything
		if (items
				.get(index)
				.getImageBuffered() != null
				&& items.get(index).isImageAlreadySet()){
			return;
		}
		// Null when neither the buffer nor the cache file has the image; a download has then
		// started, and the progress bar stays visible.
		Bitmap mBitmap = items.get(index).retrieveBitmapImage();
		LongPressZoomListener mZoomListener = null;
		DynamicZoomControl mZoomControl = null;
		if (mBitmap != null) {
			// The zoom control and listener are created only on the first load of this item; later
			// loads just swap the bitmap.
			if(!items.get(index).isImageAlreadySet()){
				mZoomControl = new DynamicZoomControl();
			}
			items.get(index).setImageBuffered(mBitmap);
			if(!items.get(index).isImageAlreadySet()){
				mZoomListener = new LongPressZoomListener(getApplicationContext());
				mZoomListener.setZoomControl(mZoomControl);
				viewItem_ImageZoomView.setZoomState(mZoomControl.getZoomState());
			}
			viewItem_ImageZoomView.setImage(mBitmap);
			if(!items.get(index).isImageAlreadySet()){
				viewItem_ImageZoomView.setOnTouchListener(mZoomListener);
			}
			if(!items.get(index).isImageAlreadySet()){
				mZoomControl.setAspectQuotient(viewItem_ImageZoomView
						.getAspectQuotient());
				mZoomControl.getZoomState().setPanX(0.5f);
				mZoomControl.getZoomState().setPanY(0.5f);
				mZoomControl.getZoomState().setZoom(1f);
				mZoomControl.getZoomState().notifyObservers();
			}			
			// Setting the flag makes later calls skip the zoom setup, or return early while the
			// buffer is still held.
			items.get(index)
				.setImageAlreadySet(true);
			viewItem_ProgressBar.setVisibility(View.GONE);
			viewItem_ImageZoomView.setVisibility(View.VISIBLE);
		}			
	}
	private void inflateViewsInsideViewFlipper() {
		// Every child is added, but only the current item's image is set up now; other positions
		// load when navigation reaches them. Each item's recorded index lets its download callback
		// compare it with the flipper's current child.
		for (int i = 0; i < items.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout viewItem = (RelativeLayout) inflater.inflate(
					R.layout.view_flipper_item, flipper, false);
			items.get(i).setIndexofThisViewInTheFlipper(i);
			items.get(i).setFlipper(flipper);
			items.get(i).setActivityReference(this);
			if(i == this.currentImageBeingShown){
				// Runs before addView, so the view is not yet attached; the image is set directly
				// on the inflated layout.
				setUpImage(i, viewItem);
			}
			flipper.addView(viewItem);
		}
		// Set after all children are added, so the restored position is a valid child index.
		flipper.setDisplayedChild(currentImageBeingShown);
	}
	/**
	 * @param imageIndex
	 */
	private void loadImageInPosition(int imageIndex) {
		// The flipper child at the same index is used, with the caption first and then the image.
		if(items.size() > 0 && imageIndex < items.size()){
			RelativeLayout viewItem = (RelativeLayout) flipper
					.getChildAt(imageIndex);
			showCaptionIfItExists(viewItem);
			setUpImage(imageIndex, viewItem);
		}
	}

	/**
	 * @param number
	 */
	private void updateTextBottomBar(int number) {
		TextView bottomBar = (TextView) findViewById(R.id.currentPictureNumberStatusBar);
		// For example, position 0 with 12 items reads "1 of 12".
		bottomBar.setText((number + 1) + " of " + items.size());
	}
}
