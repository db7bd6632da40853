/*
 * Hosts the app's main screen and routes navigation and analytics. For region-based apps with no
 * stored region, onCreate opens RegionWelcomeActivity and finishes at once; otherwise it
 * initialises shared services and shows the layout. RadioLive and Magic then get a sliding menu
 * whose row clicks switch on MenuItem ids; other apps get a TabManager. Screens are swapped into
 * fragment_container through pushFragment, which also updates the navigation bar title and reports
 * a page view. sect2Stack mirrors pushed screens and started activities, so Back and returning
 * activities can report the screen underneath.
 */
package com.valralor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import soldafen.tiago.utils.Android_FileSystem;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valralor.analytics.GATracker;
import com.valralor.analytics.NielsenTracker;
import com.valralor.audio.AudioPlayerManager;
import com.valralor.base.BaseFragment;
import com.valralor.base.BaseListFragment;
import com.valralor.cache.ImageCache;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.ContentItem;
import com.valralor.content.PicsAndVidsListFragment;
import com.valralor.content.WebFragment;
import com.valralor.doubleclick.TakeoverHelper;
import com.valralor.library.R;
import com.valralor.navigation.NavStateManager;
import com.valralor.navigation.NavigationBar;
import com.valralor.navigation.TabManager;
import com.valralor.regions.Region;
import com.valralor.regions.RegionWelcomeActivity;
import com.valralor.shows.ShowList;
import com.valralor.shows.ShowListFragment;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sileria.android.SlidingTray;

import java.util.Stack;

public class MainActivity extends FragmentActivity
{   
	/**
	 * Intent extra flag; when true, onStart or onNewIntent opens the sliding tray.
	 */
	public static final String LAUNCH_TO_STREAM = "com.valralor.library.LaunchToStream";
	
	private TabManager tabManager;
	private SlidingMenu slidingMenu;
	/**
	 * While this view is visible, onBackPressed does nothing.
	 */
	private View takeovercontainer;
	/**
	 * One entry per pushed screen or started activity, with a "" entry at the bottom set in
	 * initApplication; trackBack pops it to find the screen now showing.
	 */
	private Stack<String> sect2Stack;
	private NavigationBar navigationBar;
	
	/**
	 * Id of the menu item currently shown, with -1 meaning none. A click on the same id is
	 * ignored, except for news and sport. Pure action items (phone, email, alarm and so on) never
	 * change it.
	 */
	private int currentMenuItemDisplaying = -1;
	
	
	public NavigationBar getNavigationBar()
	{
		return navigationBar;
	}
	
	public TabHost getTabHost()
	{
		return tabManager.getTabHost();
	}
	
	/**
	 * Must run before setUpSlidingMenu: that method uses TypefaceManager fonts and pushes the home
	 * screen onto sect2Stack.
	 */
	private void initApplication()
	{
		TypefaceManager.initialize(this);
		
		// Refresh the Config object, which keeps a record of some strings used in the app,
		// e.g. "Make a complaint URL" (which we present in a webview).
		Config.getInstance().populate();
		
		
		GATracker.startSession(getApplicationContext());
		
		ShowList.getInstance().populate();
		
		// Only region apps register ShowList as a region listener; onDestroy removes it under the
		// same app test.
		if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) Region.addListener(ShowList.getInstance());
		
		Utility.establishCarrier();
		
		sect2Stack = new Stack<String>();
		// The bottom "" entry lets trackBack detect the root state when the stack shrinks to size
		// 1.
		sect2Stack.push("");
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Region apps without a stored region skip all setup below and only redirect.
        if ( !Region.hasValue() && (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) )
		{
        	// Switch to the region welcome activity
        	Intent i = new Intent(App.getContext(), RegionWelcomeActivity.class);
        	
        	// NO_HISTORY keeps the welcome activity out of the activity stack once the user leaves
        	// it.
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	
        	startActivity(i);
        	
        	finish();
		}
		else
		{
	        initApplication();
        	
	        // Show the MainActivity
			{
		        setContentView(R.layout.main);
		        
		        this.navigationBar = (NavigationBar) findViewById(R.id.navBar);
		        
				TakeoverHelper.setActivity(this);
				
				takeovercontainer = findViewById(R.id.takeovercontainer);
				
				// The per-app main layout must include a control with this ID: "slidingtray"
				NavStateManager.getInstance().setSlidingTray((SlidingTray) findViewById(R.id.slidingtray));
				
				// In the sliding-menu branch tabManager stays null, and trackPageView and
				// trackBack then read sect1 from the current fragment instead.
				if ( App.isRadioLive() || App.isMagic() )
				{
					// A sliding menu layout should contain this control
					findViewById(R.id.openSlidingMenuImageButton).setVisibility(View.VISIBLE);
					
					setUpSlidingMenu();
				}
				else
				{
					tabManager = new TabManager(this, savedInstanceState);
				}
	        }
	        
			AudioPlayerManager.getInstance().onCreate(this, savedInstanceState);
			
			// The image loader is given a default configuration every time the activity is
			// created.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
			
			ImageLoader.getInstance().init(config);
		}
    }

	private void setUpSlidingMenu()
	{
		// configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_MARGIN with a 30dp threshold means only a drag that starts within about 30dp
        // of the edge pulls the menu open.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setTouchmodeMarginThreshold( Utility.dpToPx(30) );
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        View slidingMenuView = App.getInflater().inflate(R.layout.sliding_menu, null, false);
        
        {
	        Button buttonPhoneRadioLive = (Button) slidingMenuView.findViewById(R.id.buttonPhoneRadioLive);
	        
	        buttonPhoneRadioLive.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					// Magic takes the phone number from Config; every other app uses the
					// contact_phone string resource.
					if ( App.isMagic() )
					{
						Utility.callPhone(MainActivity.this, Config.getInstance().getContactPhone());
					}
					else
					{
						Utility.callPhone(MainActivity.this, getString(R.string.contact_phone));
					}
				}
			});
	        
	        buttonPhoneRadioLive.setTypeface(TypefaceManager.bitterBold);
        }
        
        {
	        Button buttonTextRadioLive = (Button) slidingMenuView.findViewById(R.id.buttonTextRadioLive);
	        
	        buttonTextRadioLive.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					// Magic uses the Config message with "MAGIC " as the last argument; other apps
					// use the resource string with "LIVE ".
					if ( App.isMagic() )
					{
						Utility.sendSMS(MainActivity.this, Config.getInstance().getContactMessage(), "MAGIC ");
					}
					else
					{
						Utility.sendSMS(MainActivity.this, getString(R.string.contact_message), "LIVE ");
					}
				}
			});

	        buttonTextRadioLive.setTypeface(TypefaceManager.bitterBold);
         }
        
        // Runs after the two blocks above, so on Magic the title font replaces bitterBold on both
        // buttons.
        if ( App.isMagic() )
        {
        	{
		        Button buttonPhoneRadioLive = (Button) slidingMenuView.findViewById(R.id.buttonPhoneRadioLive);
		        buttonPhoneRadioLive.setTypeface(TypefaceManager.title);
        	}
        	
        	{
        		Button buttonTextRadioLive = (Button) slidingMenuView.findViewById(R.id.buttonTextRadioLive);
        		buttonTextRadioLive.setTypeface(TypefaceManager.title);
        	}
        }
        
        ListView listView = (ListView) slidingMenuView.findViewById(R.id.listView);
        
        // The adapter's getItemId supplies MenuItem ids, which arrive below as the id parameter.
        listView.setAdapter( new LeftMenuListViewAdapter() );
        
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The id is a MenuItem id such as ID_SHOWS, not the row position, so the switch
				// works with either row set.
				int idInt = (int) id;
				
				// News and sport are reloaded even when already displayed
				if ( idInt != currentMenuItemDisplaying || idInt == MenuItem.ID_NEWS || idInt == MenuItem.ID_SPORT_NEWS )
				{
					switch( idInt )
					{
						case MenuItem.ID_ALARM:
						{
							ExtrasFragment.alarm(MainActivity.this);
							
							break;
						}
							
						case MenuItem.ID_CALL_NEWSROOM:
						{
							if ( App.isMagic() )
							{
								Utility.callPhone(MainActivity.this, Config.getInstance().getContactPhone());
							}
							else
							{
								Utility.callPhone(MainActivity.this, Config.getInstance().getNewsroomPhone());
							}
							
							break;
						}
							
						case MenuItem.ID_MAKE_A_COMPLAINT:
						{
							// Recorded so that a second tap on this row is ignored.
							currentMenuItemDisplaying = MenuItem.ID_MAKE_A_COMPLAINT;

							Bundle extras = new Bundle();
	
							ContentItem contentItem = new ContentItem();
							
							contentItem.setWebViewURL(Config.getInstance().getMakeAComplaintURL());
							
							// The fragment receives the long returned by ObjectPost.post for the
							// item, under ITEM_KEY.
							extras.putLong(WebFragment.ITEM_KEY, ObjectPost.post(contentItem));
							
							extras.putString(WebFragment.SECT_1_KEY, "make_a_complaint");
	
					        Fragment fragment = new WebFragment();
					        
					        fragment.setArguments(extras);
					        
					        // Pushed without the back stack, so Back from here does not return to
					        // the previous menu screen.
					        pushFragment(fragment, "COMPLAINT", "webview", false);
							
							break;
						}
							
						case MenuItem.ID_EMAIL_NEWSROOM:
						{
							if ( App.isMagic() )
							{
								String email = Config.getInstance().getContactEmail();
								
								Utility.openExternalEmailProgram(MainActivity.this, "", "", null, new String[] { email });
							}
							else
							{
								String emailTo = MainActivity.this.getString(R.string.contact_email_to);
								
								String[] emailsTo = { emailTo };
								
								Utility.openExternalEmailProgram(MainActivity.this, "", "", null, emailsTo);
							}
							
							break;
						}

						case MenuItem.ID_FOLLOW:
						{
							ContactFragment.twitter(MainActivity.this);

							break;
						}

						case MenuItem.ID_FREQUENCIES:
						{
							// The URL depends on the app, not on the row; the sect1 reported for
							// analytics is "frequencies" in both cases.
							currentMenuItemDisplaying = MenuItem.ID_FREQUENCIES;

							Bundle extras = new Bundle();
	
							ContentItem contentItem = new ContentItem();
							
							if ( App.isMagic() )
							{
								contentItem.setWebViewURL("http://m.magic.co.nz/magic-frequencies.aspx");
							}
							else
							{
								contentItem.setWebViewURL("http://m.radiolive.co.nz/radiolive-frequencies.aspx");
							}
							
							extras.putLong(WebFragment.ITEM_KEY, ObjectPost.post(contentItem));
							
							extras.putString(WebFragment.SECT_1_KEY, "frequencies");
	
					        Fragment fragment = new WebFragment();
					        
					        fragment.setArguments(extras);
					        
					        pushFragment(fragment, "FREQUENCIES", "webview", false);
							
							break;
						}
							
						case MenuItem.ID_HOME:
						{
							currentMenuItemDisplaying = MenuItem.ID_HOME;

							pushHomeFragment();

							break;
						}

						case MenuItem.ID_LISTEN_LIVE:
						{
							// Listen Live performs a click on the navigation bar button and leaves
							// currentMenuItemDisplaying unchanged.
							NavigationBar navigationBar = getNavigationBar();
	
							View navButton = navigationBar.getNavButton();
							
							navButton.performClick();
							
							break;
						}

						// ID_NEWS is News on RadioLive and Marketplace on Magic. Only the pushed
						// title and sect2 differ between them.
						case MenuItem.ID_NEWS: // News (Marketplace on Magic)
						case MenuItem.ID_SPORT_NEWS:
						{
							Fragment fragment = new ContentFeedFragment();
							
							Bundle extras = null;
							
							// The outer case already limits idInt to these two ids, so extras is
							// always assigned before setArguments.
							switch( idInt )
							{
								case MenuItem.ID_NEWS:
								{
									currentMenuItemDisplaying = MenuItem.ID_NEWS;
									
									extras = TabManager.newsExtras(false);
									
									break;
								}
								
								case MenuItem.ID_SPORT_NEWS:
								{
									currentMenuItemDisplaying = MenuItem.ID_SPORT_NEWS;
									
									extras = TabManager.newsExtras(true);
									
									break;
								}
							}
							
							
							fragment.setArguments(extras);
							
							// The pushed title and sect2 depend on the app: "MARKETPLACE" on
							// Magic, "NEWS" elsewhere.
							if ( App.isMagic() )
							{
								pushFragment(fragment, "MARKETPLACE", "marketplace", false);
							}
							else
							{
								pushFragment(fragment, "NEWS", "news", false);
							}

							break;
						}

						case MenuItem.ID_MUSIC:
						case MenuItem.ID_OPINION:
						{
							currentMenuItemDisplaying = idInt;
							
							Fragment fragment = new ContentFeedFragment();
	
							Bundle extras = null;
							
							switch( idInt )
							{
								case MenuItem.ID_MUSIC:
								{
									currentMenuItemDisplaying = MenuItem.ID_MUSIC;
									
									extras = TabManager.musicExtras();
									
									break;
								}
								
								case MenuItem.ID_OPINION:
								{
									currentMenuItemDisplaying = MenuItem.ID_OPINION;
									
									extras = TabManager.musicExtras();
									
									break;
								}
							}
							
							fragment.setArguments(extras);
							
							// The title and sect2 pushed here depend on the app, not on which of
							// the two ids was clicked.
							if ( App.isMagic() )
							{
								pushFragment(fragment, "MUSIC", "music", false);
							}
							else
							{
								pushFragment(fragment, "OPINION", "opinion", false);
							}

							break;
						}

						case MenuItem.ID_AUDIO_VIDEO:
						{
							currentMenuItemDisplaying = MenuItem.ID_AUDIO_VIDEO;

							ExtrasFragment.showPicsAndVidsListFragment(MainActivity.this, PicsAndVidsListFragment.FEED_AUDIO_VIDEO, false);

							break;
						}

						case MenuItem.ID_RATE_APP:
						{
							ExtrasFragment.rate(MainActivity.this);

							break;
						}
							
						case MenuItem.ID_SETTINGS:
						{
							currentMenuItemDisplaying = MenuItem.ID_SETTINGS;

							ExtrasFragment.settings(MainActivity.this, false);

							break;
						}
							
						case MenuItem.ID_SHOUTOUT: // Send it
						{
							ContactFragment.shoutOut(MainActivity.this);
	
							break;
						}

						case MenuItem.ID_SHOWS:
						{
							currentMenuItemDisplaying = MenuItem.ID_SHOWS;
	
							ShowListFragment showListFragment = new ShowListFragment();
	
							pushFragment(showListFragment, "SHOWS", "shows", false);
	
							break;
						}

						case MenuItem.ID_WEATHER:
						{
							currentMenuItemDisplaying = MenuItem.ID_WEATHER;

							ExtrasFragment.weather(MainActivity.this, false);

							break;
						}

						case MenuItem.ID_EVENTS: // Events / What's On
						{
							currentMenuItemDisplaying = MenuItem.ID_EVENTS;

							ExtrasFragment.events(MainActivity.this, false);

							break;
						}

						case MenuItem.ID_WIN:
						{
							currentMenuItemDisplaying = MenuItem.ID_WIN;
							
							// On Magic, Win is a content feed built from the competition extras;
							// other apps open the pics-and-videos list with FEED_WIN.
							if ( App.isMagic() )
							{
								ContentFeedFragment fragment = new ContentFeedFragment();
								
								Bundle extras = TabManager.competitionExtras();
								
								fragment.setArguments(extras);
								
								pushFragment(fragment, "WIN", "win", false);
							}
							else
							{
								ExtrasFragment.showPicsAndVidsListFragment(MainActivity.this, PicsAndVidsListFragment.FEED_WIN, false);
							}

							break;
						}
					}
				}
					
				// Runs after every click, including ignored repeats, so the menu always closes or
				// opens in response.
				slidingMenu.toggle();
			}
        });
        
        // Shows home before the menu is attached and sets currentMenuItemDisplaying to ID_HOME, so
        // a first tap on Home is ignored.
        pushHomeFragment();
        
        slidingMenu.setMenu(slidingMenuView);
        
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
        {
			@Override
			public void onOpened()
			{
				// Hides any open soft keyboard each time the menu finishes opening.
				Utility.hideSoftKeyboard(MainActivity.this);
			}
        });
	}
	
	/**
	 * Passing the title "HOME" makes pushFragment switch the navigation bar to its home
	 * configuration.
	 */
	private void pushHomeFragment()
	{
		currentMenuItemDisplaying = MenuItem.ID_HOME;

		Fragment fragment = new ContentFeedFragment();
		
		Bundle extras = TabManager.homeExtras();
		
		fragment.setArguments(extras);

		pushFragment(fragment, "HOME", "home", false);
	}
	
	/**
	 * slidingMenu is created only in setUpSlidingMenu, so this only works for RadioLive and Magic.
	 */
	public void openSlidingMenu(View view)
	{
		slidingMenu.showMenu();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Intent startingIntent = getIntent();

        // The extra is reset to false after use, so a later onStart, for example after returning
        // from another activity, does not reopen the tray.
        if (startingIntent.getBooleanExtra(MainActivity.LAUNCH_TO_STREAM, false))
        {
        	NavStateManager.getInstance().openTray(false);
        	
        	getIntent().putExtra(MainActivity.LAUNCH_TO_STREAM, false);
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A notification tap reaches a MainActivity already on top here, not through onStart.
		if (intent.getBooleanExtra(MainActivity.LAUNCH_TO_STREAM, false))
			NavStateManager.getInstance().openTray(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		AudioPlayerManager.getInstance().onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		AudioPlayerManager.getInstance().onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The negation of the redirect test in onCreate, so an instance that only redirected skips
		// cleanup of services it never started.
		if ( (!App.isMoreFM() && !App.isTheBreeze() && !App.isMagic()) || Region.hasValue() )
		{
			AudioPlayerManager.getInstance().onDestroy();
			
			NavStateManager.getInstance().deleteObserver(navigationBar);
			
			Android_FileSystem.clearCacheDirectory(getApplicationContext());
			
			ImageCache.clearCache();
			
			GATracker.endSession();
			
			if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) Region.removeListener(ShowList.getInstance());
		}
	}
	
	/**
	 * super is not called, so FragmentActivity records no fragment state either.
	 */
	@Override
    protected void onSaveInstanceState( Bundle outState )
	{
		// Instance state is not saved
    }
	
	@Override
	public void onBackPressed()
	{
		// Back order: takeover visible does nothing, an open tray closes, otherwise normal back,
		// then pop the title that pushFragment pushed and report the page now shown.
		if (takeovercontainer.getVisibility() != View.VISIBLE) {
		    if (NavStateManager.getInstance().isOpen()) {
		        NavStateManager.getInstance().closeTray(true);
		    } else {
		        super.onBackPressed();
		        NavStateManager.getInstance().popNavigationBarTitle();
		        trackBack();
		    }
		}
	}
	
	/**
	 * Reports sect1 + "_" + sect2 to GA and the pair to Nielsen and the takeover trigger; for
	 * example, sect1 "home" with sect2 "shows" gives "home_shows". A null sect1 or sect2 reports
	 * nothing.
	 */
	private void trackPageView(String sect2)
	{
		String sect1;

		if (tabManager != null)
		{
			sect1 = tabManager.getSect1();
		}
		else
		{
			sect1 = getSect1FromCurrentFragment(this);
		}
		
		if (sect1 != null && sect2 != null)
		{
			GATracker.trackPageView(sect1 + "_" + sect2);
			NielsenTracker.trackPageView(sect1, sect2);
			TakeoverHelper.trigger(sect1, sect2);
		}
	}
	
	/**
	 * Drops the top entry and reports what is left. With ["", "home", "shows"], popping leaves
	 * ["", "home"], so trackPageView("home") runs. With ["", "home"], popping leaves [""], size 1,
	 * so only sect1 is reported, with an empty sect2.
	 */
	private void trackBack()
	{
		if (sect2Stack.size() < 1)
			return;
		
	    sect2Stack.pop();
	    
		int size = sect2Stack.size();
	    
		if (size == 0)
			return;
		else if (size == 1)
		{
		    String sect1;
		    
		    if (tabManager != null)
		    {
			sect1 = tabManager.getSect1();
		    }
		    else
		    {
			sect1 = getSect1FromCurrentFragment(this);
		    }
		    
		    if (sect1 != null)
		    {
			GATracker.trackPageView(sect1);
			NielsenTracker.trackPageView(sect1, "");
			TakeoverHelper.trigger(sect1, "");
		    }
		}
		else
			trackPageView(sect2Stack.peek());
	}
	  /**
	   * Returns "" when the container holds no fragment, or one that is neither a BaseFragment nor
	   * a BaseListFragment.
	   */
	  public static String getSect1FromCurrentFragment(FragmentActivity fragmentActivity) {
	        String sect1 = "";
	 
	        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
	 
	        Fragment currentFragment = getCurrentFragment(fragmentManager, R.id.fragment_container);
	 
	        if (currentFragment instanceof BaseFragment) {
	            BaseFragment currentBaseFragment = (BaseFragment) currentFragment;
	 
	            sect1 = currentBaseFragment.getSect1();
	        } else if (currentFragment instanceof BaseListFragment) {
	            BaseListFragment currentBaseListFragment = (BaseListFragment) currentFragment;
	 
	            sect1 = currentBaseListFragment.getSect1();
	        }
	 
	        return sect1;
	    }
	 
	    public static Fragment getCurrentFragment(FragmentManager fragmentManager,
	            int fragmentContainerID) {
	        return fragmentManager.findFragmentById(fragmentContainerID);
	    }
	
	/**
	 * The four animations are enter, exit, pop-enter and pop-exit, so popping slides right while
	 * pushing slides left.
	 */
	private FragmentTransaction newTransaction() {
	    FragmentTransaction transaction = getSupportFragmentManager()
		    .beginTransaction();
	    transaction.setCustomAnimations(R.anim.slide_left_in,
		    R.anim.slide_left_out, R.anim.slide_right_in,
		    R.anim.slide_right_out);
	    return transaction;
	}

	/**
	 * Screens pushed through this overload are added to the back stack, so Back returns to the
	 * screen below.
	 */
	public void pushFragment(Fragment fragment, String title, String sect2)
	{
	    pushFragment(fragment, title, sect2, true);
	}

	public void pushFragment(Fragment fragment, String title, String sect2, boolean addToBackStack) {
	    // A screen pushed without the back stack is a top-level screen: the sub-screens opened
	    // before it are dropped, so Back cannot bring one of them back over it.
	    if (!addToBackStack)
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    FragmentTransaction transaction = newTransaction();
	    transaction.replace(R.id.fragment_container, fragment);
	    if (addToBackStack)
		transaction.addToBackStack(null);
	    transaction.commit();
	    // Run now, so that trackPageView below reads sect1 from the fragment just pushed.
	    getSupportFragmentManager().executePendingTransactions();
	    
		// HOME replaces the top title with an empty one and switches to the home configuration;
		// any other title is pushed and later popped by onBackPressed.
		if ( title != null && title.equals("HOME") )
		{
			NavStateManager.getInstance().popNavigationBarTitle();
			
			NavStateManager.getInstance().clearNavigationBarShowTitle();
			
			NavStateManager.getInstance().pushNavigationBarTitle("");
			
			NavStateManager.getInstance().setConfiguration(NavigationBar.HOME_CONFIGURATION);
		}
		else
		{
			NavStateManager.getInstance().pushNavigationBarTitle(title);
		}
	    
	    // Reported before the push, so after the push the top of sect2Stack is the screen now
	    // shown, as trackBack expects.
	    trackPageView(sect2);
	    sect2Stack.push(sect2);
	}
	
	/**
	 * Uses startActivityForResult with request code 0 so that onActivityResult fires on return and
	 * pops the entry pushed here.
	 */
	public void startActivity(Intent intent, String sect2)
	{
		startActivityForResult(intent, 0);
		
		trackPageView(sect2);
		sect2Stack.push(sect2);
	}
	
	/**
	 * Ignores the request and result codes: any returning activity pops one sect2 entry and
	 * reports the screen underneath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    trackBack();
	}
}
