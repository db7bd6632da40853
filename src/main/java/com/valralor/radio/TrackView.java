/*
 * A compound view, inflated from view_track, that shows one Track's artist, title, play time and
 * album art under a heading. Each constructor inflates the layout and then runs initView, which
 * looks up the children and applies typefaces and colours chosen by the App build checks. The two
 * attribute constructors also run styleView to resolve the heading from android:text. setTrack
 * fills the fields; when the art is missing it registers this view as an Observer and starts a
 * download, and update later shows the art and unregisters. makeDark and makeLight only pick the
 * arrow drawable, which takes effect at the next showArrow call.
 */
package com.valralor.radio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

public class TrackView extends RelativeLayout implements Observer {

	private TextView headingTextView;
	private TextView artistTextView;
	private TextView titleTextView;
	private TextView timeTextView;
	private ImageView albumArtImageView;
	
	/**
	 * The one Observable this view may be registered with; setTrack unregisters from the previous
	 * track before replacing it.
	 */
	private Track track;
		
	// The light arrow also for a view built in code, which has no attributes to style it.
	private int arrowid = R.drawable.arrow_light;
	/**
	 * Stays null unless the carrier flag in Utility is set, so every use checks for null first.
	 */
	private BuyButtonView buyButton;
	
	public TrackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_track, this, true);
		initView();
		styleView(attrs);
	}

	public TrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_track, this, true);
		initView();
		styleView(attrs);
	}

	/**
	 * A view built in code skips styleView, so its heading keeps the text from the layout until
	 * setHeading is called.
	 */
	public TrackView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_track, this, true);
		initView();
	}	
	
	private void initView() {
		headingTextView = (TextView) findViewById(R.id.trackViewHeading);
		timeTextView = (TextView) findViewById(R.id.trackViewTime);
		artistTextView = (TextView) findViewById(R.id.trackViewArtist);
		titleTextView = (TextView) findViewById(R.id.trackViewTitle);
		albumArtImageView = (ImageView) findViewById(R.id.trackViewAlbumArt);
		
		headingTextView.setTypeface(TypefaceManager.title);
		timeTextView.setTypeface(TypefaceManager.title);
		artistTextView.setTypeface(TypefaceManager.bold);
		titleTextView.setTypeface(TypefaceManager.regular);
		
		// The buy button is only looked up and made visible under this flag; otherwise it keeps
		// the layout's visibility.
		if (Utility.carrierIsVodafoneNZ) {
			buyButton = (BuyButtonView) findViewById(R.id.buyButtonView);
			buyButton.setVisibility(View.VISIBLE);
		}
		
		// On builds that match none of these checks, the heading colour is set later by makeDark
		// or makeLight.
		if (App.isMaiFM()) {
			headingTextView.setTextColor(Color.BLACK);
			timeTextView.setTextColor(Color.BLACK);
			artistTextView.setTextColor(Color.DKGRAY);
			titleTextView.setTextColor(Color.DKGRAY);			
		} else if (App.isMoreFM() || App.isTheBreeze()) {
			headingTextView.setTextColor(getContext().getResources().getColor(R.color.highlight_color));
		}
	}
	
	private void styleView(AttributeSet attrs) {
		arrowid = R.drawable.arrow_light;
		
		// Reads the raw android:text value; a resource reference arrives as "@" followed by the
		// decimal resource id, which is parsed and resolved to its string. Literal text is
		// ignored, and the heading keeps the layout's text.
		String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		if (text != null && text.startsWith("@")) {
			int resid = Integer.parseInt(text.substring(1));
			text = getContext().getResources().getString(resid);
			
			headingTextView.setText(text);
		}
	}
	
	public void setTrack(Track track) {
		// Unregistering first stops a download for the old track from later replacing the new
		// track's art.
		if (this.track != null) {
			this.track.deleteObserver(this);
		}
		
		this.track = track;
		
		if (track != null) {
			artistTextView.setText(track.getArtist());
			titleTextView.setText(track.getTitle());
			timeTextView.setText(track.getPlayTime());
			
			Bitmap albumArt = track.getAlbumArt();
			albumArtImageView.setImageBitmap(albumArt);
			
			// The observer is added before the download starts, so a completion notice cannot
			// arrive before this view is listening.
			if (albumArt == null) {
				track.addObserver(this);
				track.downloadAlbumArt();
			}
			
			if (buyButton != null) {
				buyButton.setTrack(track);
			}
		} else {
			// Passing null clears every field and the buy button's track.
			artistTextView.setText(null);
			titleTextView.setText(null);
			timeTextView.setText(null);
			albumArtImageView.setImageBitmap(null);
			
			if (buyButton != null) {
				buyButton.setTrack(null);
			}			
		}
	}
	
	public Track getTrack() {
		return track;
	}
	
	public void setHeading(int resid) {
		headingTextView.setText(resid);
	}

	public void makeDark() {
		// On these builds the call does nothing, and the colours set in initView remain.
		if (!App.isMaiFM() && !App.isMoreFM() && !App.isTheBreeze()) {
			arrowid = R.drawable.arrow_dark;
			headingTextView.setTextColor(getResources().getColor(R.color.dark_color));		
		}
	}
	
	public void makeLight() {
		if (!App.isMaiFM() && !App.isMoreFM() && !App.isTheBreeze()) {
			arrowid = R.drawable.arrow_light;
			headingTextView.setTextColor(getResources().getColor(R.color.light_color));		
		}
	}
	
	/**
	 * Uses arrowid as it is at the time of the call; a later makeDark or makeLight does not change
	 * an arrow that is already shown.
	 */
	public void showArrow() {
		ImageView arrowImageView = (ImageView) findViewById(R.id.trackViewArrow);
		arrowImageView.setImageResource(arrowid);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
		params.setMargins(0, 0, Utility.dpToPx(10), 0);
		arrowImageView.setLayoutParams(params);
		
		// Hides the buy button whether or not the carrier flag made it visible.
		findViewById(R.id.buyButtonView).setVisibility(View.GONE);
	}

	public void update(Observable observable, Object data) {
		// Only a null argument counts as "art ready"; any other notification is ignored and the
		// observer stays registered. this.track is the observed track, because setTrack
		// unregisters from any earlier one.
		if (data == null) {
			albumArtImageView.setImageBitmap(track.getAlbumArt());
			track.deleteObserver(this);
		}
	}
}
