/*
 * Displays a show's heading, name, description and image in either a small or a large layout,
 * chosen when the view is inflated. setShow binds a Show, registers this view as its observer and
 * starts a download when the needed bitmap is missing. When the download finishes, update puts the
 * new bitmap into the image view. The layout choice, the App flavour checks and whether an image
 * view was found are all fixed at construction, and they decide which branches setShow and update
 * take.
 */
package com.valralor.radio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.library.R;
import com.valralor.utility.ShareButton;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

public class ShowView extends RelativeLayout implements Observer {
	
	private TextView headingTextView;
	private TextView nameTextView;
	private TextView descriptionTextView;
	private ImageView showImageView;
	/**
	 * True only when the view is inflated from XML with an android:text attribute; the
	 * one-argument constructor leaves it false.
	 */
	private boolean large;
	
	private Show show;
	
	public ShowView(Context context) {
		super(context);
		// Inflates the small layout directly, so views built in code are never large.
		LayoutInflater.from(context).inflate(R.layout.view_show, this, true);
		initView();
	}
	
	public ShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, attrs);
		initView();
	}
	
	public ShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, attrs);
		initView();
	}
	
	public TextView getDescriptionTextView() {
		return this.descriptionTextView;
	}
	
	// a "text" attribute in the layout XML selects the large layout
	private void inflate(Context context, AttributeSet attrs) {
		// Only the attribute's presence matters: any value, even an empty one, selects the large
		// layout.
		String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		large = text != null;
		if (large) {
			LayoutInflater.from(context).inflate(R.layout.view_show_large, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.view_show, this, true);
		}
	}
	
	private void initView() {
		headingTextView = (TextView) findViewById(R.id.heading);
		nameTextView = (TextView) findViewById(R.id.name);
		descriptionTextView = (TextView) findViewById(R.id.description);
		
		// When this lookup is skipped, showImageView stays null, which is why every later use is
		// null-checked.
		if (large || !App.isRadioLive()) showImageView = (ImageView) findViewById(R.id.image);
		
		headingTextView.setTypeface(TypefaceManager.title);
		if (App.isRadioLive()) {
			nameTextView.setTypeface(TypefaceManager.bitterBold);
		} else {
			nameTextView.setTypeface(TypefaceManager.bold);
		}
		
		if (large) {
			descriptionTextView.setTypeface(TypefaceManager.bold);
			// help show sharing
			ShareButton shareButton = (ShareButton)findViewById(R.id.shareButtonShow);
			// Skipped if the layout has no view with this id.
			if (shareButton != null) shareButton.setShareContent(Config.getInstance().getAppSharingTitle(), Config.getInstance().getAppSharingLink());
		} else {
			descriptionTextView.setTypeface(TypefaceManager.regular);
		}
		if (App.isMaiFM()) {
			headingTextView.setTextColor(Color.BLACK);
			nameTextView.setTextColor(Color.DKGRAY);
			descriptionTextView.setTextColor(Color.DKGRAY);
		} else if (App.isMoreFM() || App.isTheBreeze()) {
			headingTextView.setTextColor(getContext().getResources().getColor(R.color.highlight_color));
		}
	}
	
	public void setShow(Show show) {
		setShow(show, true);
	}
	
	public void setShow(Show show, boolean displayThumbnail) {
		if (this.show != null) {
			// Shows with the same name count as equal. Passing a different Show object with the
			// same name keeps the old one bound and leaves the display unchanged.
			if (this.show.equals(show)) {
				return;
			} else {
				// Unregisters from the previous show so its later downloads no longer redraw this
				// view.
				this.show.deleteObserver(this);
			}
		}
		this.show = show;
		if (show != null) {
			this.show.addObserver(this);
			
			nameTextView.setText(show.getName());
			descriptionTextView.setText(show.getDescription());
			
			if (!large) {
				// Index -1, the Show default, makes the small row unclickable and hides its arrow.
				if (show.getIndex() == -1) {
					setClickable(false);
					hideArrow();
				} else {
					setClickable(true);
					showArrow();
				}
			}
			
			if (displayThumbnail) {
				if (large) {
					Bitmap image = show.getImage();
					if (showImageView != null) showImageView.setImageBitmap(image);
					// A missing bitmap starts a download, and the image stays empty until update
					// receives the result.
					if (image == null) {
						show.downloadImage();
					}
				} else {
					Bitmap thumbnail = show.getThumbnail();
					if (showImageView != null) showImageView.setImageBitmap(thumbnail);
					if (thumbnail == null) {
						// Observable ignores an observer that is already registered, so repeating
						// the call above adds nothing.
						show.addObserver(this);
						show.downloadThumbnail();
					}
				}
			} else {
				if (showImageView != null) {
					// Replaces the params with a 0 by 0 size, which collapses the image; later
					// calls do not reset these params.
					showImageView.setLayoutParams(new RelativeLayout.LayoutParams(0,0)); // change image size to 0
				}
			}
		} else {
			nameTextView.setText(null);
			descriptionTextView.setText(null);
			if (showImageView != null) showImageView.setImageBitmap(null);
			setClickable(false);
			hideArrow();
		}
	}
	
	public Show getShow() {
		return show;
	}
		
	public void showArrow() {
		ImageView arrowImageView = (ImageView) findViewById(R.id.arrow);
		if (arrowImageView != null) {
			arrowImageView.setImageResource(R.drawable.arrow_light);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
			// Adds a 10 dp right margin, which hideArrow sets back to zero.
			params.setMargins(0, 0, Utility.dpToPx(10.0F), 0);
			arrowImageView.setLayoutParams(params);
		}
	}
	
	public void hideArrow() {
		ImageView arrowImageView = (ImageView) findViewById(R.id.arrow);
		if (arrowImageView != null) {
			arrowImageView.setImageBitmap(null);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			arrowImageView.setLayoutParams(params);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// dispatch downloaded image by various of show states
		if (showImageView != null) if (large) {
			// Reads from the bound show, not the observable argument. Because setShow unregisters
			// the old show, only the current show's downloads reach this method.
			showImageView.setImageBitmap(show.getImage());
		} else {
			showImageView.setImageBitmap(show.getThumbnail());
		}
	}
}
