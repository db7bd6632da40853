/*
 * Builds the extras menu screen. onCreate sets the analytics sections, and initView shows, hides
 * and wires buttons according to App station checks. Each button calls a public static helper that
 * either pushes a new fragment onto MainActivity with a title and tag, or starts an activity
 * through MainActivity's tagged startActivity; the helpers that cast therefore need the host to be
 * a MainActivity. The bottom of the screen shows the version string and loads HTML from string
 * resources into WebViews through formatHTML, which wraps it in a page whose stylesheet points at
 * a font file in the app's files directory.
 */
package com.valralor.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.valralor.alarm.AlarmActivity;
import com.valralor.base.BaseFragment;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.PicsAndVidsListFragment;
import com.valralor.eventlight.EventLightActivity;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;
import com.valralor.weather.WeatherFragment;

public class ExtrasFragment extends BaseFragment
{
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		sect1 = "extras";
		sect2 = "";
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_extras, container, false);

		initView(v);

		return v;
	}

	//-------------------------------------------------------------------------

	private void initView(View v)
	{
		// Radio Live loses the alarm button and gains a Win button, which opens the Win feed with
		// stackFragment false.
		if (App.isRadioLive())
		{
			v.findViewById(R.id.alarmButton).setVisibility(View.GONE);

			Button winButton = (Button)v.findViewById(R.id.winButton);
			winButton.setVisibility(View.VISIBLE);
			winButton.setTypeface(TypefaceManager.title);
			winButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					showPicsAndVidsListFragment(getActivity(), PicsAndVidsListFragment.FEED_WIN, false);
				}
			});

		}

		// For isMoreFM or isTheSound the events button gets no listener, so tapping it does
		// nothing.
		if (!App.isMoreFM() && !App.isTheSound())
		{
			Button eventsButton = (Button)v.findViewById(R.id.eventsButton);
			eventsButton.setTypeface(TypefaceManager.title);
			eventsButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					events(getActivity());
				}
			});
		}
		
		// This branch also sets the events title typeface, so stations outside it keep the
		// layout's default font on that title.
		if (App.isMaiFM()|| App.isGeorgeFM() || App.isTheSound() || App.isTheBreeze() ) 
		{
			
			Button eventLightButton = (Button)v.findViewById(R.id.eventLightButton);
			eventLightButton.setTypeface(TypefaceManager.title);
			eventLightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					eventLight();
				}
			});
			
			((TextView)v.findViewById(R.id.eventsButtonTitle)).setTypeface(TypefaceManager.title);
			((TextView)v.findViewById(R.id.eventLightButtonTitle)).setTypeface(TypefaceManager.title);
		}

		Button weatherButton = (Button)v.findViewById(R.id.weatherButton);
		weatherButton.setTypeface(TypefaceManager.title);
		weatherButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				weather(getActivity());
			}
		});
		
		// Wired for every station, including Radio Live, where the button was hidden above.
		Button alarmButton = (Button)v.findViewById(R.id.alarmButton);
		alarmButton.setTypeface(TypefaceManager.title);
		alarmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				alarm(getActivity());
			}
		});

		Button rateButton = (Button)v.findViewById(R.id.rateButton);
		rateButton.setTypeface(TypefaceManager.title);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				rate(getActivity());
			}
		});
		
		Button settingsButton = (Button)v.findViewById(R.id.settingsButton);
		settingsButton.setTypeface(TypefaceManager.title);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				settings(getActivity());
			}
		});

		TextView versionText = (TextView)v.findViewById(R.id.versionText);
		// The label is the version_prefix resource, a space, then Utility.appVersion().
		versionText.setText(getResources().getString(R.string.version_prefix)+" "+Utility.appVersion());
		versionText.setTypeface(TypefaceManager.bold);
		
		((TextView)v.findViewById(R.id.copyrightText)).setTypeface(TypefaceManager.regular);

		WebView termsWebView = (WebView)v.findViewById(R.id.termsWebView);
		termsWebView.loadDataWithBaseURL(null, formatHTML(getResources().getString(R.string.terms_text)), "text/html", "utf-8", null);
		termsWebView.setWebViewClient(new WebClient());
		termsWebView.setFocusable(false);
		
		if (App.isGeorgeFM()  || App.isTheSound() || App.isTheBreeze())
		{
			((TextView)v.findViewById(R.id.copyrightText)).setText("Copyright \ufffd 2013 Example Radio. All Rights Reserved");						
		}
		else
		{
			WebView nzoaWebView = (WebView)v.findViewById(R.id.nzoaWebView);
			nzoaWebView.loadDataWithBaseURL(null, formatHTML(getResources().getString(R.string.nzoa_text)), "text/html", "utf-8", null);
			nzoaWebView.setWebViewClient(new WebClient());
			nzoaWebView.setFocusable(false);
		}
	}

	//-------------------------------------------------------------------------
	// Pics and Videos
	//-------------------------------------------------------------------------

	public static void showPicsAndVidsListFragment(FragmentActivity fragmentActivity, int feedToLoad, boolean stackFragment)
	{
		// The list fragment is created by class name, and the feed id travels in its arguments
		// under BUNDLE_TAG_FEEDS_TO_DOWNLOAD.
		Fragment fragment = Fragment.instantiate(fragmentActivity, PicsAndVidsListFragment.class.getName());
		Bundle args = new Bundle();
		args.putInt(PicsAndVidsListFragment.BUNDLE_TAG_FEEDS_TO_DOWNLOAD, feedToLoad);
		fragment.setArguments(args);

		MainActivity ma;
		// Only FEED_WIN selects the Win feed. Any other value falls through to the video/audio title
		// and tag.
		switch (feedToLoad)
		{
			case PicsAndVidsListFragment.FEED_WIN:
					ma = (MainActivity)fragmentActivity;
					// stackFragment is passed straight to pushFragment as its last argument.
					ma.pushFragment(fragment, "WIN", "win", stackFragment);
				break;

			default:
					ma = (MainActivity)fragmentActivity;
					ma.pushFragment(fragment, "VIDEO/AUDIO", "audio_video", stackFragment);
				break;
		}
	}
	
	//-------------------------------------------------------------------------
	// Events
	//-------------------------------------------------------------------------
	
	public static void events(FragmentActivity fragmentActivity, boolean addToBackStack)
	{
		// The feed fragment gets its arguments from eventsExtras and is flagged as an events feed
		// before it is pushed.
		ContentFeedFragment fragment = new ContentFeedFragment();
		fragment.setArguments(ExtrasFragment.eventsExtras());
		fragment.setIsEvents(true);

		// isMagic changes only the title and tag; the fragment and its arguments are the same in
		// both branches.
		if (App.isMagic())
		{
			MainActivity ma = (MainActivity)fragmentActivity;
			ma.pushFragment(fragment, "WHAT'S ON", "whats_on", addToBackStack);			
		}
		else
		{			
			MainActivity ma = (MainActivity)fragmentActivity;
			ma.pushFragment(fragment, "EVENTS", "events", addToBackStack);
		}
	}
	
	public static void events(FragmentActivity fragmentActivity)
	{
		// The one-argument form, used by the button, always adds to the back stack.
		events(fragmentActivity, true);
	}

	private void eventLight()
	{
		// The check also lists isMoreFM, but initView wires the button only for the other four
		// stations.
		if (App.isMaiFM() || App.isMoreFM()|| App.isGeorgeFM()  || App.isTheSound() || App.isTheBreeze())
		{
			Intent intent = new Intent(getActivity(), EventLightActivity.class);
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.startActivity(intent, "event_light");			
		}
	}

	//-------------------------------------------------------------------------
	// Weather
	//-------------------------------------------------------------------------

	public static void weather(FragmentActivity fragmentActivity, boolean addToBackStack)
	{
		// Each call pushes a new WeatherFragment instance.
		WeatherFragment fragment = new WeatherFragment();
		
		MainActivity ma = (MainActivity)fragmentActivity;
		ma.pushFragment(fragment, "WEATHER", "weather", addToBackStack);
	}

	public static void weather(FragmentActivity fragmentActivity)
	{
		weather(fragmentActivity, true);
	}
	
	//-------------------------------------------------------------------------
	// Alarm
	//-------------------------------------------------------------------------

	public static void alarm(FragmentActivity fragmentActivity)
	{
		Intent intent = new Intent(fragmentActivity, AlarmActivity.class);
		
		MainActivity ma = (MainActivity)fragmentActivity;
		// Started through MainActivity's tagged startActivity with "alarm".
		ma.startActivity(intent, "alarm");
	}
	
	//-------------------------------------------------------------------------
	// Rate
	//-------------------------------------------------------------------------
	
	public static void rate(FragmentActivity fragmentActivity)
	{
		// Open link in google play
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The store link comes from Config; without a try block, any exception from startActivity
		// reaches the click handler.
		i.setData(Uri.parse(Config.getInstance().getGooglePlayLink()));
		fragmentActivity.startActivity(i);
	}
	
	//-------------------------------------------------------------------------
	// Settings
	//-------------------------------------------------------------------------

	public static void settings(FragmentActivity fragmentActivity, boolean addToBackStack)
	{
		SettingsFragment fragment = new SettingsFragment();
		
		MainActivity ma = (MainActivity)fragmentActivity;
		// The title comes from a string resource, while the other pushes here use fixed text.
		ma.pushFragment(fragment, fragmentActivity.getResources().getString(R.string.settings_title), "settings", addToBackStack);
	}

	public static void settings(FragmentActivity fragmentActivity)
	{
		settings(fragmentActivity, true);
	}
	
	//-------------------------------------------------------------------------
	// Events Extras
	//-------------------------------------------------------------------------
	
	private static Bundle eventsExtras()
	{
		// Add extras
		Bundle args = new Bundle();
		// The header id -1 and content feed id 0 are passed as they are; the URL is the events
		// address from Config.
		args.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
		args.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0L);
		args.putString(ContentFeedFragment.URL_KEY, Config.getInstance().getEvents());
		// Banner position 4 and the dark UI flag go to the feed unchanged; the section keys pair
		// "extras" with "events".
		args.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
		args.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);
		args.putString(ContentFeedFragment.SECT_1_KEY, "extras");
		args.putString(ContentFeedFragment.SECT_2_KEY, "events");
		
		return args;
	}

	//-------------------------------------------------------------------------
	// Formatting
	//-------------------------------------------------------------------------
	
	private String formatHTML(String html)
	{
		// The font is expected as HelveticaNeueMR.ttf directly inside getFilesDir.
		String storagePath = App.getContext().getFilesDir().getAbsolutePath();
        String head = "<head><style>@font-face {font-family: 'HelveticaNeue';"+
        		      "src: url('file://"+storagePath+"/HelveticaNeueMR.ttf');}"+
        			  "body {font-family:'HelveticaNeue'; font-size:12px; margin:0px; color:#000000;}"+
        		      "a:visited{color:blue;}</style></head>";
        // The resource text is inserted into the body as it is, so it can carry its own markup,
        // such as links styled by the a:visited rule.
        return "<html>"+head+"<body>"+html+"</body></html>";
	}
}
