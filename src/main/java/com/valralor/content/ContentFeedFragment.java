/*
 * A list screen for one content feed, with an optional header view and an ad banner slot, that
 * opens whichever item the user taps in a matching screen. onCreate reads the fragment arguments
 * and either collects a feed handed over through ObjectPost or builds a new ContentFeed from a URL
 * and parser type, then observes it. onStart loads the feed or, if it is already loaded, builds
 * the adapter at once. Taps go through contentItemSelected, which opens a browser, a web screen or
 * a typed screen; if the item is not loaded yet it loads it first, and update opens the screen
 * when that load reports back. A region change marks the feed for reload on the next onStart.
 */
package com.valralor.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.HomeFragment;
import com.valralor.application.MainActivity;
import com.valralor.base.BaseFragment;
import com.valralor.base.BaseListFragment;
import com.valralor.doubleclick.BannerAdapter;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.promos.EventView;
import com.valralor.regions.Region;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.Utility;
import com.brinerex.switcher.MainGalleryActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class ContentFeedFragment extends BaseListFragment implements Region.RegionListener {
    public static final String CONTENT_FEED_KEY = "com.valralor.content.Feed";
    public static final String URL_KEY = "com.valralor.content.URL";
    public static final String BANNER_POSITION_KEY = "com.valralor.content.BannerPosition";
    public static final String HEADER_ID_KEY = "com.valralor.content.HeaderID";
    public static final String DARK_UI_KEY = "com.valralor.content.DarkUI";
    public static final String SECT_1_KEY = "com.valralor.content.Sect1";
    public static final String SECT_2_KEY = "com.valralor.content.Sect2";

    /**
     * Current feed. The adapters read counts and items from this field on every call, so replacing
     * it in forceNewContentFeed changes what they show.
     */
    private ContentFeed contentFeed;
    private boolean dark;
    /**
     * Adapter index where the banner is inserted, or -1 for no banner.
     */
    private int banner;
    /**
     * Layout id of the list header, or -1 for no header. It also selects which header fragment is
     * looked up in setHeader.
     */
    private int headerID;
    /**
     * Inflated header view, cached so that a later setHeader call adds the same view again instead
     * of inflating a new one.
     */
    private View header;
    /**
     * Parser type handed to ContentFeed. It also decides whether the sports button is highlighted
     * and which taps may open in a web view.
     */
    private int parserType;

    /**
     * Sent a message 1000 ms after a detail screen is pushed, to show the list again after
     * contentItemSelected hid it during loading. Any exception from showing the list is ignored.
     */
    private final Handler listShownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                setListShownNoAnimation(true);
            } catch (Exception e) {}
        }
    };

    /**
     * Fragment behind the header view, if one was found. It receives this fragment's onResume and
     * onRefresh and is removed in onDestroy.
     */
    private BaseFragment headerFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate. A missing int key reads as 0, not -1, so a banner
        // and a header are only turned off when -1 is passed explicitly.
        Bundle args = getArguments();

        dark = args.getBoolean(DARK_UI_KEY);

        // Section names passed on to the banner and to every screen opened from this list.
        sect1 = args.getString(SECT_1_KEY);
        sect2 = args.getString(SECT_2_KEY);

        banner = args.getInt(BANNER_POSITION_KEY);

        headerID = args.getInt(HEADER_ID_KEY);

        parserType = args.getInt(ContentFeed.PARSER_TYPE);

        // A nonzero value is a handle that ObjectPost.collect turns back into an already built
        // feed. 0 means that no feed was posted.
        long contentFeedReference = args.getLong(CONTENT_FEED_KEY);
        if (contentFeedReference != 0) {
            // Feed is posted already
            contentFeed = (ContentFeed) ObjectPost.collect(contentFeedReference);
            // If the handle yields nothing, the feed is rebuilt from its URL alone, without the
            // parser type.
            if (contentFeed == null)
                contentFeed = new ContentFeed(args.getString(URL_KEY));
        } else {
            String url = args.getString(URL_KEY);
            // The URL CONTENT_EVENTS marks an events feed. URL_KEY must be present in this branch, or
            // equals throws. isEvents may already be true if setIsEvents ran before onCreate.
            isEvents = isEvents || url.equals(ContentFeed.CONTENT_EVENTS);
            contentFeed = new ContentFeed(url, parserType);
            if (isEvents)
                contentFeed.setEventsFeed(true);
            // For the isTheSound variant, the news article feed URL marks the list as an artist
            // list, which setAdapter then shows with ArtistFeedAdapter.
            if (App.isTheSound())
                isArtists = isArtists || url.equals(Config.getInstance().getNewsArticleFeed());
        }

        // Feed notifications reach update and fall through to super.update.
        contentFeed.addObserver(this);

        // Only these app variants listen for region changes. onDestroy removes the listener under
        // the same test.
        if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
            Region.addListener(this);
        }
    }

    /**
     * Replaces the feed with a new one and starts loading it at once. deleteObservers clears every
     * observer of the old feed, so a late notification from that feed cannot reach this fragment.
     */
    public void forceNewContentFeed(String url, int theParserType) {
    	parserType = theParserType;
    	contentFeed.deleteObservers();
    	contentFeed = new ContentFeed(url, theParserType);
    	contentFeed.addObserver(this);
    	contentFeed.populate();
    }
    
    @Override
    protected boolean setHeader(ListView list) {
        if (header == null) {
            if (headerID != -1) {
                try {
                    header = getActivity().getLayoutInflater().inflate( headerID, null, false );
                } catch (InflateException inflateException) {
                    header = null;
                }

                if (header != null) {
                    list.addHeaderView(header, null, false);
                    // Home and music headers have their fragments looked up by id in the
                    // activity's fragment manager. The home header is also given this fragment so
                    // it can call back into it.
                    if (headerID == R.layout.header_home) {
                        headerFragment = (BaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.home_header_fragment);
                        ((HomeFragment)headerFragment).setContentFeedFragment(this);
                    } else if (headerID == R.layout.header_music) {
                        headerFragment = (BaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.music_header_fragment);
                    } else if (headerID == R.layout.header_news_radio_live) {
                      // Finds the header fragment by scanning all fragments for a
                      // NewsRadioLiveFragment whose root view is the header just inflated.
                      List<Fragment> listOfFragments = getActivity().getSupportFragmentManager().getFragments();
                      Iterator<Fragment> iterator = listOfFragments.iterator();
                      while ( iterator.hasNext() ) {
                          Fragment fragment = iterator.next();
                          if ( fragment instanceof NewsRadioLiveFragment && fragment.getView() == header ) {
                            headerFragment = (BaseFragment)fragment;
                            break;
                          }
                      }
                      
                      ((NewsRadioLiveFragment)headerFragment).setContentFeedFragment(this);
                      // The sports parser type highlights the sports button in the header.
                      if ( parserType == ContentFeed.PARSER_SPORTS_NEWS ) {
                          ((NewsRadioLiveFragment)headerFragment).hilightSportsButton();
                      }
                    } else if (headerID == R.layout.header_show) {
                        // The show header fragment is only looked up when its container exists in
                        // the activity layout. Otherwise headerFragment stays null.
                        if (getActivity().findViewById(R.id.show_header_fragment_container) != null) {
                            headerFragment = (BaseFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.show_header_fragment);
                        }
                    }
                }
            }
        } else {
            list.addHeaderView(header, null, false);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // RemoteData_Populated means the items are already loaded, so the list is built straight away. Any
        // other state fetches the feed again.
        if (contentFeed.getState() != RemoteData.RemoteData_Populated) {
            contentFeed.populate();
        } else { // already downloaded
            setAdapter();
            // Shows the stored update time, because no new load will report one.
            updateTime(contentFeed.getUpdateTime());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerFragment != null) {
            // Passes this fragment's resume on to the header fragment.
            headerFragment.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops observing so the feed no longer calls into this destroyed fragment.
        contentFeed.deleteObserver(this);
        if (headerFragment != null) {
            try {
                // Removes the header fragment from the activity. Any failure, such as a missing
                // activity, is ignored.
                FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
                tr.remove(headerFragment);
                tr.commit();
            } catch(Exception e) {}
        }
        if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
            // Matches the registration made in onCreate.
            Region.removeListener(this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row id is used as the adapter index and compared with the banner slot, so tapping
        // the banner does nothing here.
        if (id != adapter.getBannerPosition()) {
        	ContentItem item = (ContentItem)adapter.getItem((int)id);
        	
        	// Radio Live items on the home and news feeds that link off-site are opened in a web view
        	if (App.isRadioLive() && headerID == R.layout.header_home ||
        		(App.isRadioLive() && headerID == R.layout.header_news_radio_live) && parserType == ContentFeed.PARSER_DEFAULT
        		) {
        	  // Links to other hosts are switched to WebContentType so that contentItemSelected
        	  // opens them through startWebFragment.
        	  if (Config.valid(item.getWebLink())) {
        		    if ( !item.getWebLink().contains("www.radiolive.co.nz") ) {
        		      item.setContentType(ContentItem.WebContentType);      	    	  
        		    }
        	  }
        	}
        	contentItemSelected(item);
        }
    }

    /**
     * Chooses how to open an item, checking in this order: external browser, web screen, typed
     * screen if the item is loaded, otherwise load first. A null item is ignored.
     */
    public void contentItemSelected(ContentItem contentItem) {
    	if (contentItem != null) {
    		// Open in the external browser if the content type is ContentItem.ExternalWebContentType or the guid is a full url
    		if (contentItem.getContentType() == ContentItem.ExternalWebContentType ||
    				contentItem.getGuid().startsWith("http")) {
    			// An item whose guid starts with "http" counts as external even if its type is
    			// ArticleContentType. If its web link is not valid, nothing opens.
    			String webPageURL = contentItem.getWebLink();
    			if (Config.valid(webPageURL)) {
    				Utility.openLinkInExternalBrownser(getActivity(), webPageURL);
    			}
    		} else {
    			// Web items open without being loaded first.
    			if (contentItem.getContentType() == ContentItem.WebContentType) {
    				startWebFragment(contentItem);
    			} else if (contentItem.getState() == RemoteData.RemoteData_Populated) {
    				// PodcastContentType and any other type without a case here do nothing when
    				// tapped.
    				switch (contentItem.getContentType()) {
    				case ContentItem.ArticleContentType:
    					startArticleFragment((ArticleContentItem)contentItem);
    					break;
    				case ContentItem.GalleryContentType:
    					startGalleryActivity((GalleryContentItem)contentItem);
    					break;
    				case ContentItem.VideoContentType:
    					startVideoFragment((VideoContentItem)contentItem);
    					break;
    				case ContentItem.AudioContentType:
    					startAudioFragment((AudioContentItem)contentItem);
    					break;
    				}
    			} else {
    				// Hides the list while the item loads. update opens the screen when the load
    				// finishes, and the start methods show the list again.
    				setListShown(false);
    				contentItem.addObserver(this);
    				contentItem.populate();
    			}
    		}
    	}
    }

    /**
     * Shows the list again and a short toast such as "Couldn't load article.". Nothing happens
     * once the fragment is detached.
     */
    private void loadingError(String string) {
        if (isAdded()) {
            try { setListShown(true); } catch (Exception e) {}
            Toast.makeText(getActivity(), "Couldn't load " + string + ".", Toast.LENGTH_SHORT).show();
        }
    }

    private void startWebFragment(ContentItem contentItem) {
        if (isAdded()) {
            try {
                MainActivity activity = (MainActivity)getActivity();
                if (activity != null) {
                    Bundle args = new Bundle();
                    // The item goes into the Bundle as a long handle from ObjectPost.post, not as
                    // the object itself.
                    args.putLong(WebFragment.ITEM_KEY, ObjectPost.post(contentItem));
                    args.putString(SECT_1_KEY, sect1);
                    WebFragment fragment = new WebFragment();
                    fragment.setArguments(args);
                    // The item's own sect2 is passed with the pushed screen.
                    activity.pushFragment(fragment, null, contentItem.getSect2());
                }
            } catch (Exception e) {}
        }
    }

    private void startArticleFragment(ArticleContentItem contentItem) {
        // The state is checked again because update calls this method after a load that may have
        // failed.
        if (contentItem.getState() == RemoteData.RemoteData_Populated) {
            if (isAdded()) {
                try {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        Bundle args = new Bundle();
                        args.putBoolean(ContentFeedFragment.DARK_UI_KEY, dark);
                        args.putLong(ArticleFragment.ITEM_KEY, ObjectPost.post(contentItem));
                        args.putString(SECT_1_KEY, sect1);
                        ArticleFragment fragment = new ArticleFragment();
                        fragment.setArguments(args);
                        activity.pushFragment(fragment, null, contentItem.getSect2());
                    }
                    // Scheduled even if no activity was found, so the list hidden during loading
                    // is shown again.
                    listShownHandler.sendEmptyMessageDelayed(0, 1000);
                } catch (Exception e) {}
            }
        } else {
            loadingError("article");
        }
    }

    private void startGalleryActivity(GalleryContentItem contentItem) {
        if (contentItem.getState() == RemoteData.RemoteData_Populated) {
            if (isAdded()) {
                try {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(getActivity(), MainGalleryActivity.class);
                        // The image list is handed over as an ObjectPost handle. The title is used
                        // as both the screen title and the share title, and the web link is used
                        // as the share body.
                        intent.putExtra( MainGalleryActivity.ITEM_LIST_KEY, ObjectPost.post(contentItem.getImages()) );
                        intent.putExtra( MainGalleryActivity.TITLE_KEY, contentItem.getTitle() );
                        intent.putExtra( MainGalleryActivity.SHARE_TITLE_KEY, contentItem.getTitle() );
                        intent.putExtra( MainGalleryActivity.SHARE_BODY_KEY, contentItem.getWebLink() );
                        activity.startActivity(intent, contentItem.getSect2());
                    }
                    listShownHandler.sendEmptyMessageDelayed(0, 1000);
                } catch (Exception e) {}
            }
        } else {
            loadingError("photos");
        }
    }

    private void startAudioFragment(AudioContentItem contentItem) {
        // Besides being loaded, the item needs a non-empty audio URL. Otherwise the user sees the
        // "audio" error.
        if (contentItem.getState() == RemoteData.RemoteData_Populated && contentItem.getAudioURL() != null && !contentItem.getAudioURL().equals("")) {
            if (isAdded()) {
                try {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        Bundle args = new Bundle();
                        args.putBoolean(ContentFeedFragment.DARK_UI_KEY, dark);
                        args.putLong(AudioFragment.ITEM_KEY, ObjectPost.post(contentItem));
                        args.putString(SECT_1_KEY, sect1);
                        AudioFragment fragment = new AudioFragment();
                        fragment.setArguments(args);
                        activity.pushFragment(fragment, null, contentItem.getSect2());
                    }
                    listShownHandler.sendEmptyMessageDelayed(0, 1000);
                } catch (Exception e) { e.printStackTrace(); }
            }
        } else {
            loadingError("audio");
        }
    }

    private void startVideoFragment(VideoContentItem contentItem) {
        // Besides being loaded, the item needs a non-empty video URL. Otherwise the user sees the
        // "video" error.
        if (contentItem.getState() == RemoteData.RemoteData_Populated && contentItem.getVideoURL() != null && !contentItem.getVideoURL().equals("")) {
            if (isAdded()) {
                try {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        Bundle args = new Bundle();
                        args.putBoolean(ContentFeedFragment.DARK_UI_KEY, dark);
                        args.putLong(VideoFragment.ITEM_KEY, ObjectPost.post(contentItem));
                        args.putString(SECT_1_KEY, sect1);
                        VideoFragment fragment = new VideoFragment();
                        fragment.setArguments(args);
                        activity.pushFragment(fragment, null, contentItem.getSect2());
                    }
                    listShownHandler.sendEmptyMessageDelayed(0, 1000);
                } catch (Exception e) {}
            }
        } else {
            loadingError("video");
        }
    }

    @Override
    public void update(Observable observable, Object object) {
        // Each branch stops observing before opening, so one finished load opens exactly one
        // screen. The start methods check the state again and report a failed load. A thumbnail's
        // notice while the item still loads is not its load.
        if (observable instanceof ContentItem && ((ContentItem) observable).getState() == RemoteData.RemoteData_Populating) {
            return;
        } else if (observable instanceof ArticleContentItem) {
            observable.deleteObserver(this);
            startArticleFragment((ArticleContentItem)observable);
        } else if (observable instanceof VideoContentItem) {
            observable.deleteObserver(this);
            startVideoFragment((VideoContentItem)observable);
        } else if (observable instanceof GalleryContentItem) {
            observable.deleteObserver(this);
            startGalleryActivity((GalleryContentItem)observable);
        } else if (observable instanceof AudioContentItem) {
            observable.deleteObserver(this);
            startAudioFragment((AudioContentItem)observable);
        } else {
            // Notifications from anything that is not a content item, such as the feed, are
            // handled by the base class.
            super.update(observable, object);
        }
    }

    private ContentFeedAdapter adapter;

    /**
     * Adapter over the current feed. BannerAdapter adds the banner slot.
     */
    private class ContentFeedAdapter extends BannerAdapter {
        public ContentFeedAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemCount() {
            return contentFeed.count();
        }

        @Override
        protected Object getItemOnly(int position) {
            return contentFeed.get(position);
        }

        @Override
        protected View getView(int position, View reusableView) {
            ContentItemView itemView;

            // Dark styling is applied only when a row view is created. Reused views were built by
            // this same adapter, so they already have it.
            if (reusableView == null) {
                itemView = new ContentItemView(context);
                if (dark)
                    itemView.makeDark();
            } else {
                itemView = (ContentItemView)reusableView;
            }
            itemView.setContentItem((ContentItemViewItem)getItem(position));

            return itemView;
        }
    }

    /**
     * Shows the same feed items as EventView rows.
     */
    private class EventFeedAdapter extends ContentFeedAdapter {
        public EventFeedAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, View reusableView) {
            EventView eventView;

            if (reusableView == null) {
                eventView = new EventView(context);
            } else {
                eventView = (EventView)reusableView;
            }
            eventView.setEvent((ContentItem)getItem(position));

            return eventView;
        }
    }

    /**
     * Shows the same feed items as ArtistView rows.
     */
    private class ArtistFeedAdapter extends ContentFeedAdapter {
        public ArtistFeedAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, View reusableView) {
            ArtistView artistView;

            if (reusableView == null) {
                artistView = new ArtistView(context);
            } else {
                artistView = (ArtistView)reusableView;
            }
            artistView.setContentItem((ContentItemViewItem)getItem(position));

            return artistView;
        }
    }

    @Override
    protected void setAdapter() {
        // Events take priority over artists, and the artist view is only used in the isTheSound
        // variant. Everything else uses the plain adapter.
        if (isEvents)
            adapter = new EventFeedAdapter(getActivity());
        else if (App.isTheSound() && isArtists)
            adapter = new ArtistFeedAdapter(getActivity());
        else
            adapter = new ContentFeedAdapter(getActivity());
        // The banner is inserted at the index from the arguments, using the section names from the
        // arguments.
        if (banner != -1)
            adapter.insertBanner(sect1, sect2, banner);
        setListAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Reloads the feed and passes the refresh on to the header fragment.
        super.onRefresh();
        contentFeed.populate();
        if (headerFragment != null)
            headerFragment.onRefresh();
    }

    /**
     * True for an events feed. It is set from setIsEvents or from the URL in onCreate, and is read
     * by setAdapter.
     */
    private boolean isEvents;
    /**
     * True for the artist list. It is only set in onCreate, and only for the isTheSound variant.
     */
    private boolean isArtists;

    /**
     * Must be called before onCreate for the new feed to be flagged as an events feed. A later
     * call only changes the adapter the next time setAdapter runs.
     */
    public void setIsEvents(boolean isEvents) {
        this.isEvents = isEvents;
    }

    @Override
    public void regionChanged() {
        // Does nothing unless the feed reports that it needs an update for the new region.
        if (contentFeed != null && contentFeed.updateRequired()) {
            // RemoteData_Default makes the next onStart fetch the feed again instead of reusing the loaded
            // items.
            contentFeed.setState(RemoteData.RemoteData_Default);
        }
    }
}
