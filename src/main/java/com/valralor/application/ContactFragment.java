/*
 * Builds the contact screen and the contact actions behind its buttons. onCreate sets the
 * analytics sections and, from the App station checks, decides whether the shout-out extras apply.
 * onCreateView inflates the layout and hands it to initView, which styles each button and wires it
 * to a public static action. The static actions take the hosting FragmentActivity, so other
 * screens can call them too; most log a GATracker event and then build an Intent from Config
 * values. The shoutOut field is the only state the lifecycle methods share, so onCreate must run
 * before the view is built.
 */
package com.valralor.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.base.BaseFragment;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.regions.RegionConfig;
import com.valralor.shoutout.ShoutOutActivity;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

public class ContactFragment extends BaseFragment
{
	/**
	 * Set once in onCreate; when true, the shout-out button is shown and wired, and the Facebook
	 * and Twitter titles are overwritten with LIKE and FOLLOW.
	 */
	private boolean shoutOut = false;
	/**
	 * Taken from the inflated layout in initView; only setSections is called on it here.
	 */
	private BannerAd bannerAd;

	//-------------------------------------------------------------------------

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// sect1 and sect2 are inherited from BaseFragment; "contact" with an empty second level is
		// the same pair later given to the banner ad.
		sect1 = "contact";
		sect2 = "";

		// Four station checks turn the shout-out extras on; every other station leaves the flag
		// false.
		if (App.isTheEdge() || App.isTheRock() || App.isMaiFM() || App.isTheSound())
			shoutOut = true;
	}

	//-------------------------------------------------------------------------

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_contact, container, false);

		// The button is made visible here but wired later in initView under the same flag, so both
		// checks must stay in step.
		if (shoutOut)
			v.findViewById(R.id.shoutOutButton).setVisibility(View.VISIBLE);

		initView(v);

		return v;
	}

	//-------------------------------------------------------------------------

	private void initView(View v)
	{
		// Radio Live
		if (App.isRadioLive())
		{
			// Hide buttons not used by Radio Live
			v.findViewById(R.id.messageButton).setVisibility(View.GONE);
			v.findViewById(R.id.facebookButtonFrame).setVisibility(View.GONE);
			v.findViewById(R.id.twitterButtonFrame).setVisibility(View.GONE);
			v.findViewById(R.id.findButton).setVisibility(View.GONE);

			// The second call button dials a number taken straight from string resources, not from
			// Config.
			Button callButtonTwo = (Button)v.findViewById(R.id.callButtonTwo);
			callButtonTwo.setVisibility(View.VISIBLE);
			callButtonTwo.setTypeface(TypefaceManager.title);
			callButtonTwo.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					Utility.callPhone(getActivity(), App.getContext().getString(R.string.contact_phone_two));
				}
			});

			Button emailNewsroomButton = (Button)v.findViewById(R.id.emailNewsroomButton);
			emailNewsroomButton.setVisibility(View.VISIBLE);
			emailNewsroomButton.setTypeface(TypefaceManager.title);
			emailNewsroomButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					// The newsroom address is the only recipient; subject and body are passed
					// empty and the third argument as null.
					String[] emailsTo = { App.getContext().getString(R.string.contact_email_to) };
					Utility.openExternalEmailProgram(getActivity(), "", "", null, emailsTo);
				}
			});

			Button contactMakeAComplaingButton = (Button)v.findViewById(R.id.makeAComplaintButton);
			contactMakeAComplaingButton.setVisibility(View.VISIBLE);
			contactMakeAComplaingButton.setTypeface(TypefaceManager.title);
			contactMakeAComplaingButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					// The complaint and other-contacts buttons differ only in the string resource
					// passed to WebViewActivity under URL_KEY.
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra(WebViewActivity.URL_KEY, App.getContext().getString(R.string.contact_make_a_complaint_url));
					getActivity().startActivity(intent);
				}
			});

			Button otherRadioLiveContacts = (Button)v.findViewById(R.id.otherRadioLiveContacts);
			otherRadioLiveContacts.setVisibility(View.VISIBLE);
			otherRadioLiveContacts.setTypeface(TypefaceManager.title);
			otherRadioLiveContacts.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra(WebViewActivity.URL_KEY, App.getContext().getString(R.string.contact_other_radio_live_contacts_url));
					getActivity().startActivity(intent);
				}
			});			
		}

		
		// Message
		Button messageButton = (Button)v.findViewById(R.id.messageButton);
		// For Radio Live the message, Facebook, Twitter and find buttons were hidden above but are
		// still looked up and wired here, so the layout must keep all of them.
		messageButton.setTypeface(TypefaceManager.title);
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				message(getActivity());
			}
		});

		// Call/Email
		Button callButton = (Button)v.findViewById(R.id.callButton);
		callButton.setTypeface(TypefaceManager.title);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				call(getActivity());
			}
		});

		// Facebook
		Button facebookButton = (Button)v.findViewById(R.id.facebookButton);
		((TextView)v.findViewById(R.id.facebookButtonTitle)).setTypeface(TypefaceManager.title);
		// With shoutOut the title becomes fixed text; otherwise the layout's own text stays.
		if (shoutOut)
			((TextView)v.findViewById(R.id.facebookButtonTitle)).setText("LIKE");

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				facebook(getActivity());
			}
		});

		// Twitter
		Button twitterButton = (Button)v.findViewById(R.id.twitterButton);
		((TextView)v.findViewById(R.id.twitterButtonTitle)).setTypeface(TypefaceManager.title);
		if (shoutOut)
			((TextView)v.findViewById(R.id.twitterButtonTitle)).setText("FOLLOW");

		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				twitter(getActivity());
			}
		});

		// Find
		Button findButton = (Button)v.findViewById(R.id.findButton);
		findButton.setTypeface(TypefaceManager.title);
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				find(getActivity());
			}
		});

		// ShoutOut
		if (shoutOut)
		{
			Button shoutOutButton = (Button)v.findViewById(R.id.shoutOutButton);
			shoutOutButton.setText(getString(R.string.shoutout_title));
			shoutOutButton.setTypeface(TypefaceManager.title);
			shoutOutButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					shoutOut(getActivity());
				}
			});
		}

		// Ad
		bannerAd = (BannerAd)v.findViewById(R.id.bannerAd);
		// Uses the same section pair that onCreate sets for analytics.
		bannerAd.setSections("contact", "");

		// More
		if (App.isMoreFM())
		{
			// Only isMoreFM shows the Instagram frame; its profile address is fixed in code, and
			// unlike the static actions this startActivity call is not inside a try block.
			v.findViewById(R.id.instagramButtonFrame).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.instagramButtonTitle)).setTypeface(TypefaceManager.title);

			v.findViewById(R.id.instagramButton).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://instagram.com/exampleradio/"));
					startActivity(intent);
				}
			});
		}
	}

	//-------------------------------------------------------------------------
	// Message
	//-------------------------------------------------------------------------
	
	public static void message(FragmentActivity fragmentActivity)
	{
		// The event is logged before the intent is built, so it is counted even when nothing
		// handles the intent.
		GATracker.trackEvent("contact_message");
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The sms: URI carries the value from getContactMessage; the empty catch below means
			// any failure leaves the tap with no visible effect.
			intent.setData(Uri.parse("sms:"+Config.getInstance().getContactMessage()));
			
			// Only these two stations pre-fill the body, and the unchecked cast requires Config to
			// be a RegionConfig for them.
			if (App.isMoreFM() || App.isTheBreeze())
				intent.putExtra("sms_body", ((RegionConfig)Config.getInstance()).getContactMessagePrefix());
			
			fragmentActivity.startActivity(intent);
		}
		catch (Exception e)	{}
	}

	//-------------------------------------------------------------------------
	// Call/Email
	//-------------------------------------------------------------------------
	
	public static void call(FragmentActivity fragmentActivity)
	{
		// For isTheSound the getContactPhone value is used as an email recipient, and the event
		// name becomes contact_email.
		if (App.isTheSound())
		{
			GATracker.trackEvent("contact_email");

			try
			{
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { Config.getInstance().getContactPhone() });
				// The message/rfc822 type narrows the chooser to apps that handle email.
				i.setType("message/rfc822");
				fragmentActivity.startActivity(i);
			}
			catch (Exception e)	{}			
		}
		else
		{
			GATracker.trackEvent("contact_telephone");

			try
			{
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"+Config.getInstance().getContactPhone()));
				fragmentActivity.startActivity(callIntent);
			}
			catch (Exception e) {}
		}
	}
	
	//-------------------------------------------------------------------------
	// Facebook
	//-------------------------------------------------------------------------
	
	public static void facebook(FragmentActivity fragmentActivity)
	{
		GATracker.trackEvent("contact_facebook");
		// Opening the page is left entirely to Utility.launchFacebook with the configured value.
		Utility.launchFacebook(fragmentActivity, Config.getInstance().getContactFacebook());
	}
	
	//-------------------------------------------------------------------------
	// Twitter
	//-------------------------------------------------------------------------
	
	public static void twitter(FragmentActivity fragmentActivity)
	{
		GATracker.trackEvent("contact_twitter");
		Utility.launchTwitter(fragmentActivity, Config.getInstance().getContactTwitter());
	}
	
	//-------------------------------------------------------------------------
	// Find
	//-------------------------------------------------------------------------
	
	public static void find(FragmentActivity fragmentActivity)
	{
		GATracker.trackEvent("contact_location");

		String mapLocation;

		// TheEdge
		if (App.isTheEdge())
			mapLocation = "http://m.station-a.example/station-a-frequencies.aspx";
		// TheRock
		else if (App.isTheRock())
			mapLocation = "http://m.station-b.example/station-b-frequencies.aspx";
		// TheSound
		else if (App.isTheSound())
			mapLocation = "http://m.station-c.example/station-c-frequencies.aspx";
		else
		{
			// Spaces in the place name become '+', so a name "Main Street" with coordinates
			// "-36.8,174.7" gives a query ending q=Main+Street@-36.8,174.7; no other characters
			// are changed.
			String location = Config.getInstance().getContactLocationName().replace(' ', '+');
			String coords   = Config.getInstance().getContactLocation();
			mapLocation = "http://maps.google.com/maps?q="+location+"@"+coords;
		}

		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mapLocation));
			fragmentActivity.startActivity(i);
		}
		catch (Exception e)	{}		
	}
	
	//-------------------------------------------------------------------------
	// ShoutOut
	//-------------------------------------------------------------------------
	
	public static void shoutOut(FragmentActivity fragmentActivity)
	{
		// The cast assumes the host is a MainActivity; the null check only catches a null
		// argument, since casting null succeeds.
		MainActivity mainActivity = (MainActivity)fragmentActivity;
		if (mainActivity!=null)
		{
			Intent intent = new Intent(mainActivity, ShoutOutActivity.class);
			// Goes through MainActivity's two-argument startActivity with the "shoutout" tag.
			mainActivity.startActivity(intent, "shoutout");
		}
	}
}
