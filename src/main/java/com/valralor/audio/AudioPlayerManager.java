/*
 * Runs the audio player screen, where a ViewSwitcher shows the live stream as child 0 and the
 * on-demand player as child 1. onCreate must come first: it stores the activity and looks up the
 * views and fragments that every later call uses. Pause and resume then stop and restart
 * now-playing polling unless App.isGeorgeFM(). While the on-demand service runs, the current item
 * is saved to a private file on pause and read back on resume. playOnDemand and playLiveStream
 * switch children and stop the other service, and update() reacts to tray and on-air changes.
 */
package com.valralor.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.application.WebViewActivity;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.navigation.NavStateManager;
import com.valralor.network.Network;
import com.valralor.radio.NowPlaying;
import com.valralor.radio.OnAirNow;
import com.valralor.radio.RadioInfoFragment;
import com.valralor.radio.ShowView;
import com.valralor.utility.ShareButton;
import com.valralor.utility.TypefaceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;

public class AudioPlayerManager implements Observer {
    /**
     * Created on the first getInstance call; the same instance then serves each activity passed to
     * onCreate, which rebinds all view and fragment fields.
     */
    private static AudioPlayerManager instance = null;
    /**
     * App-private file holding the serialised on-demand item from onPause until the next onResume
     * reads and deletes it.
     */
    private static final String FILE_NAME = "aoditem.mw";

    /**
     * Current on-demand item, null until setAODItem receives one; getAODPlayerItem returns it.
     */
    private AudioOnDemandPlayerItem AODItem;

    private FrameLayout onDemandHeaderContainer;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private ViewSwitcher viewSwitcher;
    private ScrollView liveStreamScrollView;
    private ShowView showView;

    private AudioOnDemandFragment AODFrag;
    private LiveStreamFragment LSFrag;

    /**
     * Set by onCreate; view lookups, fragment transactions, resources and intents all go through
     * this field.
     */
    private FragmentActivity activity;

    /**
     * Found in initOnDemand; setAODItem sets its sections only when the layout supplied it.
     */
    private BannerAd onDemandBannerAd;
    /**
     * Assigned only in the George FM branch of initLiveStream, so it stays null otherwise;
     * update() checks for null before reload().
     */
    private BannerAd bannerAd;

    /**
     * Private so instances come only from getInstance.
     */
    private AudioPlayerManager() {

    }

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    // -----------------------------------------------------------------------------------------------
    // ----------------------------------- LIFECYCLE -------------------------------------------------
    // -----------------------------------------------------------------------------------------------

    public void onCreate(FragmentActivity activity, Bundle savedInstanceState) {
        // Stored before the init methods run, because each of them calls findViewById on it.
        this.activity = activity;

        initView();
        initLiveStream();
        initOnDemand();

        // Observers are added after the views exist, since update() calls setShow, which uses
        // showView.
        NavStateManager.getInstance().addObserver(this);
        OnAirNow.getInstance().addObserver(this);
    }

    public void onPause() {
        // End polling
        if (!App.isGeorgeFM()) {
            NowPlaying.getInstance().pausePolling();
        }

        // Persist the on-demand item if the on-demand service keeps running
        if (AudioOnDemandServiceBinder.isServiceRunning(activity) && !AudioOnDemandServiceBinder.getInstance().forceStopIfPaused()) {
            // Saved only when the service runs and forceStopIfPaused() returns false; otherwise no
            // file is written and onResume restores nothing.
            storeAODItem();
        }

        // Release the header view
        onDemandHeaderContainer.removeAllViews();
    }

    public void onResume() {
        // Show polling
        OnAirNow.getInstance().populateIfRequired();

        // Start polling
        if (!App.isGeorgeFM()) {
            NowPlaying.getInstance().resumePolling();
        }

        // Restore the displayed player
        int viewSwitcherSelection = 0;
        if (AudioOnDemandServiceBinder.isServiceRunning(activity)) {
            // readAODItem returns null if no file was stored, and setAODItem(null) then leaves the
            // title and header unchanged.
            AudioOnDemandPlayerItem item = readAODItem();
            viewSwitcherSelection = 1;
            setAODItem(item);
        }

        // With two children, one showNext or showPrevious reaches the other. For example,
        // displayed 1 and selection 0 leads to showPrevious. Animations are cleared so restoring
        // is instant.
        if (viewSwitcher != null && viewSwitcherSelection != viewSwitcher.getDisplayedChild()) {
            viewSwitcher.setInAnimation(null);
            viewSwitcher.setOutAnimation(null);
            if (viewSwitcherSelection == 0) {
                viewSwitcher.showPrevious();
            } else {
                viewSwitcher.showNext();
            }
        }
    }

    public void onDestroy() {
        // Polling is cancelled and both observers removed so that later notifications no longer
        // reach this activity's views.
        if (!App.isGeorgeFM()) {
            NowPlaying.getInstance().cancelPolling();
        }
        OnAirNow.getInstance().deleteObserver(this);
        NavStateManager.getInstance().deleteObserver(this);

    }

    // -----------------------------------------------------------------------------------------------
    // ----------------------------------- ONCREATE CHILDREN -----------------------------------------
    // -----------------------------------------------------------------------------------------------

    private void initView() {
        viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher);
        // These slide animations are used only by playLiveStream; playOnDemand and onResume switch
        // without animation.
        slideRightIn = AnimationUtils.loadAnimation(activity, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(activity, R.anim.slide_right_out);
        slideRightIn.setDuration(300);
        slideRightOut.setDuration(300);

        TextView troubleStreamingTextView = (TextView) activity.findViewById(R.id.troubleStreaming);
        troubleStreamingTextView.setTypeface(TypefaceManager.regular);
        // Opens WebViewActivity with the trouble-streaming URL taken from string resources.
        troubleStreamingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL_KEY, activity.getResources().getString(R.string.trouble_streaming_url));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Initialise the Live Stream for the AudioPlayerActivity
     */
    private void initLiveStream() {
        // When the activity is restored, the fragment manager re-creates the fragments it saved
        // (MainActivity saves none). Adding them again here would stack duplicates in the container.
        if (activity.findViewById(R.id.live_stream_fragment_container) != null) {
            // If the fragment manager holds the fragment already, that one is used
            LSFrag = (LiveStreamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.live_stream_fragment_container);
            // LSFrag stays null when the container is missing, and playLiveStream passes it to
            // startAndBind as it is.
            if (LSFrag == null) {
                // Create the audio controller fragment,
                // and add the fragment to the corresponding container
                LSFrag = new LiveStreamFragment();
                LSFrag.setArguments(activity.getIntent().getExtras());
                activity.getSupportFragmentManager().beginTransaction().add(R.id.live_stream_fragment_container, LSFrag).commit();
            }
        }

        // Other stations get the RadioInfo fragment; George FM gets a banner ad in its place,
        // which must be in that layout.
        if (!App.isGeorgeFM()) {
            // Show the RadioInfo fragment
            if (activity.findViewById(R.id.radio_info_fragment_container) != null) {
                // unless the fragment manager holds it already
                if (activity.getSupportFragmentManager().findFragmentById(R.id.radio_info_fragment_container) == null) {
                    // Create the RadioInfo fragment,
                    // and add the fragment to the corresponding container
                    RadioInfoFragment fragment = new RadioInfoFragment();
                    fragment.setArguments(activity.getIntent().getExtras());
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.radio_info_fragment_container, fragment).commit();
                }
            }
        } else {
            bannerAd = (BannerAd) activity.findViewById(R.id.bannerAd);
            bannerAd.setSections("player", "station");
        }

        //  Show on-air show for live streaming
        showView = (ShowView) activity.findViewById(R.id.showView);
        liveStreamScrollView = (ScrollView) activity.findViewById(R.id.liveStreamScrollView);

        // The show's share button is set up only when radio is live, and is hidden otherwise.
        if (App.isRadioLive()) {
            // Set up the share button
            ShareButton shareButton = (ShareButton) activity.findViewById(R.id.shareButtonShow);
            shareButton.setShareStram();
        } else {
            activity.findViewById(R.id.shareButtonShow).setVisibility(View.GONE);
        }
    }

    private void initOnDemand() {
        Button backButton = (Button) activity.findViewById(R.id.backToLiveStreamButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the live stream and stops on-demand playback.
                playLiveStream();
            }
        });

        TextView backToLiveStreamButtonTitle = (TextView) activity.findViewById(R.id.backToLiveStreamButtonTitle);
        backToLiveStreamButtonTitle.setTypeface(TypefaceManager.title);

        onDemandBannerAd = (BannerAd) activity.findViewById(R.id.bannerAdOnDemand);
        onDemandHeaderContainer = (FrameLayout) activity.findViewById(R.id.onDemandHeaderContainer);

        // AODFrag is left null if the layout has no on-demand container; playOnDemand calls it
        // without a check.
        if (activity.findViewById(R.id.onDemandFragmentContainer) != null) {
            // As with the live stream, a fragment the fragment manager holds already is used, and
            // one is added only when there is none.
            AODFrag = (AudioOnDemandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.onDemandFragmentContainer);
            if (AODFrag == null) {
                AODFrag = new AudioOnDemandFragment();
                AODFrag.setArguments(activity.getIntent().getExtras());
                activity.getSupportFragmentManager().beginTransaction().add(R.id.onDemandFragmentContainer, AODFrag).commit();
            }
        }
    }

    // -----------------------------------------------------------------------------------------------
    // ----------------------------------- SPECIAL METHODS -------------------------------------------
    // -----------------------------------------------------------------------------------------------

    /**
     * Play an AudioOnDemandPlayerItem in the contained AudioOnDemandFragment
     */
    public void playOnDemand(AudioOnDemandPlayerItem item) {
        // The item is stored before AODFrag.playItem() runs, so getAODPlayerItem() already returns
        // it by then.
        setAODItem(item);

        // Switch to the on-demand player without animation
        if (viewSwitcher.getDisplayedChild() == 0) {
            viewSwitcher.setInAnimation(null);
            viewSwitcher.setOutAnimation(null);
            viewSwitcher.showNext();
        }

        // Stopping the live service keeps it from playing alongside the on-demand item.
        LiveStreamServiceBinder.getInstance().forceStop();

        AODFrag.playItem();
        NavStateManager.getInstance().openTray(true);
    }

    /**
     * Do the necessary to switch from on-demand streaming back to live-streaming
     */
    public void playLiveStream() {
        // Stops on-demand playback first, then slides back to child 0 only when another child is
        // showing.
        AudioOnDemandServiceBinder.getInstance().forceStop();

        if (viewSwitcher.getDisplayedChild() != 0) {
            viewSwitcher.setInAnimation(slideRightIn);
            viewSwitcher.setOutAnimation(slideRightOut);
            viewSwitcher.showPrevious();
        }

        // Resets the bar title that setAODItem had set to the item's title.
        NavStateManager.getInstance().setNavigationBarPlayerTitle(activity.getResources().getString(R.string.live_stream_title));

        GATracker.trackEvent("play_station");

        Network.notifyUnavailable(activity);

        // Starts and binds the live service to LSFrag; LSFrag may be null if initLiveStream found
        // no container.
        LiveStreamServiceBinder.getInstance().startAndBind(activity, LSFrag, true);
    }

    // Observable method
    @Override
    public void update(Observable observable, Object data) {
        // Tray opened: polling turns on, or for George FM the banner reloads, and the show
        // refreshes. Tray closed: polling turns off and the scroll view returns to the top. Any
        // OnAirNow notification only refreshes the show.
        if (observable == NavStateManager.getInstance()) {
            if (NavStateManager.getInstance().isOpen()) {
                if (!App.isGeorgeFM()) {
                    NowPlaying.getInstance().setPolling(true);
                } else {
                    if (bannerAd != null) {
                        bannerAd.reload();
                    }
                }
                setShow();
            } else {
                if (!App.isGeorgeFM()) {
                    NowPlaying.getInstance().setPolling(false);
                }

                if (liveStreamScrollView != null) {
                    liveStreamScrollView.scrollTo(0, 0);
                }
            }
        } else {
            setShow();
        }
    }

    /**
     * Any exception from OnAirNow.show() or showView.setShow is swallowed, leaving the last show
     * on screen.
     */
    private void setShow() {
        try {
            if (showView != null) {
                showView.setShow(OnAirNow.show());
            }
        } catch (Exception e) {
        }
    }

    // -----------------------------------------------------------------------------------------------
    // ----------------------------------- GET/SET ---------------------------------------------------
    // -----------------------------------------------------------------------------------------------

    public AudioOnDemandPlayerItem getAODPlayerItem() {
        return AODItem;
    }

    /**
     * A null item changes only the field and the banner sections; the title and header from the
     * last item stay.
     */
    public void setAODItem(AudioOnDemandPlayerItem AODItem) {
        this.AODItem = AODItem;

        if (AODItem != null) {
            // Set the navigation bar player title
            NavStateManager.getInstance().setNavigationBarPlayerTitle(AODItem.getPlayerTitle());

            // Store info in the views
            onDemandHeaderContainer.removeAllViews();
            // Clearing first keeps exactly one header in the container.
            onDemandHeaderContainer.addView(AODItem.getPlayerHeaderView());
        }

        if (onDemandBannerAd != null) {
            // Set the ad sections
            onDemandBannerAd.setSections("player", "on_demand");
        }
    }

    // -----------------------------------------------------------------------------------------------
    // ----------------------------------- PERSISTENCE -----------------------------------------------
    // -----------------------------------------------------------------------------------------------

    private void storeAODItem() {
        // Nothing is written when no item is set. A write failure, including an item that cannot
        // be serialised, is ignored, and the stream is closed in finally.
        if (AODItem != null) {
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(App.getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE));

                // Serialise the item
                os.writeObject(AODItem);
            } catch (IOException e) {
                // Do nothing
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Any failure, such as a missing file or a class mismatch, yields null instead of an
     * exception.
     */
    private AudioOnDemandPlayerItem readAODItem() {
        AudioOnDemandPlayerItem item = null;
        ObjectInputStream is = null;

        try {
            is = new ObjectInputStream(App.getContext().openFileInput(FILE_NAME));
            item = (AudioOnDemandPlayerItem) is.readObject();
        } catch (Exception ioe) {
            // Do nothing
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }

        // The file is deleted whether or not the read succeeded, so each stored item is restored
        // at most once.
        App.getContext().deleteFile(FILE_NAME);

        return item;
    }

    // -----------------------------------------------------------------------------------------------
    // ----------------------------------- VISIBILITY MANAGEMENT -------------------------------------
    // -----------------------------------------------------------------------------------------------

    public int getDisplayedChild() {
        // Returns -1 when no switcher was found, for instance before onCreate has run.
        return viewSwitcher != null ? viewSwitcher.getDisplayedChild() : -1;
    }
}
