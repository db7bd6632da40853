/*
 * Shows a buy button for a Track in one of four visual states: enabled, searching with a progress
 * bar, not found with a label, or disabled when there is no track. A tap logs an analytics event
 * and then either opens the track's cached record link straight away or, when there is no record
 * yet, switches to searching, observes the track and starts a download; update receives the record
 * and opens its link or shows not found. resetState derives the state from the cached record and
 * runs from setTrack and on size changes, and setTextSize copies the layout's android:textSize
 * onto the button.
 */
package com.valralor.radio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class BuyButtonView extends FrameLayout implements Observer {
	private TextView notFoundLabel;
	private Button button;
	private ProgressBar buyButtonProgress;
	private Track track;

	/**
	 * State codes understood by setState; any other value leaves the views unchanged.
	 */
	private static final int BUY_BUTTON_DEFAULT = 0;
	private static final int BUY_BUTTON_SEARCHING = 1;
	private static final int BUY_BUTTON_NOT_FOUND = 2;
	private static final int BUY_BUTTON_DISABLED = 3;

	public BuyButtonView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_buy_button, this,
				true);
		initView();
	}

	public BuyButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_buy_button, this,
				true);
		initView();
		// Only the constructors that receive layout attributes can apply a textSize.
		setTextSize(attrs);
	}

	public BuyButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_buy_button, this,
				true);
		initView();
		setTextSize(attrs);
	}

	/**
	 * Handles two attribute forms: a literal size such as "14.5sp", and a resource reference,
	 * which the attribute set returns as "@" followed by the decimal resource id.
	 */
	private void setTextSize(AttributeSet attrs) {
		// read the android:textSize attribute from the layout and apply it
		// to the button
		String textSize = attrs
				.getAttributeValue(
						"http://schemas.android.com/apk/res/android",
						"textSize");
		if (textSize != null) {
			if (!textSize.startsWith("@")) {
				// handle textSize in sp/dp/px/in rather than as a resource
				// reference
				// trim trailing alphabetic characters
				char[] s = textSize.toCharArray();
				String t = "";
				for (int i = 0; i < s.length; i++) {
					if ((Character.isDigit(s[i]) || s[i] == '.')) {
						t += s[i];
					} else {
						break;
					}
				}
				// The unit is dropped and setTextSize(float) reads the number as sp, so "20px"
				// becomes 20sp.
				button.setTextSize(Float.parseFloat(t));
			} else {
				textSize = textSize.substring(1);
				// lookup resource reference
				int textSizeId = Integer.valueOf(textSize);
				// getDimension gives pixels, already scaled for the screen.
				float textSizeDimension = getResources().getDimension(
						textSizeId);
				// The pixel unit stops the already converted dimension from being scaled a second
				// time.
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDimension);
			}
		}
	}

	private void initView() {
		button = (Button) findViewById(R.id.buyButton);
		button.setTypeface(TypefaceManager.title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVFPlayRecord();
			}
		});
		
		notFoundLabel = (TextView) findViewById(R.id.buyNotFound);
		notFoundLabel.setTypeface(TypefaceManager.title);
		
		buyButtonProgress = (ProgressBar) findViewById(R.id.buyProgressBar);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// setState makes the progress bar VISIBLE only for BUY_BUTTON_SEARCHING, so its visibility
		// below marks a lookup in progress.
		super.onSizeChanged(w, h, oldw, oldh);
		// The state for the current track is applied again on every size change, except during a
		// lookup: the searching state stays until update() receives the record.
		if (buyButtonProgress.getVisibility() != View.VISIBLE)
			resetState();
	}

	/**
	 * Every case sets the label, progress bar, button visibility, enabled flag, text and
	 * background, so nothing from an earlier state carries over; searching empties the text so
	 * only the progress indicator shows on the button.
	 */
	private void setState(int state) {
		switch (state) {
		case BUY_BUTTON_SEARCHING:
			notFoundLabel.setVisibility(View.INVISIBLE);
			buyButtonProgress.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setEnabled(false);
			button.setText("");
			button.setBackgroundResource(R.drawable.button_buy);
			break;
		case BUY_BUTTON_NOT_FOUND:
			notFoundLabel.setVisibility(View.VISIBLE);
			buyButtonProgress.setVisibility(View.INVISIBLE);

			button.setVisibility(View.INVISIBLE);
			button.setEnabled(false);
			button.setText(getContext().getResources().getString(
					R.string.buy_button_title));
			button.setBackgroundResource(R.drawable.button_selector_buy);
			break;
		case BUY_BUTTON_DISABLED:
			notFoundLabel.setVisibility(View.INVISIBLE);
			buyButtonProgress.setVisibility(View.INVISIBLE);

			button.setVisibility(View.VISIBLE);
			button.setEnabled(false);
			button.setText(getContext().getResources().getString(
					R.string.buy_button_title));
			button.setBackgroundResource(R.drawable.button_selector_buy);
			break;
		case BUY_BUTTON_DEFAULT:
			notFoundLabel.setVisibility(View.INVISIBLE);
			buyButtonProgress.setVisibility(View.INVISIBLE);

			button.setVisibility(View.VISIBLE);
			button.setEnabled(true);
			button.setText(getContext().getResources().getString(
					R.string.buy_button_title));
			button.setBackgroundResource(R.drawable.button_selector_buy);
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters from the previous track so a lookup still running for it no longer reaches
	 * update; a null track disables the button.
	 */
	public void setTrack(Track track) {
		if (this.track != null) {
			this.track.deleteObserver(this);
		}

		this.track = track;

		resetState();
	}

	/**
	 * Only a cached record flagged notFound gives the not-found state; a missing record still
	 * gives the enabled state, because a tap then starts the lookup.
	 */
	private void resetState() {
		if (track != null) {
			Track.VodafonePlayRecord vfPlayRecord = track
					.getVodafonePlayRecord();
			if (vfPlayRecord != null) {
				if (vfPlayRecord.notFound) {
					setState(BUY_BUTTON_NOT_FOUND);
				} else {
					setState(BUY_BUTTON_DEFAULT);
				}
			} else {
				setState(BUY_BUTTON_DEFAULT);
			}
		} else {
			setState(BUY_BUTTON_DISABLED);
		}
	}
	
	/**
	 * TRACK_TYPE_CHART and TRACK_TYPE_NZOA both send "buy_chart_track", any other type sends
	 * "buy_track", with the track's toString as the label.
	 */
	private void trackBuyEvent() {
		String event = "buy_track";
		if (track.getType() == Track.TRACK_TYPE_CHART) {
			event = "buy_chart_track";
		} else if (track.getType() == Track.TRACK_TYPE_NZOA) {
			event = "buy_chart_track";
		}
		
		GATracker.trackEvent(event, track.toString());
	}

	/**
	 * A tap does nothing without a track; the analytics event is logged on every tap, before any
	 * lookup.
	 */
	private void requestVFPlayRecord() {
		if (track != null) {
			trackBuyEvent();

			Track.VodafonePlayRecord vfPlayRecord = track
					.getVodafonePlayRecord();
			if (vfPlayRecord == null) {
				setState(BUY_BUTTON_SEARCHING);
				// Registering before the download starts means a listener is already in place when
				// the result notification arrives.
				track.addObserver(this);
				track.downloadVodafonePlayRecord();
			} else {
				launchVFPlayStore(vfPlayRecord);
			}
		}
	}

	/**
	 * A record without a link shows not found; otherwise the button goes back to enabled and the
	 * link opens in whatever activity handles ACTION_VIEW, and any exception from parsing or
	 * starting it is ignored.
	 */
	private void launchVFPlayStore(Track.VodafonePlayRecord vfPlayRecord) {
		String link = vfPlayRecord.link;
		if (link != null) {
			try {
				setState(BUY_BUTTON_DEFAULT);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				getContext().startActivity(intent);
			} catch (Exception e) {

			}

		} else {
			setState(BUY_BUTTON_NOT_FOUND);
		}
	}

	/**
	 * Notifications without data are ignored and observation continues; the first one carrying
	 * data is cast to the play record, ends observation and is launched.
	 */
	@Override
	public void update(Observable obeservable, Object data) {
		if (data != null) {
			track.deleteObserver(this);

			launchVFPlayStore((Track.VodafonePlayRecord) data);
		}
	}
}
