/*
 * Shows one NZ music feature in a fragment. The feature is fetched from ObjectPost by the long id
 * in the arguments and observed for the life of the fragment. initView wires the views, then
 * showFeature fills them. Buttons lead to playback, social links, a rating flow and archive
 * screens. Rating is asynchronous: rate() locks the controls and calls feature.rate, and the
 * feature's observer notification comes back through update, which either locks in the result or
 * restores the controls.
 */
package com.valralor.nzoa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.application.WebViewActivity;
import com.valralor.audio.AudioPlayerManager;
import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.radio.BuyButtonView;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.ShareButton;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;
import com.valralor.video.YouTubePreview;

import java.util.Observable;
import java.util.Observer;

public class NZMusicFeatureFragment extends BaseFragment implements Observer, RatingControl.RatingViewListener
{
	/**
	 * Argument keys: FEATURE_KEY holds the long id passed to ObjectPost.collect, and
	 * SHOW_ARCHIVE_KEY is a boolean that shows the archive button and, together with
	 * App.isMoreFM(), selects the alternate layout.
	 */
	public static final String FEATURE_KEY = "com.valralor.nzoa.Feature";
	public static final String SHOW_ARCHIVE_KEY = "com.valralor.nzoa.ShowArchive";

	private NZMusicFeature feature;
	private BuyButtonView buyButton;
	private ImageView featureImageView;
	private RatingControl ratingView;
	private Button rateButton;
	private TextView ratedText;
	private ProgressBar ratingProgressBar;
	private ShareButton shareButton;
	private boolean showArchive;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with its
        // arguments set. If collect returns null, feature stays null: showFeature then fills
        // nothing and the click handlers return early.
        Bundle b = getArguments();
        feature = (NZMusicFeature)ObjectPost.collect(b.getLong(FEATURE_KEY));
        // Registered here and removed in onDestroy rather than with the view, so the observation
        // spans every view the fragment creates.
        if (feature != null) { feature.addObserver(this); }
        showArchive = b.getBoolean(SHOW_ARCHIVE_KEY);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v;
		if (App.isMoreFM() && showArchive)
		{
			v = inflater.inflate(R.layout.fragment_nzmusic_feature_more, container, false);
		}
		else
		{		
			v = inflater.inflate(R.layout.fragment_nzmusic_feature, container, false);
		}
		// initView must run first, because showFeature uses the fields it assigns: the image view,
		// share button, rating controls and the optional buy button.
		initView(v);
		showFeature(v);
		return v;
    }
	
	@Override
    public void onDestroy()
	{
		super.onDestroy();
		if (feature != null) { feature.deleteObserver(this); }
	}
	
	private void initView(View v)
	{
		featureImageView = (ImageView)v.findViewById(R.id.featureImage);
		
		Button archiveButton = (Button)v.findViewById(R.id.archiveButton);
		if (showArchive)
		{
			archiveButton.setTypeface(TypefaceManager.title);
			archiveButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { archive(); }
			});
		}
		else { archiveButton.setVisibility(View.GONE); }
		
		rateButton = (Button)v.findViewById(R.id.rateButton);
		rateButton.setTypeface(TypefaceManager.title);
		rateButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { rate(); }
		});
		
		Button playButton = (Button)v.findViewById(R.id.playPauseButton);
		playButton.setTypeface(TypefaceManager.title);
		playButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { play(); }
		});
		
		Button facebookButton = (Button)v.findViewById(R.id.facebookButton);
		facebookButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { facebook(); }
		});
		TextView text = (TextView)v.findViewById(R.id.facebookButtonTitle);
		text.setTypeface(TypefaceManager.title);
		
		Button twitterButton = (Button)v.findViewById(R.id.twitterButton);
		twitterButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { twitter(); }
		});
		text = (TextView)v.findViewById(R.id.twitterButtonTitle);
		text.setTypeface(TypefaceManager.title);

		ratingView = (RatingControl)v.findViewById(R.id.ratingView);
		ratingView.setListener(this);

		ratedText = (TextView)v.findViewById(R.id.rated);
		ratedText.setTypeface(TypefaceManager.title);
		ratingProgressBar = (ProgressBar)v.findViewById(R.id.ratingProgressBar);
		
		shareButton = (ShareButton)v.findViewById(R.id.shareButton);
		
		// moreButton exists only in the alternate layout, so this check must match the one in
		// onCreateView.
		if (App.isMoreFM() && showArchive)
		{
			Button moreButton = (Button)v.findViewById(R.id.moreButton);
			moreButton.setTypeface(TypefaceManager.title);
			moreButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { more(); }
			});
		}
		
		// buyButton is assigned only under this flag; showFeature skips it while it is null.
		if (Utility.carrierIsVodafoneNZ)
		{
			buyButton = (BuyButtonView)v.findViewById(R.id.buyButtonView);
			v.findViewById(R.id.buyButtonFrame).setVisibility(View.VISIBLE);
			if (App.isMoreFM() && showArchive)
			{
				v.findViewById(R.id.buyButtonSpace).setVisibility(View.GONE);
			}
		}
	}
	
	public void showFeature(View v)
	{		
		if (feature != null)
		{
			Bitmap image = feature.getImage();
			featureImageView.setImageBitmap(image);
			// A missing image starts a download; update's null-data branch later reloads the image
			// from the feature.
			if (image == null) { feature.downloadImage(); }
			
			WebView webView = (WebView)v.findViewById(R.id.webView);
			webView.loadDataWithBaseURL(Config.getInstance().getBaseURL(), Utility.formatHTML(feature.getContent(), R.color.mid_grey), "text/html", "utf-8", null); 
			webView.setBackgroundColor(getResources().getColor(R.color.mid_grey));
			webView.setWebViewClient(new WebClient());

			TextView artist = (TextView)v.findViewById(R.id.nzMusicArtist);
			artist.setTypeface(TypefaceManager.bold);
			artist.setText(feature.getTrack().getArtist());
			
			TextView title = (TextView)v.findViewById(R.id.nzMusicTrackTitle);
			title.setTypeface(TypefaceManager.regular);
			title.setText(feature.getTrack().getTitle());
			
			TextView feature_title = (TextView)v.findViewById(R.id.nzMusicFeatureTitle);
			feature_title.setTypeface(TypefaceManager.title);
			feature_title.setText(feature.getTitle());
			
			TextView description = (TextView)v.findViewById(R.id.nzMusicFeatureDescription);
			description.setTypeface(TypefaceManager.itallic);
			description.setText(feature.getDescription());
			
			String facebookID = feature.getFacebookID();
			// Each social button frame is hidden when its id is null or empty, so its click
			// handler is reachable only with a non-empty value.
			if (facebookID == null || facebookID.equals("")) { v.findViewById(R.id.facebookButtonFrame).setVisibility(View.GONE); }

			String twitterUsername = feature.getTwitterUsername();
			if (twitterUsername == null || twitterUsername.equals("")) { v.findViewById(R.id.twitterButtonFrame).setVisibility(View.GONE); }
			
			YouTubePreview youTubePreview = (YouTubePreview)v.findViewById(R.id.nzMusicVideo);
			String videoURL = feature.getVideoURL();
			if (videoURL != null && !videoURL.equals(""))
			{
				youTubePreview.loadYouTubeVideoURL(videoURL);
			}
			else
			{
				youTubePreview.setVisibility(View.GONE);
			}
			
			// A nonzero stored rating means the feature was already rated, so the controls open
			// locked; 0 leaves them interactive.
			int rating = feature.getRating();
			if (rating != 0) { featureRated(rating); }
			
			if (buyButton != null)
			{
				buyButton.setTrack(feature.getTrack());
			}
			
			shareButton.setShareContent(feature.getTitle(), feature.getFeatureURL());
			
			// Text colours are overridden after the content is set, for this build only.
			if (App.isMaiFM())
			{
				artist.setTextColor(Color.BLACK);
				title.setTextColor(Color.DKGRAY);
				feature_title.setTextColor(Color.BLACK);
			}			
		}
	}
	
	/**
	 * Locks the rating UI on the given value: stars and button are disabled, the spinner is hidden
	 * and the rated label is shown. INVISIBLE keeps the button's space, so the layout does not
	 * shift.
	 */
	private void featureRated(int rating)
	{
		ratingView.setRating(rating);
		ratingView.setEnabled(false);
		rateButton.setEnabled(false);
		ratingProgressBar.setVisibility(View.GONE);
		ratedText.setVisibility(View.VISIBLE);
		rateButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Restores the controls after a failed rating. The button's title, cleared by rate(), is put
	 * back, and the button is re-enabled only if a star is selected (rating > 0).
	 */
	private void ratingFailed()
	{
		ratingProgressBar.setVisibility(View.GONE);
		rateButton.setEnabled(ratingView.getRating() > 0);
		rateButton.setText(R.string.nz_music_rate_button_title);
		Toast.makeText(getActivity(), R.string.nz_music_rating_error, Toast.LENGTH_SHORT).show();
	}
	
	private void rate()
	{
		if (feature == null) { return; }
		GATracker.trackEvent("rate_nzoa_track", feature.getTrack().toString(), (ratingView.getRating() + ""), -1);
		// Blanking the title and disabling the button while the spinner shows keeps the request
		// from being sent twice; the outcome arrives through update.
		rateButton.setText("");
		rateButton.setEnabled(false);
		ratingProgressBar.setVisibility(View.VISIBLE);
		feature.rate(ratingView.getRating());
	}
	
	private void play()
	{
		if (feature != null)
		{
			GATracker.trackEvent("play_nzoa_track", feature.getTrack().toString());
			AudioPlayerManager.getInstance().playOnDemand(feature);	
		}
	}
	
	private void facebook()
	{
		if (feature == null) { return; }
		GATracker.trackEvent("facebook_nzoa", feature.getTrack().toString());
		Utility.launchFacebook(getActivity(), feature.getFacebookID());
	}
	
	private void twitter()
	{
		if (feature == null) { return; }
		GATracker.trackEvent("twitter_nzoa", feature.getTrack().toString());
		Utility.launchTwitter(getActivity(), feature.getTwitterUsername());
	}
	
	private void archive()
	{
		// Both navigation methods cast the host to MainActivity. They differ only in the
		// back-stack tag and, in more(), the MORE_KEY argument.
		NZMusicArchiveFragment f = new NZMusicArchiveFragment();
		((MainActivity)getActivity()).pushFragment(f, null, "nzoa_archive");		
	}

	/**
	 * Called by RatingControl when a touch ends on a new value, so rating becomes possible only
	 * after the user has picked stars.
	 */
	public void ratingChanged(int rating) { rateButton.setEnabled(true); }
	
	public void update(Observable o, Object data) 
	{
		// Notifications are sorted by payload. Boolean true means the rating succeeded. Any other
		// non-null, non-Bitmap value, including Boolean false, means it failed. A Bitmap is
		// ignored, and null means the feature image changed. Example: after a 3-star rating
		// succeeds, featureRated reads the rating back from the feature rather than from the
		// stars.
		if (data != null)
		{
			if (data instanceof Boolean && (Boolean)data)
			{
				featureRated(feature.getRating());
				// A competition page opens only after a successful rating, and only if the feature
				// flags one.
				if (feature.isShowCompetition()) { showCompetition(); }
			}
			else if (!(data instanceof Bitmap))
			{
				ratingFailed();
			}
		}
		else
		{
			featureImageView.setImageBitmap(feature.getImage());
		}
	}
	
    private void showCompetition()
    {
    	if (feature != null)
    	{
    		String url = feature.getCompetitionURL();
    		// The isAdded and activity null checks keep a late notification from starting an
    		// activity once the fragment is detached; any exception from the launch is caught and
    		// dropped.
    		if (url != null && isAdded())
        	{	    		
	    		try
	    		{
	    			Activity a = getActivity();
	    			if (a != null)
	    			{
	    				Intent intent = new Intent(a, WebViewActivity.class);
	    	    		intent.putExtra(WebViewActivity.URL_KEY, url);
	    	    		intent.putExtra(WebViewActivity.TITLE_KEY, "WIN");
	    	    		a.startActivity(intent);
	    			}
	    		}
	    		catch (Exception e) { }	
        	}
    	}
    }
    
    private void more()
    {
		NZMusicArchiveFragment f = new NZMusicArchiveFragment();
		Bundle b = new Bundle();
		b.putBoolean(NZMusicArchiveFragment.MORE_KEY, true);
		f.setArguments(b);
		((MainActivity)getActivity()).pushFragment(f, null, "nzoa_more");
    }
}
