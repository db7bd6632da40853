/*
 * Robolectric tests of the media screens: the audio and video list and the win list with their
 * feature rows, the images in GalleryFeatureView, the gallery in MainGalleryActivity with swiping
 * and long-press saving, ObjectPost handing objects between screens, and the intent for the video
 * player. open() launches MainActivity and picks a menu item. screen() reads the fragment in
 * fragment_container, and row() builds a feature row from that fragment's adapter. row() returns
 * null until that list and its adapter exist, so it can sit inside a Station.await condition.
 */
package com.valralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.brinerex.switcher.MainGalleryActivity;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.ContentItem;
import com.valralor.content.GalleryFeatureView;
import com.valralor.content.PicsAndVidsListFragment;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import soldafen.tiago.video.Player;

/** Video/Audio and Win: feature rows, a gallery, the video player. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	static MainActivity open(long menuId) throws Exception
	{
		MainActivity main = Station.launch().get();
		Station.menu(main, menuId);
		return main;
	}

	static ListFragment screen(MainActivity main)
	{
		// Throws ClassCastException if the fragment there is not a ListFragment, and returns null
		// while no fragment is attached.
		return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Feature row i once both rows are filled. */
	static View row(MainActivity main, int i)
	{
		ListFragment list = screen(main);
		// The null result for another screen or a missing adapter lets callers poll until the
		// feature rows are ready.
		return list instanceof PicsAndVidsListFragment && list.getListAdapter() != null
				? list.getListAdapter().getView(i, null, list.getListView()) : null;
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void touch(MainGalleryActivity a, long down, int action, float x, long at)
	{
		// at is the offset from down, and y stays at 200, so one gesture is several calls that
		// share the same down time.
		a.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, 200, 0));
	}

	@Test
	public void videoAudioRowsAndMore() throws Exception
	{
		MainActivity main = open(MenuItem.ID_AUDIO_VIDEO);
		Station.await(() -> row(main, 1) != null);
		assertEquals("Wellington Sevens in pictures", text(row(main, 0), R.id.title));
		assertEquals("Inside the newsroom", text(row(main, 1), R.id.title));
		// Position 3 is read straight from the adapter, and that row must be visible.
		View onDemand = screen(main).getListAdapter().getView(3, null, screen(main).getListView());
		assertEquals(View.VISIBLE, onDemand.getVisibility());

		row(main, 1).findViewById(R.id.moreButton).performClick();
		Station.await(() -> screen(main) instanceof ContentFeedFragment && screen(main).getListAdapter() != null);
		assertEquals("Interview: the Prime Minister", screen(main).getListAdapter().getItem(1).toString());
	}

	@Test
	public void winRows() throws Exception
	{
		MainActivity main = open(MenuItem.ID_WIN);
		Station.await(() -> row(main, 1) != null);
		assertEquals("Win a trip to Queenstown", text(row(main, 0), R.id.title));
		assertEquals("Win concert tickets", text(row(main, 1), R.id.title));

		row(main, 0).findViewById(R.id.moreButton).performClick();
		Station.await(() -> screen(main) instanceof ContentFeedFragment);
		assertEquals(Config.getInstance().getWinRadioLiveCompetitions(),
				screen(main).getArguments().getString(ContentFeedFragment.URL_KEY));
	}

	@Test
	public void aFeatureRowShowsTheImageOfItsCurrentItem() throws Exception
	{
		MainActivity main = Station.launch().get();
		// earlier has only an image URL and current already has a bitmap. Waiting until earlier's
		// image has loaded makes that later load finish before the check, which must still find
		// current's bitmap on the view.
		GalleryFeatureView view = new GalleryFeatureView(main);
		ContentItem earlier = new ContentItem();
		earlier.setGuid("1");
		earlier.setImageURL("http://localhost:8765/img/win1.png");
		ContentItem current = new ContentItem();
		current.setGuid("2");
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		current.setImage(image);
		view.setContentItem(earlier);
		view.setContentItem(current);
		Station.await(() -> earlier.getImage() != null);
		assertSame(image, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.feature_image)).getDrawable()).getBitmap());
	}

	@Test
	public void galleryFlingsAndSaves() throws Exception
	{
		MainActivity main = open(MenuItem.ID_AUDIO_VIDEO);
		Station.await(() -> row(main, 0) != null);
		row(main, 0).performClick();
		MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ViewFlipper flipper = (ViewFlipper) gallery.findViewById(R.id.viewFlipper);
		View root = gallery.getWindow().getDecorView();
		Station.await(() -> flipper.getCurrentView().findViewById(R.id.zoomview).isShown());
		assertEquals("1 of 3", text(root, R.id.currentPictureNumberStatusBar));

		long t = SystemClock.uptimeMillis();
		// Down at x 300 and up at x 60 within 20 ms is a quick 240 px swipe to the left, which
		// must move to picture 2 of 3.
		touch(gallery, t, MotionEvent.ACTION_DOWN, 300, 0);
		touch(gallery, t, MotionEvent.ACTION_MOVE, 180, 10);
		touch(gallery, t, MotionEvent.ACTION_UP, 60, 20);
		assertEquals("2 of 3", text(root, R.id.currentPictureNumberStatusBar));
		assertEquals("The try that won it.", text(flipper.getCurrentView(), R.id.imageDescription));

		Station.await(() -> flipper.getCurrentView().findViewById(R.id.zoomview).isShown());
		t = SystemClock.uptimeMillis();
		// A press held in one place for one second of main-looper time must open the save dialog,
		// and confirming it must write exactly one image to the MediaStore.
		touch(gallery, t, MotionEvent.ACTION_DOWN, 100, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(gallery, t, MotionEvent.ACTION_UP, 100, 1000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Station.await(() -> true);
		assertEquals(1, gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null).getCount());
	}

	@Test
	public void aGalleryWithoutImagesOpensAndOffersNoSave() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent none = new Intent(app, MainGalleryActivity.class);
		// none has no item list extra, and empty posts an empty list through ObjectPost; for both,
		// the same long press must open no dialog.
		Intent empty = new Intent(none).putExtra(MainGalleryActivity.ITEM_LIST_KEY, ObjectPost.post(new ArrayList<>()));
		for (Intent intent : new Intent[] { none, empty })
		{
			MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class, intent).setup().get();
			long t = SystemClock.uptimeMillis();
			touch(gallery, t, MotionEvent.ACTION_DOWN, 100, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			touch(gallery, t, MotionEvent.ACTION_UP, 100, 1000);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void itemsHandedToScreensBackToBackStayApart()
	{
		// Both posts happen before either collect, so each handle must bring back its own object.
		long gallery = ObjectPost.post("gallery"), video = ObjectPost.post("video");
		assertEquals("gallery", ObjectPost.collect(gallery));
		assertEquals("video", ObjectPost.collect(video));
	}

	@Test
	public void directVideoReachesThePlayer() throws Exception
	{
		MainActivity main = open(MenuItem.ID_AUDIO_VIDEO);
		Station.await(() -> row(main, 1) != null);
		row(main, 1).performClick();
		Station.await(() -> main.findViewById(R.id.videoPreview) != null);
		main.findViewById(R.id.videoPreview).findViewById(R.id.playPauseButton).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// take it next.
		Station.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Player.class.getName(), intent.getComponent().getClassName());
		// Building Player from that intent must point its video view at the newsroom MP4.
		Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		assertEquals("http://localhost:8765/media/newsroom.mp4",
				shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
	}
}
