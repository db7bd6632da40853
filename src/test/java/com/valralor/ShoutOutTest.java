/*
 * Fills the shout-out form and presses Send. It checks that a post with a photo reaches the
 * station server, and that a form breaking a rule gets an explaining alert while the upload status
 * panel stays hidden. open launches MainActivity, chooses the shout-out menu item, builds
 * ShoutOutActivity from the intent that was started and fills the name, email, phone and terms
 * fields. status reads the status text only while the post view is visible and gives an empty
 * string otherwise, which the refusal tests compare against.
 */
package com.valralor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.library.R;
import com.valralor.shoutout.ShoutOutActivity;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Send It: a shout-out with a picked photo reaches the station; without terms, a valid email or media, nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class ShoutOutTest
{
	private ShoutOutActivity shout;

	private void open(String email, boolean terms) throws Exception
	{
		MainActivity main = Station.launch().get();
		Station.menu(main, MenuItem.ID_SHOUTOUT);
		shout = Robolectric.buildActivity(ShoutOutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((TextView) shout.findViewById(R.id.nameEditText)).setText("Ana");
		((TextView) shout.findViewById(R.id.emailEditText)).setText(email);
		((TextView) shout.findViewById(R.id.phoneEditText)).setText("021 555 0101");
		((CheckBox) shout.findViewById(R.id.termsCheckBox)).setChecked(terms);
	}

	private String status()
	{
		View post = shout.findViewById(R.id.shoutOutPostView);
		return post.getVisibility() == View.VISIBLE ? ((TextView) post.findViewById(R.id.statusTextView)).getText().toString() : "";
	}

	@Test
	public void aPickedPhotoIsPostedWithTheFields() throws Exception
	{
		// The server writes posts under target/received (see Station.start), so clearing it first
		// makes listFiles()[0] below this test's post.
		FileUtils.deleteDirectory(new File("target/received"));
		File photo = new File("src/main/res/drawable/shoutout_complete_icon.png").getAbsoluteFile();
		open("ana@example.com", true);
		shout.findViewById(R.id.layoutButtonUploadPic).performClick();
		// The media chooser dialog is posted to the looper, so it is drained before the dialog is
		// read.
		shadowOf(shout.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonPhotoLibrary).performClick();
		Intent pick = shadowOf(shout).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A gallery image is made by inserting a row into the media store, then copying a real PNG
		// to the path its DATA column gives. That way the app reads actual bytes when it resolves
		// the picked URI.
		ContentValues image = new ContentValues(); // a photo in the user's gallery
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = shout.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		try (Cursor row = shout.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null))
		{
			row.moveToFirst();
			FileUtils.copyFile(photo, new File(row.getString(0)));
		}
		// The picked URI comes back as the gallery's result to the request captured above.
		shadowOf(shout).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		shout.findViewById(R.id.sendButton).performClick();
		// This waits, up to 20 seconds, until the status leaves the uploading text.
		Station.await(() -> !status().equals("UPLOADING..."));

		assertEquals("UPLOAD COMPLETE", status());
		File post = new File("target/received").listFiles()[0];
		// Each form field must arrive as a file named after the field, holding the posted value.
		// The photo arrives as a file starting with photo- and must match the source byte for
		// byte.
		String[][] fields = {{"brand", "radiolive"}, {"name", "Ana"}, {"email", "ana@example.com"}, {"phone", "021 555 0101"}, {"acceptedterms", "yes"}};
		for (String[] field : fields)
			assertEquals(field[1], FileUtils.readFileToString(new File(post, field[0] + ".txt"), "UTF-8"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(post.listFiles((dir, name) -> name.startsWith("photo-"))[0].toPath()));
	}

	@Test
	public void aRecordingIsEncodedAt64kbps() throws Exception
	{
		open("ana@example.com", true);
		View recording = shout.findViewById(R.id.shoutOutRecordingView);
		recording.findViewById(R.id.recordButton).performClick();
		// The recorder is read from the recording view's private field recorder, so renaming that
		// field breaks this test.
		MediaRecorder recorder = ReflectionHelpers.getField(recording, "recorder");
		assertEquals(64000, shadowOf(recorder).getAudioEncodingBitRate());
	}

	private void refused(String message) throws Exception
	{
		// Pressing Send and draining the looper shows the alert. An empty status means the post
		// view never appeared, so nothing was sent.
		shout.findViewById(R.id.sendButton).performClick();
		shadowOf(shout.getMainLooper()).idle();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", status());
	}

	@Test
	public void withoutTermsNothingIsSent() throws Exception
	{
		open("ana@example.com", false);
		refused("You must agree to our Terms & Conditions");
	}

	@Test
	public void withABadEmailNothingIsSent() throws Exception
	{
		open("ana@example", true);
		refused("Your email is incorrect. Please try again.");
	}

	@Test
	public void withoutMediaNothingIsSent() throws Exception
	{
		open("ana@example.com", true);
		// Valid fields and terms but no photo or recording still count as missing mandatory input.
		refused("Please, fill in all mandatory fields.");
	}
}
