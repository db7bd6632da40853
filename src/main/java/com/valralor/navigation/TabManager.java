/*
 * Keeps a tab strip and a swipeable pager in step for the main screen, and reports each settled
 * page to the trackers. The tab host has one more tab than the pager has pages: tab index 4 is a
 * toggle that slides the strip between its left and right halves. Tabs at 5 and above map to the
 * page one lower, and pages at 4 and above map to the tab one higher. Tab taps reach the pager
 * through onTabChanged, swipes reach the tabs through onPageSelected, and skipTabChanged stops the
 * toggle's own tab reset from being handled as a tap. Tabs, fragments and tabTitles are built in
 * separate station-dependent branches, so their order must match slot by slot.
 */
package com.valralor.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.valralor.analytics.GATracker;
import com.valralor.analytics.NielsenTracker;
import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.ContactFragment;
import com.valralor.application.ExtrasFragment;
import com.valralor.base.BaseFragment;
import com.valralor.base.BaseListFragment;
import com.valralor.content.ContentFeed;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.PicsAndVidsListFragment;
import com.valralor.doubleclick.TakeoverHelper;
import com.valralor.library.R;
import com.valralor.radio.NowPlaying;
import com.valralor.shows.ShowListFragment;

import java.util.ArrayList;
import java.util.List;

public class TabManager implements
    TabHost.OnTabChangeListener,
    ViewPager.OnPageChangeListener {

  private FragmentActivity activity;

  private TabHost tabHost;

  /**
   * Horizontal container of the tab strip. Code scrolls it to x = 0 for the left half and x = its
   * width for the right half, and it carries the arrow-key flag that toggle reads.
   */
  private TabWidgetScrollView scrollView;

  private TabViewPager viewPager;

  private TabFragmentPagerAdapter adapter;

  /**
   * Built once in initialiseViewPager and served by the adapter as is; index i is page i, which
   * sits under tab i, or tab i + 1 from page 4 up.
   */
  private List<Fragment> tabFragments;

  /**
   * Indexed by page position, not tab index, so it has eight entries against nine tabs.
   */
  private String[] tabTitles;

  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that builds
   * the manager.
   */
  private final Handler trackHandler = new Handler();
  
  /**
   * Reads sect1 when it runs, not when it is posted, so it reports whichever section is current
   * once the delay ends.
   */
  private final Runnable trackRunnable = new Runnable() {
    @Override
    public void run() {
      GATracker.trackPageView(sect1);
      NielsenTracker.trackPageView(sect1, "");
      TakeoverHelper.trigger(sect1, "");
    }
  };

  /**
   * Set only by toggle just before it moves the tab selection itself; the next onTabChanged clears
   * it and does nothing else.
   */
  private boolean skipTabChanged;
  /**
   * True while the strip is meant to show its right half (tabs 5 to 8); onPageSelected and toggle
   * keep it in step with the scroll calls.
   */
  private boolean isMore;

  /**
   * Page shown before the one now appearing; pageWillAppear uses it to stop now-playing polling
   * when page 0 is left.
   */
  private int lastPosition = -1;
  private String sect1;

  /**
   * The pager listener is attached after the adapter, so the first page never gets an
   * onPageSelected; the constructor therefore turns on polling, clears the title and sets
   * lastPosition and sect1 for page 0 itself before scheduling the first page view.
   */
  public TabManager(FragmentActivity activity, Bundle savedInstanceState) {
    this.activity = activity;

    scrollView = (TabWidgetScrollView) activity.findViewById(
        R.id.tabwidgetcontainer);

    initialiseTabHost(savedInstanceState);
    initialiseViewPager();

    if (!App.isGeorgeFM()) {
      NowPlaying.getInstance().setPolling(true);
    }

    NavStateManager.getInstance().setNavigationBarTitle("");

    lastPosition = 0;
    sect1 = "home";

    trackPageView();
  }

  /**
   * Slot order per station, traced: a station that is none of TheSound, MoreFM or TheBreeze gets
   * home, music, news, pics and videos, shows, competitions, contact, extras; TheSound gets home,
   * news, music, shows, events, competitions, contact, extras. Every branch yields eight pages.
   */
  private void initialiseViewPager() {
    tabFragments = new ArrayList<>();

    tabFragments.add(Fragment.instantiate(activity,
            ContentFeedFragment.class.getName(), homeExtras()));

    if(App.isTheSound()){
      tabFragments.add(Fragment.instantiate(activity,
              ContentFeedFragment.class.getName(), newsExtras()));

      tabFragments.add(Fragment.instantiate(activity,
              ContentFeedFragment.class.getName(), musicExtras()));
    }
    else {
      tabFragments.add(Fragment.instantiate(activity,
              ContentFeedFragment.class.getName(), musicExtras()));

      tabFragments.add(Fragment.instantiate(activity,
              ContentFeedFragment.class.getName(), newsExtras()));
    }

    // MoreFM and TheSound put shows at slot 3 and events at slot 4; the others put the gallery or
    // Thought for the Day at 3 and shows at 4.
    if(!(App.isMoreFM() || App.isTheSound())){

      // The Breeze shows "Thought for the Day" instead of the gallery
      if(App.isTheBreeze()) {
        tabFragments.add(Fragment.instantiate(activity,
                ContentFeedFragment.class.getName(), thoughtExtras()));
      } else {
        tabFragments.add(Fragment.instantiate(activity,
                PicsAndVidsListFragment.class.getName()));
      }

      tabFragments.add(Fragment.instantiate(activity,
              ShowListFragment.class.getName()));
    }
    else {
      tabFragments.add(Fragment.instantiate(activity,
              ShowListFragment.class.getName()));

      tabFragments.add(Fragment.instantiate(activity,
              ContentFeedFragment.class.getName(), eventsExtras()));
    }

    tabFragments.add(Fragment.instantiate(activity,
            ContentFeedFragment.class.getName(), competitionExtras()));

    tabFragments.add(Fragment.instantiate(activity,
            ContactFragment.class.getName()));

    tabFragments.add(Fragment.instantiate(activity,
            ExtrasFragment.class.getName()));

    adapter = new TabFragmentPagerAdapter(
        activity.getSupportFragmentManager());

    viewPager = (TabViewPager) activity.findViewById(R.id.tabviewpager);
    viewPager.setAdapter(adapter);
    // Attached after setAdapter, so no page event for the initial page reaches this manager.
    viewPager.setOnPageChangeListener(this);
  }

  /**
   * setup() is required before adding tabs because the TabHost is taken from the layout by id.
   * Each branch adds the toggle as its fifth tab, so it always lands at index 4 and the host ends
   * with nine tabs.
   */
  private void initialiseTabHost(Bundle args) {
    tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
    tabHost.setup();

    final Resources res = activity.getResources();
    setupTab(res.getString(R.string.home_tab), R.drawable.tab_selector_home,
        TabView.DIVIDER_RIGHT, TabView.SELECTOR_LIGHT);

    if(App.isTheSound()) {
      setupTab(res.getString(R.string.music_tab), R.drawable.tab_selector_news,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_DARK);

      setupTab(res.getString(R.string.news_tab), R.drawable.tab_selector_music,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_LIGHT);
    }
    else {
      setupTab(res.getString(R.string.music_tab), R.drawable.tab_selector_music,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_DARK);

      setupTab(res.getString(R.string.news_tab), R.drawable.tab_selector_news,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_LIGHT);
    }

    // The slots on either side of the toggle swap order here, mirroring the swap of shows and
    // gallery fragments in initialiseViewPager.
    if((App.isMoreFM() || App.isTheSound())) {
      setupTab(res.getString(R.string.shows_tab), R.drawable.tab_selector_shows,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_DARK);

      setupToggleTab();

      setupTab(res.getString(R.string.gallery_tab), R.drawable.tab_selector_gallery,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_LIGHT);
    }
    else {
      if(App.isTheBreeze()) {
        setupTab(res.getString(R.string.gallery_tab), R.drawable.tab_selector_news,
                TabView.DIVIDER_RIGHT, TabView.SELECTOR_DARK);
      }
      else {
        setupTab(res.getString(R.string.gallery_tab), R.drawable.tab_selector_gallery,
                TabView.DIVIDER_RIGHT, TabView.SELECTOR_DARK);
      }

      setupToggleTab();

      setupTab(res.getString(R.string.shows_tab), R.drawable.tab_selector_shows,
              TabView.DIVIDER_RIGHT, TabView.SELECTOR_LIGHT);
    }


    setupTab(res.getString(R.string.win_tab), R.drawable.tab_selector_win,
        TabView.DIVIDER_RIGHT, TabView.SELECTOR_DARK);

    setupTab(res.getString(R.string.contact_tab), R.drawable.tab_selector_contact,
            TabView.DIVIDER_RIGHT, TabView.SELECTOR_LIGHT);

    // The last tab is the only one with no divider.
    setupTab(res.getString(R.string.extras_tab), R.drawable.tab_selector_extras,
        TabView.DIVIDER_NONE, TabView.SELECTOR_DARK);


    // The Breeze gets a "Thought for the Day" title instead of the gallery one
    if(App.isTheBreeze()){
      // Entry 0 is empty, so the home page clears the navigation title, as the constructor does.
      tabTitles = new String[] {
              "",
              res.getString(R.string.music_tab),
              res.getString(R.string.news_tab),
              "THOUGHT FOR THE DAY",
              res.getString(R.string.shows_tab),
              res.getString(R.string.win_tab),
              res.getString(R.string.contact_tab),
              res.getString(R.string.extras_tab) };
    } else {
      tabTitles = new String[] {
              "",
              res.getString(R.string.music_tab),
              App.isMaiFM() ? "HIP HOP HOLLYWOOD" : res.getString(R.string.news_tab),
              (App.isMoreFM() || App.isTheSound()) ? res.getString(R.string.shows_tab) : res.getString(R.string.gallery_tab),
              (App.isMoreFM() || App.isTheSound()) ? res.getString(R.string.gallery_tab) : res.getString(R.string.shows_tab),
              res.getString(R.string.win_tab),
              res.getString(R.string.contact_tab),
              res.getString(R.string.extras_tab) };
    }

    // Registered after every addTab, so the automatic selection of tab 0 when the first tab is
    // added is not reported.
    tabHost.setOnTabChangedListener(this);
  }

  /**
   * The tag doubles as the visible title. Each tab gets an empty content view because the pager,
   * not the tab host, shows page content.
   */
  private void setupTab(String tag, int iconId, int divider, int selector) {
    TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
    tabSpec.setIndicator(new TabView(activity, tag, iconId, divider, selector));
    tabSpec.setContent(new TabFactory(activity));

    tabHost.addTab(tabSpec);
  }

  private void setupToggleTab() {
    TabHost.TabSpec tabSpec = tabHost.newTabSpec("TOGGLE");
    tabSpec.setIndicator(new ToggleTabView(activity));
    tabSpec.setContent(new TabFactory(activity));
    tabHost.addTab(tabSpec);
  }

  /**
   * Supplies the content view TabHost demands for each tab: a bare zero-sized View, since nothing
   * is drawn inside the host.
   */
  private class TabFactory implements TabHost.TabContentFactory {
    private final Context context;

    public TabFactory(Context context) {
      this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
      View v = new View(context);
      v.setMinimumWidth(0);
      v.setMinimumHeight(0);
      return v;
    }
  }

  @Override
  public void onTabChanged(String tag) {
    // The flag absorbs exactly one event, the one raised by toggle's own setCurrentTab call.
    if (skipTabChanged) {
      skipTabChanged = false;

    } else {
      int position = tabHost.getCurrentTab();
      // Tab 4 is the toggle and has no page, so it flips the strip instead of moving the pager.
      if (position == 4) {
        toggle();
      } else {
        // Shifts past the toggle; for example tapping tab 6 selects page 5, the competitions feed.
        if (position >= 5) {
          position--;
        }

        // Guards against tab events that arrive before initialiseViewPager has assigned the pager.
        if (viewPager != null) {
          viewPager.setCurrentItem(position);
        }
      }

      // Clears the arrow-key flag after every handled tab change, so a later touch on the toggle
      // takes the touch path.
      scrollView.setDidArrowScroll(false);
    }
  }

  /**
   * Two paths. After an arrow key, focus reached the toggle from a neighbour, so the page moves
   * across it. After a touch, the page stays, the highlight goes back to the current page's tab
   * and only the strip half flips.
   */
  private void toggle() {
    int currentPosition = viewPager.getCurrentItem();

    if (scrollView.didArrowScroll()) {
      scrollView.setDidArrowScroll(false);

      // When isMore disagrees with the page beside the toggle, the page steps across and the strip
      // jumps without animation, bringing the two back in line without flipping isMore.
      if (currentPosition == 4 && !isMore) {
        viewPager.setCurrentItem(3);
        scrollView.scrollTo(0, 0);

      } else if(currentPosition == 3 && isMore) {
        viewPager.setCurrentItem(4);
        scrollView.scrollTo(scrollView.getWidth(), 0);

      } else if (!isMore) {
        // isMore is flipped before setCurrentItem, so the onPageSelected it triggers sees the new
        // half and does not scroll again; for example page 3 to page 4 maps to tab 5 with isMore
        // already true.
        isMore = true;
        viewPager.setCurrentItem(4);
        scrollView.smoothScrollTo(scrollView.getWidth(), 0);

      } else {
        isMore = false;
        viewPager.setCurrentItem(3);
        scrollView.smoothScrollTo(0, 0);
      }

    } else {
      // Maps the current page back to its tab, for example page 5 to tab 6, so the toggle never
      // stays highlighted.
      if (currentPosition >= 4) {
        currentPosition++;
      }

      // The setCurrentTab below fires onTabChanged; the flag makes that call a no-op instead of
      // moving the pager.
      skipTabChanged = true;
      tabHost.setCurrentTab(currentPosition);

      if (!isMore) {
        isMore = true;
        scrollView.smoothScrollTo(scrollView.getWidth(), 0);

      } else {
        isMore = false;
        scrollView.smoothScrollTo(0, 0);
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // NO OP
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
    // NO OP
  }

  /**
   * Swipes land here, and so do page changes made by onTabChanged and toggle; setCurrentTab then
   * fires onTabChanged, which sets the pager to the page it already shows.
   */
  @Override
  public void onPageSelected(int position) {
    pageWillAppear(position);

    if (position >= 4) {
      position++;
    }

    tabHost.setCurrentTab(position);

    // Scrolls the strip only when the selected tab lies in the half not shown; for example swiping
    // to page 5 selects tab 6 and, with isMore false, slides to the right half.
    if (!isMore && position >= 5) {
      isMore = true;
      scrollView.smoothScrollTo(scrollView.getWidth(), 0);

    } else if (isMore && position <= 3) {
      isMore = false;
      scrollView.smoothScrollTo(0, 0);
    }
  }

  /**
   * @return the sect1
   */
  public String getSect1() {
    return sect1;
  }

  /**
   * @return the tab host
   */
  public TabHost getTabHost() {
    return tabHost;
  }

  /**
   * Runs before the tab host is updated. Leaving page 0 stops polling and entering page 0 restarts
   * it, so polling runs only while home is shown, except on GeorgeFM, where it is never touched
   * here.
   */
  private void pageWillAppear(int position) {
    if (lastPosition == 0 && !App.isGeorgeFM()) {
      NowPlaying.getInstance().setPolling(false);
    }

    if (position == 0) {
      if (!App.isGeorgeFM()) {
        NowPlaying.getInstance().setPolling(true);
      }

      viewPager.startPromoGalleryScroll();
    }

    NavStateManager.getInstance().setNavigationBarTitle(tabTitles[position]);

    // A fragment that is neither list nor plain base type leaves sect1 at the previous page's
    // value.
    Object fragment = tabFragments.get(position);

    if (fragment instanceof BaseListFragment) {
      sect1 = ((BaseListFragment) fragment).getSect1();

    } else if (fragment instanceof BaseFragment) {
      sect1 = ((BaseFragment) fragment).getSect1();
    }

    lastPosition = position;

    trackPageView();
  }

  private void trackPageView() {
    // To avoid tracking GA page view multiple times whilst scrolling tabs
    trackHandler.removeCallbacks(trackRunnable);
    // Posting after removing the pending run means only the last call within 1000 ms reports;
    // swiping through three pages quickly yields one page view, for the last page's section.
    trackHandler.postDelayed(trackRunnable, 1000);
  }

  // -----------------------------------------------------------------------------------------------

  public static Bundle homeExtras() {
    // The feed bundles all set the same seven ContentFeedFragment keys. Home uses a fixed URL
    // constant rather than Config, and it is the only one with a header layout and banner position
    // -1.
    final Bundle extras = new Bundle();

    extras.putInt(ContentFeedFragment.HEADER_ID_KEY, R.layout.header_home);
    extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);
    extras.putString(ContentFeedFragment.URL_KEY, ContentFeed.CONTENT_HOME);
    extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, false);
    extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, -1);
    extras.putString(ContentFeedFragment.SECT_1_KEY, "home");
    extras.putString(ContentFeedFragment.SECT_2_KEY, "");

    return extras;
  }

  /**
   * Traced: TheSound, TheBreeze or Magic get header -1 and banner 4; RadioLive gets the music
   * header, banner Integer.MAX_VALUE and section "opinion"; any other station gets the music
   * header, banner 1 and section "music".
   */
  public static Bundle musicExtras() {
    final Bundle extras = new Bundle();

    if(App.isTheSound()  || App.isTheBreeze() || App.isMagic()){
      extras.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
      extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
    } else {
      extras.putInt(ContentFeedFragment.HEADER_ID_KEY, R.layout.header_music);

      if (App.isRadioLive()) {
        extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, Integer.MAX_VALUE);
      }
      else{
        extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 1);
      }
    }

    extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);
    extras.putString(ContentFeedFragment.URL_KEY,
            Config.getInstance().getMusicArticleFeed());
    extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);

    if(App.isRadioLive()){
      extras.putString(ContentFeedFragment.SECT_1_KEY, "opinion");
      extras.putString(ContentFeedFragment.SECT_2_KEY, "");
    } else {
      extras.putString(ContentFeedFragment.SECT_1_KEY, "music");
      extras.putString(ContentFeedFragment.SECT_2_KEY, "");
    }

    return extras;
  }

  /**
   * Only RadioLive honours the flag. With it set, the sports news URL and a parser type are
   * stored; otherwise the standard news URL is used and no parser key is added. TheEdge is checked
   * first, so it keeps "scandal" even if another station check also holds.
   */
  public static Bundle newsExtras(boolean loadSportNewsInstead) {
    final Bundle extras = new Bundle();

    if(App.isRadioLive()) {
      extras.putInt(ContentFeedFragment.HEADER_ID_KEY, R.layout.header_news_radio_live);
    } else {
      extras.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
    }

    extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);

    if(App.isRadioLive() && loadSportNewsInstead) {
      extras.putString(ContentFeedFragment.URL_KEY, Config.getInstance().getSportNewsArticleFeed());
      extras.putInt(ContentFeed.PARSER_TYPE, ContentFeed.PARSER_SPORTS_NEWS);
    }
    else {
      extras.putString(ContentFeedFragment.URL_KEY, Config.getInstance().getNewsArticleFeed());
    }

    if(App.isTheSound()) {
      extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 5);
    } else {
      extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
    }

    extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, false);

    if(App.isTheEdge()) {
      extras.putString(ContentFeedFragment.SECT_1_KEY, "scandal");
    } else if(App.isTheSound()){
      extras.putString(ContentFeedFragment.SECT_1_KEY, "artists");
    } else if(App.isMagic()){
      extras.putString(ContentFeedFragment.SECT_1_KEY, "marketplace");
    } else {
      extras.putString(ContentFeedFragment.SECT_1_KEY, "news");
    }

    extras.putString(ContentFeedFragment.SECT_2_KEY, "");

    return extras;
  }

  /**
   * The pager builds its news slot through this overload, so it always gets the regular news feed.
   */
  public static Bundle newsExtras() {
    return newsExtras(false);
  }

  /**
   * Same layout for every station: no header layout id, banner at 4, dark UI, section "win".
   */
  public static Bundle competitionExtras() {
    final Bundle extras = new Bundle();

    extras.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
    extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);
    extras.putString(ContentFeedFragment.URL_KEY, ContentFeed.CONTENT_COMPETITIONS);
    extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
    extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);
    extras.putString(ContentFeedFragment.SECT_1_KEY, "win");
    extras.putString(ContentFeedFragment.SECT_2_KEY, "");

    return extras;
  }

  /**
   * Used only for the MoreFM and TheSound slot 4 page.
   */
  private Bundle eventsExtras() {
    final Bundle extras = new Bundle();

    extras.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
    extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);
    extras.putString(ContentFeedFragment.URL_KEY, ContentFeed.CONTENT_EVENTS);
    extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
    extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);
    extras.putString(ContentFeedFragment.SECT_1_KEY, "events");
    extras.putString(ContentFeedFragment.SECT_2_KEY, "");

    return extras;
  }

  /**
   * Used only for TheBreeze slot 3; it loads the gallery feed URL but reports the section as
   * "thought".
   */
  private Bundle thoughtExtras() {
    final Bundle extras = new Bundle();

    extras.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
    extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, 0);
    extras.putString(ContentFeedFragment.URL_KEY, Config.getInstance().getGalleryFeed());
    extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
    extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);
    extras.putString(ContentFeedFragment.SECT_1_KEY, "thought");
    extras.putString(ContentFeedFragment.SECT_2_KEY, "");

    return extras;
  }

  /**
   * Hands out the fragments made in initialiseViewPager instead of creating new ones, so page
   * count and order come from tabFragments alone.
   */
  private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    public TabFragmentPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return tabFragments.get(position);
    }

    @Override
    public int getCount() {
      return tabFragments.size();
    }
  }
}
