/*
 * Builds the home screen of the station app: a promo gallery or, on Radio Live, an auto-paging
 * headline strip, plus an on-air show card, track cards and a banner ad. onCreate registers the
 * fragment as an Observer on the content feed picked by station and on shared info singletons;
 * onCreateView finds the views and wires their click handlers. onResume fills views from current
 * singleton state and asks feeds to populate, and each later notification reaches update(), which
 * routes it by identity to the matching setter. Headline paging runs on a one-shot Timer that is
 * rescheduled on every page change, and onDestroy removes the observers and region listeners added
 * earlier.
 */
package com.valralor.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valralor.base.BaseFragment;
import com.valralor.content.ContentFeed;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.ContentItem;
import com.valralor.content.WebFragment;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.navigation.NavStateManager;
import com.valralor.navigation.NavigationBar;
import com.valralor.network.RemoteData;
import com.valralor.nzoa.NZMusicFeatureFragment;
import com.valralor.nzoa.NZMusicHomepageFeature;
import com.valralor.podcasts.PodcastFeedFragment;
import com.valralor.promos.PromoGallery;
import com.valralor.radio.NowPlaying;
import com.valralor.radio.OnAirNow;
import com.valralor.radio.Show;
import com.valralor.radio.ShowView;
import com.valralor.radio.Track;
import com.valralor.radio.TrackView;
import com.valralor.regions.Region;
import com.valralor.shows.ShowInfo;
import com.valralor.shows.ShowList;
import com.valralor.shows.ShowListFragment;
import com.valralor.utility.GoToInternalScreen;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;
import com.sileria.util.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Observer delivers feed and info updates through update(); RegionListener delivers
 * regionChanged() for the stations that register it.
 */
public class HomeFragment extends BaseFragment implements Observer, Region.RegionListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Caps both the headline page count and the dot count, so 12 headlines give 8 pages and 8
     * dots, while 5 give 5 of each.
     */
    private static final int MAX_HEADLINES = 8;
    /**
     * Delay before the headline pager advances; scheduleTimer multiplies it by 1000, giving 8000
     * ms.
     */
    private static final int HEADLINE_TIMER_IN_SECONDS = 8;
    /**
     * Set from outside through setContentFeedFragment; while it is null, promoSelected does
     * nothing for promos that are not podcasts.
     */
    private ContentFeedFragment contentFeedFragment;
    /**
     * onCreate creates exactly one of promos and headlines, picked by App.isRadioLive(), and
     * leaves the other null, so each use sits behind the same check.
     */
    private ContentFeed promos;
    private ContentFeed headlines;
    private PromoGallery promoGallery;
    /**
     * Null until the first headline list arrives, then replaced by each scheduleTimer call.
     */
    private Timer timer;
    private ShowView showView;
    private TrackView currentTrackView;
    private TrackView nzMusicTrackView;
    private BannerAd bannerAd;
    private View containerShowQuestion;
    private View containerHeadlines;

    /**
     * Only assigned from the Radio Live layout.
     */
    private ImageView imageViewLeftOnAirNow;

    /**
     * Replaced each time headlines arrive; RemindTask reads its page count when the timer fires.
     */
    private PagerAdapter pagerAdapter;

    /**
     * Registers observers before any view exists; onDestroy removes them under the same station
     * conditions so adds and removes stay paired.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // observe content feeds
        if (App.isRadioLive()) {
            // Headline feed URL comes from Config and is read with the headline parser.
            headlines = new ContentFeed(Config.getInstance().getHeadLines(), ContentFeed.PARSER_HEADLINES);
            headlines.addObserver(this);
        } else {
            promos = new ContentFeed(ContentFeed.CONTENT_PROMOS);
            promos.setIsPromoFeed(true);
            promos.addObserver(this);
        }

        if (!App.isGeorgeFM()) {
            // observe info feeds
            NowPlaying.getInstance().addObserver(this);

            // The NZ music feature is observed by every station except George FM, The Sound, The
            // Breeze and Magic; onResume, onDestroy and onRefresh repeat this condition.
            if (!App.isTheSound() && !App.isTheBreeze() && !App.isMagic())
                NZMusicHomepageFeature.getInstance().addObserver(this);
        }

        // Only these three stations listen for region changes; onDestroy removes the listener
        // under the same test.
        if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
            Region.addListener(this);
        }
    }

    /**
     * On Radio Live, the show description is shown as a question card. When the show also has a
     * valid email, an arrow appears and tapping the card opens an email program addressed to that
     * single address with an empty subject and body. An invalid question leaves the container as
     * the layout defines it.
     */
    private void setUpShowQuestionIfApplicable(Show show) {
        if (App.isRadioLive() && show != null) {
            final String question = show.getDescription();
            final String email = show.getEmail();

            if (Config.valid(question)) {
                containerShowQuestion.setVisibility(View.VISIBLE);
                TextView textViewQuestion = (TextView) containerShowQuestion.findViewById(R.id.textViewQuestion);
                textViewQuestion.setTypeface(TypefaceManager.regular);
                textViewQuestion.setText(question);
                if (Config.valid(email)) {
                    containerShowQuestion.findViewById(R.id.imageViewQuestionArrow).setVisibility(View.VISIBLE);
                    containerShowQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] emailsTo = new String[]{email};
                            Utility.openExternalEmailProgram(getActivity(), "", "", null, emailsTo);
                        }
                    });
                }
            }
        }
    }

    /**
     * When the on-air show image has not been downloaded yet, this starts the download and
     * observes the show. Its later notification hits update()'s first branch, which calls this
     * method again; the bitmap is then set and the placeholder background made transparent.
     */
    private void setUpImageViewLeftOnAirNowIfApplicable(Show currentOnAirShow) {
        if (App.isRadioLive() && currentOnAirShow != null) {
            Bitmap imageBitmap = OnAirNow.show().getImage();

            if (imageBitmap == null) {
                OnAirNow.show().downloadImage();
                OnAirNow.show().addObserver(this);
            } else {
                imageViewLeftOnAirNow.setImageBitmap(imageBitmap);
                imageViewLeftOnAirNow.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * Picks the layout by station, keeps references to the views that later callbacks fill, and
     * attaches click handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = null;

        //Radio Live uses its own home layout, with the promo gallery hidden.
        if (App.isRadioLive()) {
            viewRoot = inflater.inflate(R.layout.fragment_home_radio_live, container, false);
        } else {
            viewRoot = inflater.inflate(R.layout.fragment_home, container, false);
        }

        // On Radio Live the headline strip starts hidden until setUpHeadlinesThings gets a
        // non-empty list, and the promo gallery stays hidden.
        if (App.isRadioLive()) {
            containerShowQuestion = viewRoot.findViewById(R.id.containerShowQuestion);
            containerHeadlines = viewRoot.findViewById(R.id.containerHeadlines);
            containerHeadlines.setVisibility(View.GONE);
            viewRoot.findViewById(R.id.promoGalleryContainer).setVisibility(View.GONE);
            imageViewLeftOnAirNow = (ImageView) viewRoot.findViewById(R.id.imageViewLeftOnAirNow);
        }

        promoGallery = (PromoGallery) viewRoot.findViewById(R.id.promoGallery);
        promoGallery.layoutGallery();

        //setup show
        showView = ((ShowView) viewRoot.findViewById(R.id.showView));
        // Any exception while hiding the description is printed and ignored, so view creation goes
        // on.
        if (App.isRadioLive()) {
            try {
                showView.getDescriptionTextView().setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bannerAd = (BannerAd) viewRoot.findViewById(R.id.bannerAd);
        // Tags the banner ad with the "home" section and an empty second section.
        bannerAd.setSections("home", "");

        TextView contentFeedTitle = ((TextView) viewRoot.findViewById(R.id.contentFeedTitle));
        contentFeedTitle.setTypeface(TypefaceManager.title);

        // set listeners
        promoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The isRadioLive check comes first because promos is null on Radio Live, and
                // count() > 0 prevents a modulo by zero. Gallery positions can run past the promo
                // count: with 3 promos, position 7 selects promo 1.
                if (!App.isRadioLive() && promos.count() > 0) {
                    promoSelected(position % promos.count());
                }
            }
        });

        showView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelected();
            }
        });

        // Registered when the view is created; onDestroy removes it.
        OnAirNow.getInstance().addObserver(this);

        if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
            // Lets OnAirNow itself react to region changes for these stations.
            Region.addListener(OnAirNow.getInstance());
        }

        // setup info cards
        currentTrackView = ((TrackView) viewRoot.findViewById(R.id.currentTrackView));
        // George FM hides the current track card and, in onCreate, does not observe NowPlaying.
        if (App.isGeorgeFM()) {
            currentTrackView.setVisibility(View.GONE);
        } else {
            //We want an arrow pointing to the tray if it's not George FM.
            currentTrackView.showArrow();
            currentTrackView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    currentTrackSelected();
                }
            });
        }

        // nzMusicTrackView is only assigned in this branch, so for The Sound, The Breeze and Magic
        // it stays null; setNZMusicTrack checks for that.
        if (!App.isTheSound() && !App.isTheBreeze() && !App.isMagic()) {
            nzMusicTrackView = (TrackView) viewRoot.findViewById(R.id.nzMusicTrackView);
            nzMusicTrackView.showArrow();
            // The Edge hides the NZ music card and shows a TV card with fixed content instead;
            // tapping it opens TV through the navigation bar.
            if (App.isTheEdge()) {
                //For The Edge, we need a Track that is hit music now so we'll cheat and put this
                nzMusicTrackView.setVisibility(View.GONE);

                //pretend the nz Music track view doesnt exist
                TrackView nzTVTrackView = (TrackView) viewRoot.findViewById(R.id.nzTVTrackView);
                nzTVTrackView.setVisibility(View.VISIBLE);
                nzTVTrackView.showArrow();
                nzTVTrackView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        NavigationBar navigationBar = mainActivity.getNavigationBar();
                        navigationBar.watchTV();
                    }
                });

                setFakeTheEdgeTV(nzTVTrackView);

            } else {
                if (App.isGeorgeFM()) {
                    nzMusicTrackView.setVisibility(View.GONE);
                }
                nzMusicTrackView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        nzMusicFeatureSelected();
                    }
                });
            }
        }


        // Radio Live shows neither track card.
        if (App.isRadioLive()) {
            currentTrackView.setVisibility(View.GONE);
            nzMusicTrackView.setVisibility(View.GONE);
        }

        return viewRoot;
    }

    /**
     * Fills the show and track cards from whatever the singletons hold now, then asks feeds to
     * populate. Feeds that load later notify update(), which fills the views again.
     */
    public void onResume() {
        super.onResume();
        setShow();

        // populate feeds
        OnAirNow.getInstance().populateIfRequired();

        // Magic forces a now-playing refresh on every resume.
        if (App.isMagic()) {
            NowPlaying.getInstance().refresh();
        }

        if (!App.isGeorgeFM()) {
            setCurrentTrack();
            if (!App.isTheSound() && !App.isTheBreeze() && !App.isMagic()) {
                setNZMusicTrack();
                NZMusicHomepageFeature.getInstance().populateIfRequired();
            }
        }

        // Scrolling restarts here only when the promo feed is already in RemoteData_Populated.
        // Otherwise update() starts it once the feed notifies.
        if (App.isRadioLive()) {
            headlines.populateIfRequired();
        } else {
            promos.populateIfRequired();
            if (promos.getState() == RemoteData.RemoteData_Populated) {
                promoGallery.startScroll();
            }
        }
    }

    /**
     * Stops gallery scrolling while paused; onResume or a promo update starts it again.
     */
    public void onPause() {
        super.onPause();
        promoGallery.stopScroll();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending RemindTask from running after the fragment is gone, when
        // getActivity() in run() would return null.
        if (timer != null) timer.cancel();

        // stop listening to feeds
        if (App.isRadioLive()) {
            headlines.deleteObserver(this);
            // Removes the show observer that setUpImageViewLeftOnAirNowIfApplicable may have
            // added.
            OnAirNow.show().deleteObserver(this);
        } else promos.deleteObserver(this);

        OnAirNow.getInstance().deleteObserver(this);

        if (!App.isGeorgeFM()) {
            NowPlaying.getInstance().deleteObserver(this);
            if (!App.isTheSound() && !App.isTheBreeze() && !App.isMagic())
                NZMusicHomepageFeature.getInstance().deleteObserver(this);
        }

        if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
            Region.removeListener(OnAirNow.getInstance());
            Region.removeListener(this);
        }
    }

    /**
     * Guards against showView being null, because update() and onRefresh can call this before
     * onCreateView. All three steps read the same OnAirNow.show().
     */
    private void setShow() {
        if (showView != null) {
            showView.setShow(OnAirNow.show(), true);
            setUpShowQuestionIfApplicable(OnAirNow.show());
            setUpImageViewLeftOnAirNowIfApplicable(OnAirNow.show());
        }
    }

    /**
     * Null check covers calls made before the view exists.
     */
    private void setCurrentTrack() {
        if (currentTrackView != null) {
            currentTrackView.setTrack(NowPlaying.currentTrack());
        }
    }

    /**
     * Builds a placeholder track for The Edge TV card from fixed artist and title strings, with a
     * bundled TV thumbnail as album art; no feed is involved.
     */
    private void setFakeTheEdgeTV(TrackView nzTVTrackView) {
        Track fakeTVTrack = new Track();
        fakeTVTrack.setArtist("Hit Music Now");
        fakeTVTrack.setTitle("6am - 9am Weekdays");

        //We'll use the TV thumbnail here 
        Bitmap tvThumbnailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_thumbnail_static);
        fakeTVTrack.setAlbumArt(tvThumbnailBitmap);

        if (nzTVTrackView != null) {
            nzTVTrackView.setTrack(fakeTVTrack);
        }
    }

    /**
     * Stays a no-op for stations where nzMusicTrackView was never assigned.
     */
    private void setNZMusicTrack() {
        if (nzMusicTrackView != null) {
            nzMusicTrackView.setTrack(NZMusicHomepageFeature.track());
        }
    }

    /**
     * Resets every dot to the plain circle, then marks the dot at position as selected. Pages and
     * dots are both capped by maxOfHeadlinesAllowed, so each page position has a dot.
     */
    private void changeCirclesColors(int position) {
        ViewGroup circlesContainer = (ViewGroup) containerHeadlines.findViewById(R.id.circlesContainer);

        for (int i = 0; i < circlesContainer.getChildCount(); i++) {
            ImageView imageViewCircle = (ImageView) circlesContainer.getChildAt(i);
            imageViewCircle.setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.circle));
        }

        ImageView imageViewCircle = (ImageView) circlesContainer.getChildAt(position);
        imageViewCircle.setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.circle_selected));
    }

    /**
     * Clamps to MAX_HEADLINES: 3 stays 3, 20 becomes 8.
     */
    private int maxOfHeadlinesAllowed(int originalNumberOfHeadLines) {
        return originalNumberOfHeadLines > MAX_HEADLINES ? MAX_HEADLINES : originalNumberOfHeadLines;
    }

    /**
     * Runs each time the headline feed notifies, building a fresh adapter and a fresh set of dots.
     * A null or empty list hides the strip and schedules no timer.
     */
    private void setUpHeadlinesThings(List<ContentItem> listOfHeadLines) {
        if (listOfHeadLines != null && listOfHeadLines.size() > 0) {
            containerHeadlines.setVisibility(View.VISIBLE);

            TextView textViewLatestHeadlines = (TextView) containerHeadlines.findViewById(R.id.textViewLatestHeadlines);
            textViewLatestHeadlines.setTypeface(TypefaceManager.title);

            ViewPager viewPager = (ViewPager) containerHeadlines.findViewById(R.id.viewPager);
            pagerAdapter = new HeadlinesPagerAdapter(viewPager);
            viewPager.setAdapter(pagerAdapter);

            ViewGroup circlesContainer = (ViewGroup) containerHeadlines.findViewById(R.id.circlesContainer);
            // Clearing first keeps repeated notifications from piling up extra dots.
            circlesContainer.removeAllViews();
            for (int i = 0; i < maxOfHeadlinesAllowed(listOfHeadLines.size()); i++) {
                ImageView imageViewCircle = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, Utility.dpToPx(5f), 0);
                imageViewCircle.setLayoutParams(layoutParams);
                // Dot 0 starts selected to match the pager's first page; every dot gets a 5dp
                // right margin.
                if (i == 0) {
                    imageViewCircle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.circle_selected));
                } else {
                    imageViewCircle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.circle));
                }

                circlesContainer.addView(imageViewCircle);
            }

            // Starts the first automatic page change.
            scheduleTimer(viewPager);
        } else {
            containerHeadlines.setVisibility(View.GONE);
        }
    }

    /**
     * On the first call timer is null, so cancel() throws and the exception is printed and
     * ignored. The new Timer fires only once after 8000 ms; continued paging relies on
     * onPageSelected calling this again after each page change. With a single headline,
     * setCurrentItem(0) leaves the page unchanged, so no new timer is scheduled and paging stops.
     */
    private void scheduleTimer(ViewPager viewPager) {
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = new Timer();
        timer.schedule(new RemindTask(viewPager), HEADLINE_TIMER_IN_SECONDS * 1000);
    }

    /**
     * Runs on the Timer's background thread and posts the page change to the UI thread, where the
     * ViewPager must be changed.
     */
    private class RemindTask extends TimerTask {

        private ViewPager viewPager;

        public RemindTask(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (viewPager != null) {
                        int childCount = pagerAdapter.getCount();
                        Log.d(TAG, "childCount: " + childCount);
                        if (childCount > 0) {
                            // Wraps around: with 8 pages, page 7 goes to 0, and any other page
                            // advances by one.
                            if (viewPager.getCurrentItem() == childCount - 1) {
                                viewPager.setCurrentItem(0);
                            } else {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Matches the notifying Observable by identity, and the order of the checks matters. The
     * current on-air show on Radio Live is tested before the OnAirNow singleton, then the promo
     * and headline feeds, then the track singletons. The last two branches are skipped for George
     * FM.
     */
    public void update(Observable observable, Object obj) {
        if (App.isRadioLive() && OnAirNow.getInstance() != null && OnAirNow.getInstance().getShow() == observable) {
            setUpImageViewLeftOnAirNowIfApplicable(OnAirNow.getInstance().getShow());
        } else if (observable == OnAirNow.getInstance()) {
            setShow();
        } else if (observable == promos) {
            // Loads the gallery and starts scrolling; this covers promos that were not yet
            // populated when onResume ran.
            promoGallery.setPromos(promos);
            promoGallery.startScroll();
        } else if (observable == headlines) {
            List<ContentItem> listOfHeadLines = headlines.getFeed();
            setUpHeadlinesThings(listOfHeadLines);
        } else if (!App.isGeorgeFM()) {
            if (observable == NowPlaying.getInstance()) {
                setCurrentTrack();
            } else if (!App.isTheSound() && !App.isMagic() && observable == NZMusicHomepageFeature.getInstance()) {
                setNZMusicTrack();
            }
        }
    }

    /**
     * Only the promo feed exists outside Radio Live. PodcastContentType opens a podcast feed. Any
     * other type needs contentFeedFragment, set through setContentFeedFragment. If the promo has
     * an internal URI, that screen is opened. Otherwise the item is passed on.
     */
    private void promoSelected(int index) {
        if (!App.isRadioLive()) {
            // The click listener has already reduced index modulo the promo count.
            ContentItem promo = (ContentItem) promos.get(index);
            if (promo != null) {
                if (promo.getContentType() == ContentItem.PodcastContentType) {
                    Bundle extras = new Bundle();
                    // A podcast promo carries its feed URL in the web link; the pushed fragment is
                    // told not to update the bar.
                    extras.putString(PodcastFeedFragment.PODCAST_URL_KEY, promo.getWebLink());
                    PodcastFeedFragment fragment = new PodcastFeedFragment();
                    fragment.setArguments(extras);
                    fragment.setDontUpdateBar(true);
                    ((MainActivity) getActivity()).pushFragment(fragment, "", "podcast_feed");
                } else if (contentFeedFragment != null) {
                    String internalURI = promo.getInternalURI();
                    // A non-empty internal URI navigates through the activity's tab host;
                    // otherwise contentFeedFragment handles the item.
                    if (!Utils.isNullOrEmptyOrNullString(internalURI)) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        TabHost tabHost = mainActivity.getTabHost();
                        GoToInternalScreen.go(getActivity(), tabHost, internalURI);
                    } else {
                        contentFeedFragment.contentItemSelected(promo);
                    }

                }
            }
        }
    }

    private void showSelected() {
        Show show = OnAirNow.show();
        // A show index of -1 means there is nothing to open. ShowList must be in
        // RemoteData_Populated before it is read. The show index is one higher than its position
        // in all shows, so index 3 reads entry 2; on Radio Live get() reads all shows only while no
        // weekday/weekend list is chosen.
        if (show.getIndex() != -1 && ShowList.getInstance().getState() == RemoteData.RemoteData_Populated) {
            int index = show.getIndex() - 1;
            // lastWeekButtonActivated is saved and set to -1 around get() so the lookup reads all
            // shows, then restored so ShowListFragment keeps its chosen list.
            int week = ShowListFragment.lastWeekButtonActivated;
            ShowListFragment.lastWeekButtonActivated = -1;
            ShowInfo showInfo = ShowList.getInstance().get(index);
            if (showInfo != null) {
                // Marks the show as selected in ShowList before opening its info feed from the
                // show's news URL.
                ShowList.getInstance().setSelected(index);
                ContentFeedFragment fragment = new ContentFeedFragment();
                fragment.setArguments(ShowInfo.showInfoExtras(showInfo.getNewsURL()));
                ((MainActivity) getActivity()).pushFragment(fragment, "", "show_info");
            }
            ShowListFragment.lastWeekButtonActivated = week;
        }
    }

    /**
     * Tapping the current track card opens the navigation tray.
     */
    private void currentTrackSelected() {
        NavStateManager.getInstance().openTray(true);
    }

    /**
     * Nothing happens until the feature has loaded. The feature object is handed over through
     * ObjectPost as a long key, with the archive flag set.
     */
    private void nzMusicFeatureSelected() {
        if (NZMusicHomepageFeature.feature() != null) {
            Bundle extras = new Bundle();
            extras.putLong(NZMusicFeatureFragment.FEATURE_KEY, ObjectPost.post(NZMusicHomepageFeature.feature()));
            extras.putBoolean(NZMusicFeatureFragment.SHOW_ARCHIVE_KEY, true);
            NZMusicFeatureFragment fragment = new NZMusicFeatureFragment();
            fragment.setArguments(extras);
            ((MainActivity) getActivity()).pushFragment(fragment, "", "nzoa_feature");
        }
    }

    /**
     * Unlike onResume, this calls populate() on the feeds rather than populateIfRequired(). It
     * also resets the show card from cached state, refreshes now playing where it is observed, and
     * reloads the ad.
     */
    public void onRefresh() {
        if (App.isRadioLive())
            headlines.populate();
        else promos.populate();

        setShow();

        if (!App.isGeorgeFM()) {
            NowPlaying.getInstance().refresh();
            if (!App.isTheSound() && !App.isTheBreeze() && !App.isMagic())
                NZMusicHomepageFeature.getInstance().populate();
        }
        if (bannerAd != null)
            bannerAd.reload();
    }

    public void setContentFeedFragment(ContentFeedFragment contentFeedFragment) {
        this.contentFeedFragment = contentFeedFragment;
    }

    @Override
    public void regionChanged() {
        // if the promos need updating, mark them for re-download
        if (App.isMoreFM() && promos != null && promos.updateRequired()) {
            promos.setState(RemoteData.RemoteData_Default);
        }
    }

    /**
     * Each page is a TextView built from the headline at its position; the constructor installs
     * the page listener that moves the dots and restarts the timer.
     */
    private class HeadlinesPagerAdapter extends PagerAdapter {

        private ViewPager viewPager;

        public HeadlinesPagerAdapter(ViewPager viewPager) {
            this.viewPager = viewPager;
            viewPager.setOnPageChangeListener(mPageChangeListener);
        }

        final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changeCirclesColors(position);
                scheduleTimer(viewPager);  // reset timer, or else after user scrolls manually, it might flip right away
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            TextView textViewLatestHeadlines = new TextView(getActivity());
            // position is below getCount(), which is at most MAX_HEADLINES.
            textViewLatestHeadlines.setText(headlines.getFeed().get(position).getTitle());
            textViewLatestHeadlines.setGravity(Gravity.LEFT);
            textViewLatestHeadlines.setTextSize(14.0f);
            textViewLatestHeadlines.setTypeface(TypefaceManager.regular);
            textViewLatestHeadlines.setTextColor(getActivity().getResources().getColor(R.color.black));

            // Only headlines with a valid web link are clickable. A tap wraps the link in a new
            // ContentItem, passes it through ObjectPost, and opens a WebFragment tagged with the
            // "headline" section.
            if (Config.valid(headlines.getFeed().get(position).getWebLink())) {
                textViewLatestHeadlines.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        ContentItem contentItem = new ContentItem();
                        contentItem.setWebViewURL(headlines.getFeed().get(position).getWebLink());
                        extras.putLong(WebFragment.ITEM_KEY, ObjectPost.post(contentItem));
                        extras.putString(WebFragment.SECT_1_KEY, "headline");
                        WebFragment webFragment = new WebFragment();
                        webFragment.setArguments(extras);
                        ((MainActivity) getActivity()).pushFragment(webFragment, "LATEST HEADLINES", "webview", true);
                    }
                });
            }

            ((ViewPager) collection).addView(textViewLatestHeadlines, 0);

            // The view itself is the page key, which isViewFromObject matches by identity.
            return textViewLatestHeadlines;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Returns 0 while headlines is null, otherwise the capped count, so RemindTask and the
         * pager never exceed MAX_HEADLINES pages.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (headlines != null) {
                count = maxOfHeadlinesAllowed(headlines.count());
            }

            Log.d(TAG, "count: " + count);
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
