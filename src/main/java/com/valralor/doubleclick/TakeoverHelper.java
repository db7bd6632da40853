/*
 * Decides whether a screen, named by a section and subsection pair, may show a full-screen
 * takeover ad, and if so asks an ad server over the network and shows the ad when the reply calls
 * for it. trigger checks the pair against the fixed triggers table, builds the request URL and
 * runs TriggerTask in the background, whose onPostExecute calls showTakeover on the UI thread. One
 * lazily made instance holds the activity and container from setActivity and the sections of the
 * latest request, so setActivity has to run before a reply arrives.
 */
package com.valralor.doubleclick;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.library.R;
import com.valralor.network.Network;
import com.valralor.regions.Region;
import com.valralor.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class TakeoverHelper
{
	private static TakeoverHelper instance = null;

	private Activity activity;
	private FrameLayout container;
	private String sect1 = "";
	private String sect2 = "";

	/**
	 * Built once when the class loads, so App and Config must already answer by then; each
	 * key=value pair ends in ';' so startTriggerTask can append more pairs.
	 */
	private static final String trigger_url =
			 "http://ad.nz.doubleclick.net/"
			+((App.isRadioLive() || App.isMagic()) ? "N4100/" : "")
			+"adj/mobileapp." + Config.getInstance().getDoubleClickSite() + ";"
			+"sz=1x2;"
			+"os=android;"
			+"osversion=" + Build.VERSION.RELEASE + ";"
			+"appversion=" + Utility.appVersion() + ";";

	private TakeoverHelper()
	{}

	/**
	 * Linear scan of the table; e.g. ("news", "article") fires, while ("news", "photos_feed") and
	 * ("news", null) do not.
	 */
	public static boolean shouldFire(String sect1, String sect2)
	{
		boolean fire = false;
		for(int i = 0; i < triggers.size(); i++)
			if(triggers.get(i).shouldFire(sect1, sect2))
			{
				fire = true;
				break;
			}
		return fire;
	}

	/**
	 * Each call replaces the activity, and the container is looked up in that activity's current
	 * layout.
	 */
	public static void setActivity(Activity activity)
	{
		if(instance == null)
			instance = new TakeoverHelper();
		instance.activity = activity;
		instance.container = (FrameLayout) activity.findViewById(R.id.takeovercontainer);
	}

	public static void trigger(String sect1, String sect2)
	{
		if(shouldFire(sect1, sect2))
		{
			if(instance == null)
				instance = new TakeoverHelper();
			instance.startTriggerTask(sect1, sect2);
		}
	}

	/**
	 * Storing the sections lets showTakeover pass them to the ad later; a second trigger before
	 * the first reply overwrites them.
	 */
	private void startTriggerTask(String sect1, String sect2)
	{
		this.sect1 = sect1;
		this.sect2 = sect2;
		// For ("music", "article") this appends "sect1=music;sect2=article;", then a region pair
		// for some app flavours, then "ord=<value>?".
		String url = trigger_url +
					 "sect1=" + sect1 + ";" +
					 "sect2=" + sect2 + ";" +
					 ((App.isMoreFM() || App.isTheBreeze() || App.isMagic()) ? ("region=" + Region.get() + ";") : "") +
					 "ord=" + Utility.ord() + "?";
		Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new TriggerTask(), url);
	}

	private void showTakeover()
	{
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		TakeoverAd w = new TakeoverAd(activity);
		container.addView(w);
		w.showTakeover(sect1, sect2);
	}

	private static class Trigger
	{
		private String sect1;
		private String sect2;

		public Trigger(String sect1, String sect2)
		{
			this.sect1 = sect1;
			this.sect2 = sect2;
		}

		/**
		 * Both stored values must be non-null and equal; "" stands for a section with no
		 * subsection.
		 */
		boolean shouldFire(String sect1, String sect2)
		{
			return		this.sect1 != null
					&&	this.sect1.equals(sect1)
					&&	this.sect2 != null
					&&	this.sect2.equals(sect2)
					;
		}
	}

	private class TriggerTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean result = Boolean.FALSE;
			// Any exception in the download or in the check below means no takeover.
			try
			{
				String response = Network.stringWithContentsOfURL(params[0]);
				// The match is case-insensitive and may sit anywhere in the reply, so
				// "ShowTakeover" inside a larger script also fires.
				if(response.toLowerCase().contains("showtakeover"))
					result = Boolean.TRUE;
			}
			catch(Exception ignore)
			{
				result = Boolean.FALSE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// onPostExecute runs on the UI thread, where showTakeover may change views.
			if(result)
				showTakeover();
		}
	}

	/**
	 * Filled once by the static block below and not changed afterwards; shouldFire compares each
	 * entry's pair exactly.
	 */
	private static List<Trigger> triggers = new ArrayList<Trigger>(19);
	static
	{
		triggers.add(new Trigger("home", ""));
		triggers.add(new Trigger("home", "article"));

		triggers.add(new Trigger("music", ""));
		triggers.add(new Trigger("music", "article"));

		triggers.add(new Trigger("scandal", ""));
		triggers.add(new Trigger("scandal", "article"));

		triggers.add(new Trigger("news", ""));
		triggers.add(new Trigger("news", "article"));

		triggers.add(new Trigger("artists", ""));
		triggers.add(new Trigger("artists", "article"));

		triggers.add(new Trigger("gallery", ""));
		triggers.add(new Trigger("gallery", "photos_feed"));
		triggers.add(new Trigger("gallery", "videos_feed"));

		triggers.add(new Trigger("shows", ""));
		triggers.add(new Trigger("shows", "show_info"));
		triggers.add(new Trigger("shows", "article"));
		triggers.add(new Trigger("shows", "podcast_feed"));

		triggers.add(new Trigger("win", ""));
		triggers.add(new Trigger("contact", ""));
		triggers.add(new Trigger("extras", "events"));
		triggers.add(new Trigger("extras", "weather"));
	}
}
