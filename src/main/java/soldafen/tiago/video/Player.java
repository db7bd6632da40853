/*
 * Plays a sequence of video URLs passed in the launching intent, one after another, in a
 * full-screen VideoView, and closes the activity once the last one completes. onCreate reads the
 * URL arrays and starts the first non-empty video; onCompletion advances to the next non-empty
 * one; onError lets a failed video fall through to onCompletion unless it is the last. While the
 * first video plays, a button can open its click-through URL in a web view, and the saved playback
 * position is restored in onResume when the user comes back.
 */
package soldafen.tiago.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.valralor.application.WebViewActivity;
import com.valralor.doubleclick.DartImpUrlTask;
import com.valralor.library.R;
import com.valralor.utility.Utility;

public class Player extends FragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnFocusChangeListener {
	public static final String VIDEO_URLS_KEY = "VIDEO_URLS_KEY";
	public static final String CLICK_THROUGH_URLS_KEY = "CLICK_THROUGH_URLS_KEY";
	/**
	 * Index into videoURLs of the video now loaded; onCreate, onCompletion, onError and
	 * clickThroughButtonPressed all depend on it.
	 */
	private int indexOfTheCurrentVideoBeingPlayed = 0;
	private String[] videoURLs = null;
	private String[] clickThroughURLs = null;
	private Button clickThroughButton;
	/**
	 * Playback position in milliseconds saved before leaving for the click-through page; 0 means
	 * onResume has nothing to restore.
	 */
	private int position;
	private ProgressBar progressBar;
	private VideoView videoView;
	private MediaController mediaControllerWithoutForwardAndRewindButtons;
	private static final String TAG = Player.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		populateDataForReal();
		indexOfTheCurrentVideoBeingPlayed = 0;
		mediaControllerWithoutForwardAndRewindButtons = new MediaController(this, false);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnFocusChangeListener(this);
		videoView.setOnPreparedListener(this);
		clickThroughButton = (Button) findViewById(R.id.clickThroughButton);
		clickThroughButton.setVisibility(View.GONE);
		// The button is shown only when the first click-through URL is non-empty and there are at
		// least two videos.
		if (clickThroughURLs[0] != null && clickThroughURLs[0].length() > 0) {
			if (videoURLs.length > 1) {
				clickThroughButton.setVisibility(View.VISIBLE);
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		try {
			String url = videoURLs[indexOfTheCurrentVideoBeingPlayed];
			// Skips null or empty entries but never past the last index, so the array access stays
			// in bounds; for ["", null, "a"] the loop stops at index 2.
			while ((url == null || url.length() == 0) && indexOfTheCurrentVideoBeingPlayed < videoURLs.length - 1) {
				indexOfTheCurrentVideoBeingPlayed++;
				url = videoURLs[indexOfTheCurrentVideoBeingPlayed];
			}
			if (url != null && url.length() > 0) {
				playVideo(url, mediaControllerWithoutForwardAndRewindButtons);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset after playback starts so that the first onResume, which follows onCreate, does not
		// seek.
		position = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only nonzero after clickThroughButtonPressed stored a position; playback restarts and
		// the seek is delayed 500 ms, then position is cleared so later resumes do not seek again.
		if (position != 0) {
			videoView.start();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					videoView.seekTo(position);
					position = 0;
				}
			}, 500);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		clickThroughButton.setVisibility(View.GONE);
		// Finishing after the last index ends the whole sequence.
		if (indexOfTheCurrentVideoBeingPlayed == videoURLs.length - 1) {
			Log.d(TAG, "onCompletion --> Activity will be finished now.");
			finish();
		} else {
			indexOfTheCurrentVideoBeingPlayed++;
			String url = videoURLs[indexOfTheCurrentVideoBeingPlayed];
			// Same skipping rule as in onCreate; if every remaining entry is empty, url ends up
			// empty and the activity finishes.
			while ((url == null || url.length() == 0) && indexOfTheCurrentVideoBeingPlayed < videoURLs.length - 1) {
				indexOfTheCurrentVideoBeingPlayed++;
				url = videoURLs[indexOfTheCurrentVideoBeingPlayed];
			}
			if (url != null && url.length() > 0) {
				Log.d(TAG, "onCompletion --> url(" + url + ")");
				playVideo(url, mediaControllerWithoutForwardAndRewindButtons);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// Hides the spinner that playVideo shows until the stream is ready.
		progressBar.setVisibility(View.GONE);
	}

	private void playVideo(String url, MediaController mediaController) {
		try {
			// Clearing position here means a new video never inherits a seek target from an
			// earlier one.
			position = 0;
			videoView.setVideoURI(Uri.parse(url));
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.start();
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean populateDataForReal() {
		boolean succeeded = false;
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Both extras are read as String arrays; a failed cast is caught, so the remaining
				// fields stay null.
				videoURLs = (String[]) extras.get(VIDEO_URLS_KEY);
				clickThroughURLs = (String[]) extras.get(CLICK_THROUGH_URLS_KEY);
				if (videoURLs != null) {
					succeeded = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return succeeded;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError --> what(" + what + ") - extra(" + extra + ")");
		boolean onErrorSolved = false;
		// Returning false for any video but the last makes MediaPlayer call onCompletion, which
		// moves on to the next video; on the last one a toast is shown and true is returned, so
		// onCompletion does not finish the activity.
		if (indexOfTheCurrentVideoBeingPlayed == videoURLs.length - 1) {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, "Couldn't load video.", Toast.LENGTH_SHORT).show();
			onErrorSolved = true;
		}
		return onErrorSolved;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "onBufferingUpdate - percent: " + percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo - what(" + what + ") -- extra(" + extra + ")");
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "onSeekComplete");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "onVideoSizeChanged - width(" + width + ") -- height(" + height + ")");
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.d(TAG, "onFocusChange - hasFocus(" + hasFocus + ")");
	}

	public void clickThroughButtonPressed(View v) {
		// Acts only while the first video is playing; clickThroughURLs[0] is the page to open and
		// clickThroughURLs[1], when non-empty, is reported asynchronously before leaving.
		if (indexOfTheCurrentVideoBeingPlayed == 0) {
			if (clickThroughURLs[0] != null && clickThroughURLs[0].length() > 0) {
				if (clickThroughURLs[1] != null) {
					if (clickThroughURLs[1].length() > 0) {
						// reports the dart impression url
						Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DartImpUrlTask(), clickThroughURLs[1]);
					}
				}
				// The position is read before stopPlayback so onResume can seek back to it after
				// the web view returns.
				position = videoView.getCurrentPosition();
				videoView.stopPlayback();

				// open the click-through url
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL_KEY, clickThroughURLs[0]);
				startActivity(intent);
			}
		}
	}

}
