/*
 * Shows the page of the show currently selected in ShowList, inflating a radio-live layout or a
 * standard one according to App.isRadioLive and then revealing Twitter, Facebook, podcast, chart,
 * poll and on-demand controls only when the show supplies the matching data. onCreate captures the
 * selected ShowInfo and puts its image and name in the navigation bar, and onDestroy clears that
 * title again. The setup methods look up views by id in whichever layout onCreateView inflated, so
 * their own live or non-live tests have to agree with the one made there. Button clicks build
 * argument Bundles and push chart, podcast, content feed or web fragments through MainActivity.
 */
package com.valralor.shows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.base.BaseFragment;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.ContentItem;
import com.valralor.content.WebFragment;
import com.valralor.library.R;
import com.valralor.musiccharts.MusicChartFragment;
import com.valralor.navigation.NavStateManager;
import com.valralor.podcasts.PodcastFeedFragment;
import com.valralor.twitter.TweetGallery;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

public class ShowFragment extends BaseFragment
{
	/**
	 * Read once in onCreate and never re-read, so the page keeps showing the show that was
	 * selected when the fragment was created; null leaves every optional control in its layout
	 * default.
	 */
	private ShowInfo showInfo = null;
    private TweetGallery tweetGallery = null;

    // LIFE CYCLE

	@Override public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Reading the selection before the view exists lets onCreateView use it; without a
		// selected show the navigation bar keeps its previous title.
		showInfo = ShowList.getInstance().getSelected();
        if (showInfo != null)
            NavStateManager.getInstance().setNavigationBarShowTitle(showInfo.getImage(),showInfo.getName());
		}

	@Override public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState)
		{
		final View rootView;

		// The radio-live layout holds the Twitter, Facebook, poll and on-demand views, while the
		// standard one holds the Facebook button frame, chart button and spacer margins, so this
		// choice decides which ids the setup methods can find.
		if ( App.isRadioLive() )
			{
			rootView = inflater.inflate(R.layout.fragment_show_radio_live ,container ,false);
			}
		else
			{
			rootView = inflater.inflate(R.layout.fragment_show ,container ,false);
			}

		final TextView contentFeedTitle = (TextView)rootView.findViewById(R.id.contentFeedTitle);
		contentFeedTitle.setTypeface(TypefaceManager.title);

		// Facebook setup runs after Twitter setup because it reads tweetGallery to decide whether
		// to show a spacer gap.
		if (showInfo != null)
            {
            setupTwitter(rootView);
            setupFacebook(rootView);
            setupPodcasts(rootView);
            setupChart(rootView);
            setupPoll(rootView);
            setupOnDemand(rootView);
            }

		return rootView;
		}

    @Override public void onDestroy ()
        {
        super.onDestroy();

        // Pairs with the title set in onCreate so the show's name does not linger in the bar after
        // leaving the page.
        NavStateManager.getInstance().clearNavigationBarShowTitle();
        }

	// PRIVATE

	private void setupTwitter(View rootView)
		{
        // The final local is captured by the click listener, so a click opens the username read at
        // setup time.
        final String userName = showInfo.getTwitterUsername();

		if ( App.isRadioLive() )
			{
			final View layoutTwitterRadioLive = rootView.findViewById(R.id.layoutTwitterRadioLive);
			// Hidden first and shown only for a usable username, so a show without Twitter leaves
			// no empty row.
			layoutTwitterRadioLive.setVisibility(View.GONE);

			if ( valid(userName) )
				{
				final TextView textViewTwitterTitle = (TextView)rootView.findViewById(R.id.textViewTwitterTitle);
				textViewTwitterTitle.setTypeface(TypefaceManager.title);

				layoutTwitterRadioLive.setVisibility(View.VISIBLE);

				layoutTwitterRadioLive.setOnClickListener(new View.OnClickListener()
					{
					@Override public void onClick(View v)
						{
                        Utility.launchTwitter(getActivity(),userName);
						}
					});
				}
			}
		}

    private void setupFacebook(View rootView)
        {
        // In the radio-live branch the click uses this captured ID, while the standard branch
        // re-reads the show's ID when the button is clicked.
        final String facebookID = showInfo.getFacebookID();

        if ( App.isRadioLive() )
            {
            final View layoutFacebookRadioLive = rootView.findViewById(R.id.layoutFacebookRadioLive);
            layoutFacebookRadioLive.setVisibility(View.GONE);

            if ( valid(facebookID) )
                {
                final TextView textViewFacebookTitle = (TextView)rootView.findViewById(R.id.textViewFacebookTitle);
                textViewFacebookTitle.setTypeface(TypefaceManager.title);

                layoutFacebookRadioLive.setVisibility(View.VISIBLE);
                layoutFacebookRadioLive.setOnClickListener(new View.OnClickListener()
                    {
                    @Override  public void onClick(View v)
                        {
                        GATracker.trackEvent("facebook_show" ,showInfo.getName());
                        Utility.launchFacebook(getActivity() ,facebookID);
                        }
                    });
                }
            }
        else
            {
            // The standard layout keeps the Facebook frame hidden unless the show has an ID; the
            // extra margin is only revealed when no tweet gallery is set.
            if (valid(facebookID))
                {
                if (tweetGallery == null)
                    {
                    // Show a gap if there's no tweet gallery
                    View margin = rootView.findViewById(R.id.margin);
                    margin.setVisibility(View.VISIBLE);
                    }

                // Show the facebook button
                View facebookButtonFrame = rootView.findViewById(R.id.facebookButtonFrame);
                facebookButtonFrame.setVisibility(View.VISIBLE);

                // Configure the facebook button caption
                TextView facebookButtonTitle = (TextView) rootView.findViewById(R.id.facebookButtonTitle);
                facebookButtonTitle.setTypeface(TypefaceManager.regular);
                // A show named "Breakfast" gets the caption "Breakfast on Facebook".
                facebookButtonTitle.setText(showInfo.getName() + " on Facebook");

                // Set the facebook button action
                Button facebookButton =  (Button) rootView.findViewById(R.id.facebookButton);
                facebookButton.setOnClickListener(new View.OnClickListener()
                        {
                        @Override  public void onClick(View v)
                            {
                            GATracker.trackEvent("facebook_show" ,showInfo.getName());
                            Utility.launchFacebook(getActivity(), showInfo.getFacebookID());
                            }
                        });
                }
            }
        }

	private void setupPodcasts(View rootView)
		{
		final String podcastURL = showInfo.getPodcastURL();

		// The podcast button is handled the same way in both layouts; podcasts() reads the URL
		// from showInfo again when clicked.
		if ( valid(podcastURL) )
			{
			final Button podcastButton = (Button)rootView.findViewById(R.id.podcastButton);
			podcastButton.setVisibility(View.VISIBLE);
			podcastButton.setTypeface(TypefaceManager.title);
			podcastButton.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				podcasts();
				}
			});
			}
		}

	/**
	 * Only the radio-live layout has the on-demand button; it is hidden first and shown only when
	 * Config.valid accepts the feed URL.
	 */
	private void setupOnDemand(final View rootView)
		{
		if ( App.isRadioLive() )
			{
			final Button buttonOnDemand = (Button)rootView.findViewById(R.id.buttonOnDemand);
			buttonOnDemand.setVisibility(View.GONE);

			final String onDemandFeedURL = showInfo.getOnDemandFeedURL();

			if ( Config.valid(onDemandFeedURL) )
				{
				buttonOnDemand.setVisibility(View.VISIBLE);
				buttonOnDemand.setTypeface(TypefaceManager.title);
				buttonOnDemand.setOnClickListener(new View.OnClickListener()
					{
					@Override public void onClick(View v)
						{
						final Bundle extras = new Bundle();
						// The Bundle sets a header id of -1, a content feed key of 0, the
						// on-demand URL, a banner position of 4, the dark UI flag and two tracking
						// section names for the pushed ContentFeedFragment.
						extras.putInt(ContentFeedFragment.HEADER_ID_KEY,-1);
						extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY ,0);
						extras.putString(ContentFeedFragment.URL_KEY,onDemandFeedURL);
						extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY,4);
						extras.putBoolean(ContentFeedFragment.DARK_UI_KEY,true);
						extras.putString(ContentFeedFragment.SECT_1_KEY,"extras");
						extras.putString(ContentFeedFragment.SECT_2_KEY,"events");

						final ContentFeedFragment contentFeedFragment = new ContentFeedFragment();
						contentFeedFragment.setArguments(extras);

						((MainActivity)getActivity()).pushFragment(contentFeedFragment,"EVENTS", "events", true);
						}
					});
				}
			}
		}

	private void setupPoll(final View rootView)
		{
		if ( App.isRadioLive() )
			{
			final Button buttonPoll = (Button)rootView.findViewById(R.id.buttonPoll);
			// Same hide-then-reveal pattern as the on-demand button, so a show without a poll URL
			// leaves no button.
			buttonPoll.setVisibility(View.GONE);

			final String pollURL = showInfo.getPollURL();

			if ( Config.valid(pollURL) )
				{
				buttonPoll.setVisibility(View.VISIBLE);
				buttonPoll.setTypeface(TypefaceManager.title);
				buttonPoll.setOnClickListener(new View.OnClickListener()
					{
					@Override public void onClick(View v)
						{
						// Create short lived webViewContentItem for the WebFragment rather than a WebList / ContentList
						final Bundle pollBundle = new Bundle();
						final ContentItem contentItemForPoll = new ContentItem();
						contentItemForPoll.setWebViewURL(pollURL);
						// The ContentItem is passed through ObjectPost, and the long it returns
						// goes into the Bundle under WebFragment.ITEM_KEY.
						pollBundle.putLong(WebFragment.ITEM_KEY, ObjectPost.post(contentItemForPoll));
						pollBundle.putString(WebFragment.SECT_1_KEY, "poll");

						WebFragment webFragment = new WebFragment();
						webFragment.setArguments(pollBundle);
                        ((MainActivity)getActivity()).pushFragment(webFragment,"POLL", "webview", true);
						}
					});
				}
			}
		}

	private void setupChart(final View rootView)
		{
		if ( !App.isRadioLive() )
			{
			// The match is case-sensitive and can occur anywhere in the name: "Top 40 Countdown"
			// gets the chart button, while "Breakfast" falls through to the second margin instead.
			if (showInfo.getName().contains("40"))
                {
                final Button showChartButton = (Button)rootView.findViewById(R.id.chartButton);
                showChartButton.setVisibility(View.VISIBLE);
                showChartButton.setTypeface(TypefaceManager.title);
                showChartButton.setOnClickListener(new View.OnClickListener()
                    {
                    public void onClick(View v)
                        {
                        chart();
                        }
                    });
                }
            else
                // Show a second gap in the page as this is missing
                rootView.findViewById(R.id.margin2).setVisibility(View.VISIBLE);
			}
		}

    /**
     * Passes a pull-to-refresh on to the tweet gallery when one is set; otherwise only the base
     * refresh runs.
     */
    @Override public void onRefresh ()
        {
        super.onRefresh();
        if (tweetGallery != null)
            tweetGallery.refresh();
        }

    // UTILITY METHODS

    private boolean valid(final String string)
		{
		// Rejects null, "" and the literal text "null" in any case, so a field holding "NULL"
		// counts as missing, but " " with a space passes.
		return ( ( string != null ) && ( ! string.equals("") ) && ( ! string.equalsIgnoreCase("null") ) );
		}

	// FEATURE METHODS

	private void chart()
		{
		// The chart is always the one configured as chart 1, whatever show is open; its title and
		// tracking section come from string resources.
		String chartURL = Config.getInstance().getChart1();
		String chartTitle = getResources().getString(R.string.chart_1_title);
		String chartTracker = getResources().getString(R.string.chart_1_sect);

		final Bundle extras = new Bundle();
		extras.putString(MusicChartFragment.CHART_URL_KEY,chartURL);

		final MusicChartFragment fragment = new MusicChartFragment();
		fragment.setArguments(extras);

		((MainActivity)getActivity()).pushFragment(fragment,chartTitle, chartTracker);
		}

	private void podcasts()
		{
		final Bundle podcastsExtras = new Bundle();
		podcastsExtras.putString(PodcastFeedFragment.PODCAST_URL_KEY,showInfo.getPodcastURL());

		final PodcastFeedFragment podcastFeedFragment = new PodcastFeedFragment();
		podcastFeedFragment.setArguments(podcastsExtras);

		((MainActivity)getActivity()).pushFragment(podcastFeedFragment,"PODCASTS", "podcast_feed");

        // The show title is cleared as soon as the podcast feed is pushed, so that screen does not
        // carry the show's name in the navigation bar.
        NavStateManager.getInstance().clearNavigationBarShowTitle();
		}
}
