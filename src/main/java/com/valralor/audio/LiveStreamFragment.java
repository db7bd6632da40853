/*
 * Runs the live radio stream screen: a play/stop button, a volume slider, a stream-quality toggle
 * and, when App.isRadioLive() holds, social and watch buttons for the show on air. A tap on play
 * goes to LiveStreamServiceBinder, which starts or stops the playback service. The service reports
 * back through notifyPlayerState, notifyMediaPlayer and notifyPrerollComplete. Reported states
 * pass through setState, which stores the state, posts it to UIHandler to redraw and releases the
 * service on an error or a forced stop. OnAirNow and NavStateManager both notify update(): the
 * first refreshes the show's buttons, and the second starts or stops the volume slider and may
 * start playback on its own.
 */
package com.valralor.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.SettingsFragment;
import com.valralor.library.R;
import com.valralor.navigation.NavStateManager;
import com.valralor.network.Network;
import com.valralor.radio.OnAirNow;
import com.valralor.radio.Show;
import com.valralor.regions.Region;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

/**
 * Takes callbacks from the playback service, from two Observables and from Region through one
 * instance. NavStateManager is added in onCreate and removed in onDestroy; OnAirNow and Region are
 * removed in onStop or onDestroy.
 */
public class LiveStreamFragment extends Fragment implements LiveStreamService.LiveStreamServiceListener, Observer, Region.RegionListener
{
    /**
     * Boolean preference in PREFS; true means high quality, and a missing value reads as low.
     */
    public static final String QUALITY_KEY = "com.valralor.audio.LiveStream.Quality";

    /**
     * Holds one of LS_STOPPED, LS_PROCESSING, LS_PLAYING or LS_ERROR, and play() branches on it.
     * LS_FORCED_STOP is never stored, because setState maps it to LS_STOPPED.
     */
    private int state;
    /**
     * Passed to startAndBind. Cleared when the service reports the preroll done, and set again
     * each time NavStateManager reports open, so reopening asks for a preroll again.
     */
    private boolean prerollRequired = true;

    /**
     * Assigned only when App.isRadioLive(), and setUpFacebookTwitterAndEmailSocialButtons uses
     * them, so that method is only reached on that path or from an OnAirNow update.
     */
    private ImageButton buttonFacebook;
    private ImageButton buttonTwitter;
    private ImageButton buttonEmail;

    private Button playButton;
    /**
     * Stays null unless App.isRadioLive(); UIHandler tests it to choose how much of the state to
     * draw.
     */
    private Button watchButton;
    private ProgressBar progressBar;
    private TextView errorText;
    private VolumeSliderControl volumeControl;
    private Button streamQualityButton;
    private TextView streamQualityLabel;
    private View streamQualityView;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // While this activity is in front, the hardware volume keys change the music stream.
        getActivity().setVolumeControlStream( AudioManager.STREAM_MUSIC );
        // Registered here rather than in onStart, so navigation events still arrive while the
        // fragment is stopped.
        NavStateManager.getInstance().addObserver( this );
        // Set directly, so no message is posted to UIHandler here.
        state = LS_STOPPED;
    }

    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        // The fragment manager attaches the view itself, so it is not added to container here.
        View view = inflater.inflate( R.layout.fragment_live_stream, container, false );
        initView( view );

        return view;
    }

    private void setUpSocialButtonsIfApplicable( View view )
    {
        // Hidden first, so builds for which App.isRadioLive() is false never show the container.
        view.findViewById( R.id.socialButtonsContainer ).setVisibility( View.GONE );

        if ( App.isRadioLive() )
        {
            view.findViewById( R.id.socialButtonsContainer ).setVisibility( View.VISIBLE );

            // Only radio-live builds register with OnAirNow, so only they receive show changes in
            // update().
            OnAirNow.getInstance().addObserver( this );
            buttonFacebook = (ImageButton)view.findViewById( R.id.buttonFacebook );
            // All three start hidden, and the setup call below shows those whose links are valid.
            buttonFacebook.setVisibility( View.GONE );
            buttonTwitter = (ImageButton)view.findViewById( R.id.buttonTwitter );
            buttonTwitter.setVisibility( View.GONE );
            buttonEmail = (ImageButton)view.findViewById( R.id.buttonEmail );
            buttonEmail.setVisibility( View.GONE );

            ImageButton buttonPhone = (ImageButton)view.findViewById( R.id.buttonPhone );
            buttonPhone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    Utility.callPhone( getActivity(), App.getContext().getString( R.string.contact_phone ) );
                }
            });

            // A null show leaves all three buttons hidden.
            setUpFacebookTwitterAndEmailSocialButtons( OnAirNow.show() );
        }
    }

    private void initView( View view )
    {
        setUpSocialButtonsIfApplicable( view );

        playButton = (Button)view.findViewById( R.id.playPauseButton );
        playButton.setTypeface( TypefaceManager.title );
        playButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View view )
            {
                play();
            }
        } );

        progressBar = (ProgressBar)view.findViewById( R.id.progressBar );
        errorText = (TextView)view.findViewById( R.id.errorText );
        errorText.setTypeface( TypefaceManager.title );

        volumeControl = (VolumeSliderControl)view.findViewById( R.id.volumeControl );

        streamQualityButton = (Button)view.findViewById( R.id.streamQualityButton );
        streamQualityButton.setTypeface( TypefaceManager.bold );
        streamQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streamQuality();
            }
        });
        streamQualityLabel = (TextView)view.findViewById( R.id.streamQualityLabel );
        streamQualityLabel.setTypeface( TypefaceManager.bold );
        streamQualityView = view.findViewById( R.id.streamQuality );
        // Must run after streamQualityLabel is assigned, because showStreamQuality writes to it.
        readStreamQuality();

        if ( Config.getInstance().canSwitchStreamQuality() )
        {
            streamQualityView.setVisibility( View.VISIBLE );
        }
        else
        {
            // INVISIBLE keeps the control's space in the layout, whereas GONE would not.
            streamQualityView.setVisibility( View.INVISIBLE );
        }

        if ( App.isRadioLive() )
        {
            watchButton = (Button)view.findViewById( R.id.watchButton );
            watchButton.setTypeface( TypefaceManager.title );
            watchButton.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View view )
                {
                    watch();
                }
            } );

            // With no show on air, the watch button keeps the visibility it has in the layout.
            if ( OnAirNow.show() != null )
            {
                if ( OnAirNow.show().getLiveStream() )
                {
                    watchButton.setVisibility( View.VISIBLE );
                }
                else
                {
                    watchButton.setVisibility( View.GONE );
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Paired with volumeControl.stop() in onStop.
        volumeControl.start( getActivity() );

        // A service still running from an earlier bind is reattached, and it is assumed to be
        // playing without asking it.
        if ( LiveStreamServiceBinder.isServiceRunning( getActivity() ) )
        {
            LiveStreamServiceBinder.getInstance().bind( getActivity(), this );
            // Set without setState, so nothing is posted to UIHandler here.
            state = LS_PLAYING;

            if ( App.isMoreFM() || App.isTheBreeze() || App.isMagic() )
            {
                // Region changes are only listened for while playing; setState removes the
                // listener on any other state.
                Region.addListener( this );
            }
        }
        else
        {
            // Goes through setState so the screen shows stopped and the region listener is
            // removed.
            setState( LS_STOPPED );
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        volumeControl.stop();

        if ( App.isMoreFM() || App.isTheBreeze() || App.isMagic() )
        {
            Region.removeListener( this );
            // Removed here only for these three apps; onDestroy removes it for every build.
            OnAirNow.getInstance().deleteObserver( this );
        }

        // Unbinds without stopping, so a running service outlives this stop and onStart finds it
        // again through isServiceRunning.
        LiveStreamServiceBinder.getInstance().unbind( getActivity() );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        NavStateManager.getInstance().deleteObserver( this );
        // Also reached when no observer was added; deleting an observer that is not registered
        // does nothing in java.util.Observable.
        OnAirNow.getInstance().deleteObserver( this );

        if ( App.isMoreFM() || App.isTheBreeze() || App.isMagic() )
        {
            Region.removeListener( this );
        }
    }

    /**
     * Works as a toggle on state. Idle or failed starts the service; loading or playing stops it.
     * Starting leaves state unchanged until the service calls notifyPlayerState.
     */
    private void play()
    {
        switch ( state )
        {
            case LS_STOPPED:
            case LS_ERROR:
            {
                GATracker.trackEvent( "play_station" );
                // Called before the start, and the start is attempted whatever this does.
                Network.notifyUnavailable( getActivity() );
                LiveStreamServiceBinder.getInstance().startAndBind( getActivity(), this, prerollRequired );
                break;
            }
            case LS_PROCESSING:
            case LS_PLAYING:
            {
                LiveStreamServiceBinder.getInstance().unbindAndStop( getActivity() );
                // LS_STOPPED rather than LS_FORCED_STOP, so setState does not call unbindAndStop a
                // second time.
                setState( LS_STOPPED );
                break;
            }
        }
    }

    /**
     * Opens the show's stream link only when a show is on air, it is flagged as live-streamed and
     * its URL is non-null; otherwise the tap does nothing.
     */
    private void watch()
    {
        if ( OnAirNow.show() != null )
        {
            if ( OnAirNow.show().getLiveStream() )
            {
                String url = OnAirNow.show().getLiveStreamURL();
                if ( url != null )
                {
                    Utility.openLinkInExternalBrownser( getActivity(), url );
                }
            }
        }
    }

    /**
     * Shows a state on screen. While the watch button is visible only the play button's text
     * changes, and the progress bar and error text keep whatever they last showed.
     */
    private final Handler UIHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            // msg.what carries the state that setState posted; a value outside the four cases
            // changes nothing.
            if ( watchButton != null && watchButton.getVisibility() == View.VISIBLE )
            {
                switch ( msg.what )
                {
                    case LS_STOPPED:
                        playButton.setText( R.string.live_stream_play_button_title );
                        break;
                    // Loading and playing both show the stop text, matching play(), which stops
                    // the service in either state.
                    case LS_PROCESSING:
                        playButton.setText( R.string.live_stream_stop_button_title );
                        break;
                    case LS_PLAYING:
                        playButton.setText( R.string.live_stream_stop_button_title );
                        break;
                    case LS_ERROR:
                        playButton.setText( R.string.live_stream_play_button_title );
                        break;
                }
            }
            else
            {
                switch ( msg.what )
                {
                    case LS_STOPPED:
                        progressBar.setVisibility( View.INVISIBLE );
                        playButton.setText( R.string.live_stream_play_button_title );
                        errorText.setVisibility( View.INVISIBLE );
                        break;
                    case LS_PROCESSING:
                        progressBar.setVisibility( View.VISIBLE );
                        playButton.setText( R.string.live_stream_stop_button_title );
                        errorText.setVisibility( View.INVISIBLE );
                        break;
                    case LS_PLAYING:
                        progressBar.setVisibility( View.INVISIBLE );
                        playButton.setText( R.string.live_stream_stop_button_title );
                        errorText.setVisibility( View.INVISIBLE );
                        break;
                    case LS_ERROR:
                        progressBar.setVisibility( View.INVISIBLE );
                        playButton.setText( R.string.live_stream_play_button_title );
                        // The error text is shown only in this layout; with the watch button
                        // visible, an error changes just the button text.
                        errorText.setVisibility( View.VISIBLE );
                        break;
                }
            }
        }
    };

    /**
     * Every state change goes through here: it keeps the region listener and the displayed state
     * in step, and it releases the service after a failure or a cancel. For MoreFM, The Breeze and
     * Magic, region changes are listened for only while playing.
     */
    private void setState( int _state )
    {
        if ( App.isMoreFM() || App.isTheBreeze() || App.isMagic() )
        {
            if ( _state == LS_PLAYING )
            {
                Region.addListener( this );
            }
            else
            {
                Region.removeListener( this );
            }
        }

        // A cancelled stream is shown as idle
        state = (_state == LS_FORCED_STOP) ? LS_STOPPED : _state;

        // Drawing happens later on the thread that created UIHandler, not inside this call.
        UIHandler.sendEmptyMessage( state );

        if(_state == LS_ERROR){
            // Records the OS release and device model with the failure, and -1 as the event value.
            GATracker.trackEvent( "audio_failed", Build.VERSION.RELEASE, Build.MODEL, -1 );
        }

        // A Stream play failure
        // A cancellation by the user
        if ( _state == LS_FORCED_STOP || _state == LS_ERROR)
        {
            // Releases the service and the slider's player. A stop from play() arrives as
            // LS_STOPPED and skips this, because play() has already stopped the service.
            LiveStreamServiceBinder.getInstance().unbindAndStop( getActivity() );
            volumeControl.clearMediaPlayer();
        }
    }

    /**
     * The same file holds SettingsFragment.PLAY_AUTOMATICALLY_KEY, which playAutomatically()
     * reads.
     */
    private static final String PREFS = "com.valralor.library.Prefs";

    /**
     * Cached copy of the stored choice; false means low.
     */
    private boolean highStreamQuality = false;

    private void readStreamQuality()
    {
        // A missing key reads false, which is low quality.
        highStreamQuality = App.getContext().getSharedPreferences(
                PREFS, Context.MODE_PRIVATE ).
                getBoolean( QUALITY_KEY, false );
        showStreamQuality();
    }

    private void storeStreamQuality()
    {
        SharedPreferences prefs = App.getContext().getSharedPreferences(
                PREFS, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( QUALITY_KEY, highStreamQuality );
        // commit() writes synchronously before returning.
        editor.commit();
    }

    private void showStreamQuality()
    {
        if ( highStreamQuality )
        {
            streamQualityLabel.setText( getResources().getString( R.string.live_stream_quality_high ) );
        }
        else
        {
            streamQualityLabel.setText( getResources().getString( R.string.live_stream_quality_low ) );
        }
    }

    /**
     * Does nothing when the value is unchanged, so there is no redundant write and no stream
     * switch. The value is stored before switchStreamQuality runs, so a read of QUALITY_KEY during
     * the switch sees the new value.
     */
    private void setHighStreamQuality( boolean highStreamQuality )
    {
        if ( this.highStreamQuality != highStreamQuality )
        {
            this.highStreamQuality = highStreamQuality;
            showStreamQuality();
            storeStreamQuality();
            LiveStreamServiceBinder.getInstance().switchStreamQuality();
        }
    }

    private void streamQuality()
    {
        // Flips the current choice; for example, low becomes high, and the label, the preference
        // and the stream all follow.
        setHighStreamQuality( !highStreamQuality );
    }

    // LiveStreamServiceListener

    public void notifyPrerollComplete()
    {
        // Later starts skip the preroll until update() sets this again when navigation reopens.
        prerollRequired = false;
    }

    public void notifyPlayerState( int state )
    {
        // The parameter hides the field; the field is changed only inside setState.
        setState( state );
    }

    public void notifyMediaPlayer( MediaPlayer player, boolean set )
    {
        // Skipped until initView has assigned the slider.
        if ( volumeControl != null )
        {
            if ( set )
            {
                volumeControl.setMediaPlayer( player );
            }
            else
            {
                // Detaches this specific player, unlike the no-argument clearMediaPlayer() that
                // setState uses.
                volumeControl.clearMediaPlayer( player );
            }
        }
    }

    // Settings

    private boolean playAutomatically()
    {
        // A missing key means no auto-play.
        return App.getContext().getSharedPreferences(
                PREFS, Context.MODE_PRIVATE ).
                getBoolean( SettingsFragment.PLAY_AUTOMATICALLY_KEY, false );
    }

    private void setUpFacebookTwitterAndEmailSocialButtons( Show currentOnAirShow )
    {
        // A null show leaves all three buttons as they were.
        if ( currentOnAirShow != null )
        {
            // Facebook
            final String facebookLink = currentOnAirShow.getFacebook();
            buttonFacebook.setVisibility( View.GONE );
            // Each button is hidden first and shown only when Config.valid accepts its link; the
            // final local is what the click listener captures.
            if ( Config.valid( facebookLink ) )
            {
                buttonFacebook.setVisibility( View.VISIBLE );
                buttonFacebook.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        Utility.launchFacebook( getActivity(), facebookLink );
                    }
                } );
            }
            else
            {
                buttonFacebook.setVisibility( View.GONE );
            }

            // Twitter
            final String twitterLink = currentOnAirShow.getTwitter();
            buttonTwitter.setVisibility( View.GONE );
            if ( Config.valid( twitterLink ) )
            {
                buttonTwitter.setVisibility( View.VISIBLE );
                buttonTwitter.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        Utility.launchTwitter( getActivity(), twitterLink );
                    }
                } );
            }
            else
            {
                buttonTwitter.setVisibility( View.GONE );
            }

            // Email
            final String currentShowEmail = currentOnAirShow.getEmail();
            buttonEmail.setVisibility( View.GONE );
            if ( Config.valid( currentShowEmail ) )
            {
                buttonEmail.setVisibility( View.VISIBLE );
                buttonEmail.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        String[] emailsTo = new String[] { currentShowEmail };
                        // Opens a message to the show's address with an empty subject and body.
                        Utility.openExternalEmailProgram( getActivity(), "", "", null, emailsTo );
                    }
                } );
            }
            else
            {
                buttonEmail.setVisibility( View.GONE );
            }
        }
    }

    // Observer

    public void update( Observable observable, Object data )
    {
        // OnAirNow notifies about show changes; any other source is treated as navigation.
        if ( observable instanceof OnAirNow )
        {
            // The show may be null; the setup method then changes nothing.
            setUpFacebookTwitterAndEmailSocialButtons( OnAirNow.show() );

            if ( App.isRadioLive() && OnAirNow.show() != null )
            {
                if ( OnAirNow.show().getLiveStream() )
                {
                    watchButton.setVisibility( View.VISIBLE );
                }
                else
                {
                    watchButton.setVisibility( View.GONE );
                }
            }
        }
        else if ( NavStateManager.getInstance().isOpen() )
        {
            // Navigation opened: a new preroll is required. Auto-play starts from stopped, or from
            // error only while AudioPlayerManager shows child 0, and only if the setting is on.
            prerollRequired = true;
            if ( state == LS_STOPPED )
            {
                if ( playAutomatically() )
                {
                    play();
                }
            }
            else if ( state == LS_ERROR )
            {
                if ( AudioPlayerManager.getInstance().getDisplayedChild() == 0 )
                {
                    if ( playAutomatically() )
                    {
                        play();
                    }
                }
            }
            // The slider runs only while navigation is open; otherwise it is stopped below.
            volumeControl.start( getActivity() );
        }
        else
        {
            volumeControl.stop();
        }
    }

    // RegionListener

    public void regionChanged()
    {
        // The region itself is not read here; the binder is only told that it changed.
        LiveStreamServiceBinder.getInstance().regionChanged();
    }
}
