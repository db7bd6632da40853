/*
 * Turns the screen into a flashing light. Tapping the balloon image inverts a flag, and setLight
 * keeps that flag, the balloon picture, the animation view's visibility and the running animation
 * in step. The light starts off in onCreate and is forced off in onPause, so returning to the
 * screen always finds it off.
 */
package com.valralor.eventlight;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valralor.library.R;

/**
 * Event light: turns the screen into a flashing light to hold up at events. Tapping the balloon
 * switches the light on and off.
 */
public class EventLightActivity extends Activity {

	private ImageView animation;
	private ImageView imageView;
	/**
	 * The single source of truth for the toggle; the click handler inverts it.
	 */
	private boolean lightOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The light is useless if the screen goes off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_event_light);

		animation = (ImageView) findViewById(R.id.animation);
		animation.setImageResource(R.drawable.event_light);

		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLight(!lightOn);
			}
		});

		// Puts the views in the off state, which also stops the animation drawable assigned just
		// above.
		setLight(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		setLight(false);
	}

	/**
	 * Shows and runs the light animation when on, hides and stops it when off.
	 */
	private void setLight(boolean on) {
		lightOn = on;
		imageView.setImageResource(on ? R.drawable.ballon_on : R.drawable.ballon_off);
		animation.setVisibility(on ? View.VISIBLE : View.INVISIBLE);

		// The cast is guarded because only an AnimationDrawable can be started or stopped; any
		// other drawable is only shown or hidden.
		Drawable drawable = animation.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			if (on) {
				((AnimationDrawable) drawable).start();
			} else {
				((AnimationDrawable) drawable).stop();
			}
		}
	}
}
