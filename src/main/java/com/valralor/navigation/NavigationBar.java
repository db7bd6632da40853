/*
 * A navigation bar view that inflates its layout, looks up and styles its child views according to
 * App flags, and builds a fixed set of animations once. It observes NavStateManager: each tray
 * open or close reaches update(), which rotates the arrow, slides the player title in or out, and
 * moves either the main layout or, while a show title is displayed, the show layout. Titles are
 * kept on a stack: setTitle resets it, while pushTitle and popTitle change it. Each displayed
 * title can switch the bar between HOME_CONFIGURATION and DEFAULT_CONFIGURATION, which slides the
 * logo and shows or hides the button titles. The preroll callbacks toggle the TV progress bar.
 */
package com.valralor.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;
import com.valralor.video.VideoWithPrerollCommands;

import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

public class NavigationBar extends FrameLayout implements Observer, VideoWithPrerollCommands.VideoWithPrerollCommandsInterface
{
    private static final String TAG = NavigationBar.class.getSimpleName();

    /**
     * The only two values setConfiguration reacts to; any other value is stored but changes no
     * view.
     */
    public static final int DEFAULT_CONFIGURATION = 0;
    public static final int HOME_CONFIGURATION = 1;
    /**
     * Distance in dp of every slide animation below, converted to pixels once through
     * Utility.dpToPx in setupAnimations.
     */
    private static final int SHOW_HIDE_VERTICAL_DP = 50;
    private static final int ANIMATION_DURATION = 100; // milliseconds

    /**
     * Starts at HOME_CONFIGURATION, and setConfiguration acts only on a change, so an early
     * setConfiguration(HOME_CONFIGURATION) does nothing.
     */
    private int configuration = HOME_CONFIGURATION;

    /**
     * True while the show layout is displayed. It decides whether a player open or close moves
     * showLayout or mainLayout, and it keeps the player-hide listener from making navTitleMain
     * visible again.
     */
    private boolean isShowTitle = false;

    private View navButton;
    private ImageView buttonArrow;
    private TextView navButtonTitle;
    /**
     * Stays null when App.isMagic() is true, which is why every use checks for null.
     */
    private TextView textViewTVTitle;
    private View mainLayout;
    private View tvTopButton;
    private TextView navTitleMain;
    private ImageView mainLogo;
    private TextView playerTitle;
    private TextView showTitle;
    private ImageView navImageShow;
    private View showLayout;
    /**
     * The main title's starting size in dp, read once after inflation. setTitleText uses it as the
     * base for the main title's size.
     */
    private float textSize;

    /**
     * Looked up only when App.isMagic() is false.
     */
    private ProgressBar progressBarTV;

    // Animations we'll use
    private RotateAnimation arrowToUpAnimation;
    private RotateAnimation arrowToDownAnimation;
    private TranslateAnimation mainLogoHideAnimation;
    private TranslateAnimation mainLogoShowAnimation;
    private TranslateAnimation mainLayoutHideAnimation;
    private TranslateAnimation mainLayoutShowAnimation;
    private TranslateAnimation playerLayoutHideAnimation;
    private TranslateAnimation playerLayoutShowAnimation;

    private TranslateAnimation showLayoutHideAnimation;
    private TranslateAnimation showLayoutShowAnimation;

    private TranslateAnimation showLayoutPlayerOpenAnimation;
    private TranslateAnimation showLayoutPlayerCloseAnimation;

    private ScaleAnimation scaleDownAnimation;
    private ScaleAnimation scaleUpAnimation;

    /**
     * Set true when the preroll fetch starts and false when a preroll arrives.
     */
    private boolean watchTVCalledAlready;

    public NavigationBar(Context context)
    {
        super(context);
        // The layout is attached to this view, so initView's findViewById calls find its children;
        // each constructor repeats this pair of calls.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        initView();
    }

    public void watchTV() {
        // getContext() must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity fragmentActivity = (FragmentActivity)getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://m.radio.example/tv.aspx?from=android"));
        fragmentActivity.startActivity(intent);
    }

    private void initButton() {


        // When App.isMagic() is true, the TV button, progress bar and TV title are never looked
        // up, and those fields stay null.
        if (!App.isMagic()) {
            progressBarTV = (ProgressBar)findViewById(R.id.progressBarTV);

            tvTopButton = findViewById(R.id.tvTopButton);

            if (App.isTheEdge()) {
                tvTopButton.setVisibility(View.VISIBLE);
                tvTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        watchTV();
                    }
                });
            } else {
                tvTopButton.setVisibility(View.GONE);

            }

            textViewTVTitle = (TextView)findViewById(R.id.textViewTVTitle);
            textViewTVTitle.setTypeface(TypefaceManager.title);
        }

        navButtonTitle = (TextView)findViewById(R.id.navButtonTitle);

        if (App.isRadioLive()) {
            navButtonTitle.setTypeface(TypefaceManager.oxygenBold);
        } else {
            navButtonTitle.setTypeface(TypefaceManager.title);
        }

        buttonArrow = (ImageView)findViewById(R.id.navButtonArrow);
        navButton = findViewById(R.id.navButton);
        // Tapping the button toggles the tray through NavStateManager.onClick; the resulting open
        // or close then returns here through update().
        navButton.setOnClickListener(NavStateManager.getInstance());
    }

    private void initMainLayout() {
        mainLayout = findViewById(R.id.navLayoutMain);
        navTitleMain = (TextView)findViewById(R.id.navTitleMain);
        navTitleMain.setTypeface(TypefaceManager.title);
        mainLogo = (ImageView)findViewById(R.id.navImageMain);
    }

    private void initPlayerLayout() {
        playerTitle = (TextView)findViewById(R.id.navTitlePlayer);
        playerTitle.setTypeface(TypefaceManager.title);
        playerTitle.setVisibility(View.GONE);
    }

    private void initShowLayout() {
        showLayout = findViewById(R.id.navLayoutShow);
        showTitle = (TextView)findViewById(R.id.navTitleShow);
        showTitle.setTypeface(TypefaceManager.title);
        navImageShow = (ImageView)findViewById(R.id.navImageShow);
        showLayout.setVisibility(View.GONE);
    }

    private void removeWhiteArrowsIfApplicable() {
        if (App.isTheEdge()) {
            findViewById(R.id.navButtonArrow).setVisibility(View.GONE);
        }
    }

    private void initView()
    {
        if (App.isRadioLive() || App.isTheBreeze() || App.isMoreFM()) {
            // The speaker image is hidden for these three flags only.
            findViewById(R.id.speakerImage).setVisibility(View.GONE);
        }

        watchTVCalledAlready = false;

        // The child views must be found before the colour block and the textSize read below,
        // because both use navTitleMain, playerTitle and showTitle.
        initButton();
        initMainLayout();
        removeWhiteArrowsIfApplicable();
        initPlayerLayout();
        initShowLayout();

        // Initialise used animations
        setupAnimations();

        // Let the state manager know about us to receive notifications when the player state changes
        NavStateManager.getInstance().setNavigationBar(this);
        // Child views and animations are set up before registering, since update() starts
        // animations on them. Each new bar is added as an observer, and MainActivity removes its
        // bar again when it is destroyed; only the latest bar receives the title calls.
        NavStateManager.getInstance().addObserver(this);

        if (App.isMaiFM() || App.isMoreFM() || App.isTheSound() || App.isTheBreeze()) {
            int color;

            // Fetch the color
            if (App.isTheSound()) {
                // Only App.isTheSound() and App.isTheBreeze() get their own colour; App.isMaiFM()
                // and App.isMoreFM() fall through to light_color.
                color = getContext().getResources().getColor(R.color.highlight_color);
            } else if (App.isTheBreeze()) {
                color = getContext().getResources().getColor(R.color.dark_color);
            } else {
                color = getContext().getResources().getColor(R.color.light_color);
            }

            // Set the color in the texts
            navTitleMain.setTextColor(color);
            playerTitle.setTextColor(color);
            showTitle.setTextColor(color);
        }

        // The size is converted from pixels so it can be given back to setTextSize in
        // setTitleText.
        textSize = Utility.pxToDp(navTitleMain.getTextSize());
    }

    private void setupAnimations() {
        // Turns the arrow half a turn around its own centre (pivot 0.5, 0.5). Because of fillAfter
        // it stays in the end pose, so the arrow keeps pointing up until arrowToDownAnimation
        // turns it back.
        arrowToUpAnimation = new RotateAnimation(
                0,
                -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowToUpAnimation.setInterpolator(new LinearInterpolator());
        arrowToUpAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        arrowToUpAnimation.setFillAfter(true);

        arrowToDownAnimation = new RotateAnimation(
                -180,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowToDownAnimation.setInterpolator(new LinearInterpolator());
        arrowToDownAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        arrowToDownAnimation.setFillAfter(true);

        // Slides the logo up by SHOW_HIDE_VERTICAL_DP. The view's visibility never changes;
        // fillAfter alone keeps it at the offset, and mainLogoShowAnimation returns it from there
        // to 0.
        mainLogoHideAnimation = new TranslateAnimation(0,0,0, Utility.dpToPx(-SHOW_HIDE_VERTICAL_DP));
        mainLogoHideAnimation.setInterpolator(new LinearInterpolator());
        mainLogoHideAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        mainLogoHideAnimation.setFillAfter(true);

        mainLogoShowAnimation = new TranslateAnimation(0,0,Utility.dpToPx(-SHOW_HIDE_VERTICAL_DP),0);
        mainLogoShowAnimation.setInterpolator(new LinearInterpolator());
        mainLogoShowAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        mainLogoShowAnimation.setFillAfter(true);

        // The main layout moves down when hidden, while the player and show layouts below move up
        // when hidden.
        mainLayoutHideAnimation = new TranslateAnimation(0,0,0, Utility.dpToPx(SHOW_HIDE_VERTICAL_DP));
        mainLayoutHideAnimation.setInterpolator(new LinearInterpolator());
        mainLayoutHideAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        mainLayoutHideAnimation.setFillAfter(true);

        mainLayoutShowAnimation = new TranslateAnimation(0,0,Utility.dpToPx(SHOW_HIDE_VERTICAL_DP),0);
        mainLayoutShowAnimation.setInterpolator(new LinearInterpolator());
        mainLayoutShowAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        mainLayoutShowAnimation.setFillAfter(true);

        playerLayoutHideAnimation = new TranslateAnimation(0,0,0,-Utility.dpToPx(SHOW_HIDE_VERTICAL_DP));
        playerLayoutHideAnimation.setInterpolator(new LinearInterpolator());
        playerLayoutHideAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        playerLayoutHideAnimation.setFillAfter(true);
        // When the slide out ends, navTitleMain becomes visible again, but only when no show title
        // is displayed; otherwise it stays GONE under the show layout.
        playerLayoutHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the Player layout is hidden, show the main title
                if (!App.isMagic() && !isShowTitle) {
                    navTitleMain.setVisibility(View.VISIBLE);
                }

            }
        });

        playerLayoutShowAnimation = new TranslateAnimation(0,0,-Utility.dpToPx(SHOW_HIDE_VERTICAL_DP),0);
        playerLayoutShowAnimation.setInterpolator(new LinearInterpolator());
        playerLayoutShowAnimation.setDuration(ANIMATION_DURATION); // milliseconds
        playerLayoutShowAnimation.setFillAfter(true);
        // Hides navTitleMain as soon as the player title starts sliding in, so the two titles
        // never show together.
        playerLayoutShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hide the main title
                if (!App.isMagic()) {
                    navTitleMain.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        showLayoutHideAnimation = new TranslateAnimation(0, 0, 0, -Utility.dpToPx(SHOW_HIDE_VERTICAL_DP));
        showLayoutHideAnimation.setInterpolator(new LinearInterpolator());
        showLayoutHideAnimation.setDuration(ANIMATION_DURATION);
        showLayoutHideAnimation.setFillAfter(true);
        // As with the player title, the main title returns only after the show layout has finished
        // sliding out.
        showLayoutHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the Show layout is hidden, show the main title
                if (!App.isMagic()) {
                    navTitleMain.setVisibility(View.VISIBLE);
                }
            }
        });

        showLayoutShowAnimation = new TranslateAnimation(0, 0, -Utility.dpToPx(SHOW_HIDE_VERTICAL_DP), 0);
        showLayoutShowAnimation.setInterpolator(new LinearInterpolator());
        showLayoutShowAnimation.setDuration(ANIMATION_DURATION);
        showLayoutShowAnimation.setFillAfter(true);
        showLayoutShowAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Hide the main title
                if (!App.isMagic() ) {
                    navTitleMain.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

        });

        // While a show title is displayed, opening the player pushes the show layout down by the
        // same distance. showLayoutPlayerCloseAnimation brings it back to 0.
        showLayoutPlayerOpenAnimation = new TranslateAnimation(0, 0, 0, Utility.dpToPx(SHOW_HIDE_VERTICAL_DP));
        showLayoutPlayerOpenAnimation.setInterpolator(new LinearInterpolator());
        showLayoutPlayerOpenAnimation.setDuration(ANIMATION_DURATION);
        showLayoutPlayerOpenAnimation.setFillAfter(true);

        showLayoutPlayerCloseAnimation = new TranslateAnimation(0, 0, Utility.dpToPx(SHOW_HIDE_VERTICAL_DP), 0);
        showLayoutPlayerCloseAnimation.setInterpolator(new LinearInterpolator());
        showLayoutPlayerCloseAnimation.setDuration(ANIMATION_DURATION);
        showLayoutPlayerCloseAnimation.setFillAfter(true);


        // Shrinks the width to 10% around the right edge (pivot 1.0, 0.5) and keeps the height;
        // scaleUpAnimation grows it back from 10%.
        scaleDownAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setInterpolator(new LinearInterpolator());
        scaleDownAnimation.setDuration(ANIMATION_DURATION);
        scaleDownAnimation.setFillAfter(true);

        scaleUpAnimation = new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setInterpolator(new LinearInterpolator());
        scaleUpAnimation.setDuration(ANIMATION_DURATION);
        scaleUpAnimation.setFillAfter(true);
    }

    private void playerOpened()
    {
        // Stop any running animation before starting the new one
        buttonArrow.clearAnimation();
        buttonArrow.startAnimation(arrowToUpAnimation);

        navButtonTitle.setText(getResources().getString(R.string.live_stream_close_button_title));

        if (textViewTVTitle != null) {
            // This text view doesn't exist for The Magic
            textViewTVTitle.setVisibility(View.GONE);
        }

        // Show the player title first before hiding the main layout
        playerTitle.clearAnimation();
        playerTitle.startAnimation(playerLayoutShowAnimation);
        // playerTitle starts GONE from initPlayerLayout. It is made visible here, and nothing in
        // this class sets it GONE again; after a close, fillAfter keeps it shifted up out of
        // place.
        playerTitle.setVisibility(View.VISIBLE);

        // With a show title displayed, showShowTitle has already moved the main layout away, so
        // only the show layout moves.
        if (isShowTitle) {
            showLayout.clearAnimation();
            showLayout.startAnimation(showLayoutPlayerOpenAnimation);
        } else {
            // Next, hide the main layout
            mainLayout.clearAnimation();
            mainLayout.startAnimation(mainLayoutHideAnimation);

            // For App.isMagic() the player listeners never change navTitleMain's visibility, so it
            // is slid along with the main layout.
            if (App.isMagic()) {
                navTitleMain.clearAnimation();
                navTitleMain.startAnimation(mainLayoutHideAnimation);
            }
        }
    }

    private void playerClosed()
    {
        // Stop any running animation before starting the new one
        buttonArrow.clearAnimation();
        buttonArrow.startAnimation(arrowToDownAnimation);

        navButtonTitle.setText(getResources().getString(R.string.live_stream_open_button_title));

        if (textViewTVTitle != null) {
            textViewTVTitle.setText(getResources().getString(R.string.text_view_tv_title_open));

            // The TV title returns only in the home configuration; in the default configuration it
            // stays hidden after the player closes.
            if (getConfiguration() == HOME_CONFIGURATION) {
                textViewTVTitle.setVisibility(View.VISIBLE);
            }
        }

        // Hide the player layout
        playerTitle.clearAnimation();
        playerTitle.startAnimation(playerLayoutHideAnimation);

        if (isShowTitle) {
            showLayout.clearAnimation();
            showLayout.startAnimation(showLayoutPlayerCloseAnimation);
        } else {
            // Next, show the main layout
            mainLayout.clearAnimation();
            mainLayout.startAnimation(mainLayoutShowAnimation);

            if (App.isMagic()) {
                navTitleMain.clearAnimation();
                navTitleMain.startAnimation(mainLayoutShowAnimation);
            }
        }
    }

    // This is called when the player state changes and it's mostly a cue to activate change in the view based
    // on its state.
    @Override
    public void update(Observable o, Object arg)
    {
        // NavStateManager calls notifyObservers() without an argument, so arg is null and the
        // current state is read from the manager instead.
        if (NavStateManager.getInstance().isOpen())
            playerOpened();
        else
            playerClosed();
    }

    public void setConfiguration(int configuration) {

        // Acting only on a change keeps repeated calls with the same value from restarting the
        // logo animation.
        if (this.configuration != configuration) {

            this.configuration = configuration;

            switch (configuration) {


                // Moving away from home: the logo slides up out of place, and the button and TV
                // titles are hidden, except with the flags that skip that step. With
                // App.isRadioLive() the titles are cleared of animation but stay visible.
                case DEFAULT_CONFIGURATION: {

                    if (!App.isMoreFM() && !App.isTheBreeze()) {
                        navButtonTitle.clearAnimation();
                        if (textViewTVTitle != null) {
                            textViewTVTitle.clearAnimation();
                        }
                    }
                    if (!App.isTheSound()) {
                        mainLogo.clearAnimation();
                    }

                    if (!App.isMoreFM() && !App.isTheBreeze() && !App.isRadioLive()) {
                        navButtonTitle.setVisibility(View.GONE);
                        if (textViewTVTitle != null) {
                            textViewTVTitle.setVisibility(View.GONE);
                        }
                    }

                    if (!App.isTheSound()) {
                        mainLogo.startAnimation(mainLogoHideAnimation);
                    }

                    break;
                }

                // The reverse of the default case: the logo slides back and the button and TV
                // titles are shown, except for App.isMoreFM() and App.isTheBreeze().
                case HOME_CONFIGURATION: {

                    if (!App.isMoreFM() && !App.isTheBreeze()) {
                        navButtonTitle.clearAnimation();
                        if (textViewTVTitle != null) {
                            textViewTVTitle.clearAnimation();
                        }
                    }
                    if (!App.isTheSound()) {
                        mainLogo.clearAnimation();
                    }

                    if (!App.isMoreFM() && !App.isTheBreeze()) {
                        navButtonTitle.setVisibility(View.VISIBLE);
                        if (textViewTVTitle != null) {
                            textViewTVTitle.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!App.isTheSound()) {
                        mainLogo.startAnimation(mainLogoShowAnimation);
                    }
                    break;
                }
            }
        }
    }

    public int getConfiguration() {
        return configuration;
    }

    public void setTitle(String title) {


        // Drops all earlier titles. For example, setTitle("A"), pushTitle("B") and then popTitle()
        // shows "A" again, and a second popTitle() shows nothing new because the stack is empty.
        titleStack.clear();
        titleStack.push(title);
        setTitleText(title);

    }

    public void showShowTitle() {
        // The flag is set before anything moves so that a player open or close from now on moves
        // showLayout.
        isShowTitle = true;
        showLayout.clearAnimation();
        showLayout.startAnimation(showLayoutShowAnimation);
        // The layout starts GONE from initShowLayout. After clearShowTitle it stays VISIBLE but
        // shifted up by fillAfter.
        showLayout.setVisibility(View.VISIBLE);

        mainLayout.clearAnimation();
        mainLayout.startAnimation(mainLayoutHideAnimation);

        if (App.isMagic()) {
            navTitleMain.clearAnimation();
            navTitleMain.startAnimation(mainLayoutHideAnimation);
        }
    }

    public void setShowTitle(Bitmap image, String title) {
        showTitle.setText(title);

        navImageShow.setImageBitmap(image);

        showShowTitle();
    }

    public void clearShowTitle() {
        showLayout.clearAnimation();
        showLayout.startAnimation(showLayoutHideAnimation);

        mainLayout.clearAnimation();
        mainLayout.startAnimation(mainLayoutShowAnimation);

        if (App.isMagic()) {
            navTitleMain.clearAnimation();
            navTitleMain.startAnimation(mainLayoutShowAnimation);
        }

        // Cleared last; the show-hide listener does not read this flag, so the main title still
        // returns when the slide ends.
        isShowTitle = false;
    }

    /**
     * The top entry is the displayed main title; setTitle leaves exactly one entry.
     */
    private Stack<String> titleStack = new Stack<String>();
    /**
     * The Handler is built without a Looper argument, so it uses the looper of the thread that
     * constructs this view. It shows the top of the stack at delivery time, so a title pushed
     * during the delay is the one it shows. Any exception is swallowed.
     */
    private Handler podcastTitleHandler = new Handler()
                                          {
                                              @Override
                                              public void handleMessage(Message msg) {
                                                  try {
                                                      if (titleStack.size() > 0) {
                                                          setTitleText(titleStack.peek());
                                                      }
                                                  } catch (Exception e) {

                                                  }
                                              }

                                          };
    private void setTitleText(String title) {

            // An empty title switches to the home configuration and a non-empty one switches away
            // from it; the text size follows every title. For example, pushing "" while in the
            // default configuration goes home.
            if ((configuration != HOME_CONFIGURATION) && title.equals("")) {
                setConfiguration(HOME_CONFIGURATION);
            }

            else if ((configuration == HOME_CONFIGURATION) && !title.equals("")) {
                setConfiguration(DEFAULT_CONFIGURATION);
            }

            if (App.isRadioLive()) {
                // These two titles are drawn at three quarters of the base size; for example, a
                // base of 20 gives 15. Any other title restores the base size, so a smaller size
                // never carries over.
                if (title.equals("VALRALOR COMPETITIONS") || title.equals("RADIOLIVE COMPETITIONS")) {
                    navTitleMain.setTextSize(textSize * 0.75f);
                } else {
                    navTitleMain.setTextSize(textSize);
                }
            }

            navTitleMain.setText(title);


    }

    public void pushTitle(String title) {
        try {
            // A null title repeats the current top: with ["A"], pushTitle(null) gives ["A", "A"]
            // and shows "A". With an empty stack it pushes "", which switches to the home
            // configuration.
            if (title == null) {
                if (titleStack.size() > 0) {
                    title = titleStack.peek();
                } else {
                    title = "";
                }
            }
            titleStack.push(title);


            setTitleText(title);
        } catch (Exception e) {

        }

    }

    public void popTitle() {
        try {
            // Popping the last entry leaves the displayed title unchanged, because nothing is left
            // to show.
            if (titleStack.size() > 0) {
                String old = titleStack.pop();
                if (titleStack.size() > 0) {
                    // Leaving "PODCASTS" redraws the previous title after 1000 ms through
                    // podcastTitleHandler instead of at once. For example, ["NEWS", "PODCASTS"]
                    // shows "NEWS" a second later; ["PODCASTS", "PODCASTS"] redraws nothing.
                    if (old.equals("PODCASTS")) {
                        // Leaving the podcasts screen: restore the previous title after a short delay
                        if (!titleStack.peek().equals(old)) {

                            podcastTitleHandler.sendEmptyMessageDelayed(0, 1000L);
                        }
                    } else {
                        setTitleText(titleStack.peek());
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    public void setPlayerTitle(String title) {
        // Changes only the text; it becomes visible only through playerOpened.
        playerTitle.setText(title);
    }

    public View getNavButton()
    {
        return navButton;
    }

    @Override
    public void onStartedToFetchPreroolsFromNetwork() {
        // The spinner stays visible until onPrerollReceived hides it.
        progressBarTV.setVisibility(View.VISIBLE);
        watchTVCalledAlready = true;
    }


    @Override
    public void onThumbnailLoaded(Bitmap thumbnailBitmap) {



    }

    @Override
    public void onPrerollReceived() {

        progressBarTV.setVisibility(View.GONE);
        watchTVCalledAlready = false;
    }

}
