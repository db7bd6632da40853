/*
 * Shows two featured rows, one built from the first item of a gallery feed and one from the first
 * item of a video feed, with an optional third on-demand button row, and opens the chosen item in
 * the matching screen. onStart reads the feed mode from the arguments, builds both ContentFeed
 * objects and their feature views, then starts loading. update() follows each feed and then its
 * first item, and the photos and videos flags record which row is ready. Only when both flags are
 * true is the adapter set or the notice passed on to BaseListFragment.update. onStop and onRefresh
 * clear the flags so the next load has to fill both rows again.
 */
package com.valralor.content;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.base.BaseListFragment;
import com.valralor.doubleclick.BannerAdapter;
import com.valralor.network.RemoteData;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;
import com.brinerex.switcher.MainGalleryActivity;

import java.util.Date;
import java.util.Observable;

public class PicsAndVidsListFragment extends BaseListFragment {
	
	private static final String TAG = PicsAndVidsListFragment.class.getSimpleName();
	
	/**
	 * Argument key for the feed mode; its int value selects one of the FEED_ constants below, and
	 * a missing key reads as 0, which is FEED_DEFAULT.
	 */
	public static final String BUNDLE_TAG_FEEDS_TO_DOWNLOAD = "BUNDLE_TAG_FEEDS_TO_DOWNLOAD";
	public static final int FEED_DEFAULT = 0;
	public static final int FEED_WIN = 1;
	/**
	 * Uses the default feed URLs but renames the two rows VIDEO and AUDIO, and on Radio Live adds
	 * the on-demand button as a third row.
	 */
	public static final int FEED_AUDIO_VIDEO = 2;

	private ContentFeed galleryContentFeed, videoContentFeed;
	/**
	 * Readiness of each row: a flag turns true once its feed's first item is loaded or the feed
	 * has no first item. Both must be true before onStart sets the adapter or update() passes on
	 * to the base class.
	 */
	private boolean photos = false, videos = false;
	private GalleryFeatureView featuredPhotoAlbum, featuredVideo;
	private String photosFeatureTitle, videosFeatureTitle;
	private PicsAndVidsAdapter adapter;
	/**
	 * Feed mode read from the arguments in mainGalleryAndVideoSetup; it picks the URLs, the row
	 * titles, the row count and where the more buttons lead.
	 */
	private int feedsToDownload = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Section name handed to the banner in setAdapter; mainGalleryAndVideoSetup replaces it
		// with win in FEED_WIN mode.
		sect1 = "gallery";

	}
	
	/**
	 * Rows are fixed views rather than recycled ones: position 0 is the photo feature view, 1 is
	 * the video feature view and 2, when counted, is the on-demand button.
	 */
	private class PicsAndVidsAdapter extends BannerAdapter {

		public PicsAndVidsAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemCount() {
			// Three rows only on Radio Live in FEED_AUDIO_VIDEO mode; otherwise the button row is
			// not counted at all.
			if (App.isRadioLive() && feedsToDownload == FEED_AUDIO_VIDEO)
			{
				return 3;
			} else {
				return 2;
			}
		}

		@Override
		protected Object getItemOnly(int position) {
			// Any position other than 0 maps to the video feed's first item, so the button row at
			// 2 also reports that item.
			return (position == 0) ? galleryContentFeed.get(0) : videoContentFeed.get(0);
		}

		@Override
		protected View getView(int position, View convertView) {
			
			View view;
			
			if (position == 0) {
				view = featuredPhotoAlbum;
			} else if (position == 1) {
				view = featuredVideo;
			} else {
				// A new button is inflated with no parent on every call for position 2, so its
				// visibility and listener are set again each time.
				Button button = (Button) getActivity().getLayoutInflater().inflate(R.layout.inflate_on_demand_button, null);
				view = button;
				button.setTypeface(TypefaceManager.title);

				// The on-demand button is Radio Live's; other stations never show it.
				if (!App.isRadioLive()){
					button.setVisibility(View.GONE);
				}
				
				final String audioOnDemandURL = Config.getInstance().getAudioOnDemandURL();
				// Without a valid URL the button is still shown on Radio Live but has no click
				// listener.
				if (Config.valid(audioOnDemandURL)) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Bundle extrasFrequencies = new Bundle();			
							ContentItem contentItemFrequencies = new ContentItem();
							contentItemFrequencies.setWebViewURL(audioOnDemandURL);				
							// The item reaches WebFragment as the long key that ObjectPost.post
							// returns, not as the object itself; the receiving fragment looks it
							// up by that key.
							extrasFrequencies.putLong(WebFragment.ITEM_KEY, ObjectPost.post(contentItemFrequencies));
							extrasFrequencies.putString(WebFragment.SECT_1_KEY, "audio_on_demand");
							WebFragment webFragmentFrequencies = new WebFragment();
							webFragmentFrequencies.setArguments(extrasFrequencies);
							((MainActivity) getActivity()).pushFragment(webFragmentFrequencies, "ON DEMAND", "webview", true);
						}
					});
				}
			}
			return view;
		}
	}

	private void setupFeatureViews() {
		
		Resources res = getResources();
		photosFeatureTitle = res.getString(R.string.photos_feature_title);
		videosFeatureTitle = res.getString(R.string.videos_feature_title);
		
		// Only FEED_AUDIO_VIDEO replaces the resource titles; FEED_WIN, FEED_DEFAULT and any other
		// value keep them.
		switch (feedsToDownload)
		{
		case FEED_WIN:
			break;
		case FEED_AUDIO_VIDEO:
			photosFeatureTitle = "VIDEO";
			videosFeatureTitle = "AUDIO";
			break;
		case FEED_DEFAULT:
			break;
		default:
			break;
		}

		// Each feature view gets its title, a more button label and a listener that opens the full
		// feed list; the row's own tap listener is attached later, in update(), once its item
		// loads.
		featuredPhotoAlbum = new GalleryFeatureView(getActivity());
		featuredPhotoAlbum.initialize(photosFeatureTitle, res.getString(
				R.string.more_photos_button_title),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						morePhotoAlbums();
					}
				});

		featuredVideo = new GalleryFeatureView(getActivity());
		featuredVideo.initialize(videosFeatureTitle, res.getString(
				R.string.more_videos_button_title),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moreVideos();
					}
				});
	}
	
	private void mainGalleryAndVideoSetup() {
		
		// With no arguments this call throws, the trace is printed and feedsToDownload keeps its
		// current value.
		try {
			feedsToDownload = getArguments().getInt(BUNDLE_TAG_FEEDS_TO_DOWNLOAD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String galleryFeedURL;
		String videoFeedURL;
		
		// FEED_WIN loads two competition feeds and reads the second with the PARSER_WIN_YAHOO
		// parser; every other mode, FEED_AUDIO_VIDEO included, uses the standard gallery and video
		// feed URLs.
		switch (feedsToDownload)
		{
			case FEED_WIN:
				galleryFeedURL = Config.getInstance().getWinRadioLiveCompetitions();
				videoFeedURL = Config.getInstance().getWinValraLorCompetitions();
				videoContentFeed = new ContentFeed(videoFeedURL, ContentFeed.PARSER_WIN_YAHOO);
				sect1 = "win";
				break;
			default:
				galleryFeedURL = Config.getInstance().getGalleryFeed();
				videoFeedURL = Config.getInstance().getVideoFeed();
				videoContentFeed = new ContentFeed(videoFeedURL);
				break;
			}
		
		Log.d(TAG, "galleryFeedURL: " + galleryFeedURL);
		Log.d(TAG, "videoFeedURL: " + videoFeedURL);

		galleryContentFeed = new ContentFeed(galleryFeedURL);

		galleryContentFeed.addObserver(this);
		videoContentFeed.addObserver(this);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Setup has to run before setupFeatureViews, whose titles depend on the feedsToDownload
		// value read here, and both have to run before the checks below use the feeds and views.
		mainGalleryAndVideoSetup();
		setupFeatureViews();

		// An unloaded feed is only started, and its notice later reaches update(); a loaded feed
		// is checked one level down, at its first item, and an empty feed counts as ready.
		if (galleryContentFeed.getState() != RemoteData.RemoteData_Populated) {
			galleryContentFeed.populate();
		} else {
			GalleryContentItem gallery = (GalleryContentItem) galleryContentFeed
					.get(0);
			if (gallery != null) {
				if (gallery.getState() != RemoteData.RemoteData_Populated) {
					gallery.addObserver(this);
					gallery.populate();
				} else {
					featuredPhotoAlbum.setContentItem(gallery);
					photos = true;
				}
			} else {
				photos = true;
			}
		}

		if (videoContentFeed.getState() != RemoteData.RemoteData_Populated) {
			videoContentFeed.populate();
		} else {
			VideoContentItem audioVideo = (VideoContentItem) videoContentFeed.get(0);
			if (audioVideo != null) {
				if (audioVideo.getState() != RemoteData.RemoteData_Populated) {
					audioVideo.addObserver(this);
					audioVideo.populate();
				} else {
					featuredVideo.setContentItem(audioVideo);
					videos = true;
				}
			} else {
				videos = true;
			}
		}

		// The adapter is set here only if both rows were ready at once; otherwise the pending
		// loads end in update(), which passes on to the base class once both flags are true.
		if (photos && videos) {
			setAdapter();

			Date photoDate = galleryContentFeed.getUpdateTime();
			Date videoDate = videoContentFeed.getUpdateTime();
			if (photoDate != null && videoDate != null) {
				// The later of the two feed times is shown: with photos at 10:00 and videos at
				// 09:00, videoDate is not after photoDate, so 10:00 goes to updateTime.
				if (!videoDate.after(photoDate)) {
					videoDate = photoDate;
				}

				updateTime(videoDate);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Clearing the flags makes the next onStart wait for both rows again rather than treat
		// them as ready from the last run.
		photos = false;
		videos = false;
	}

	/**
	 * WebContentType opens a web view without waiting for a load. Other types open only once
	 * loaded (RemoteData_Populated), and types not listed are ignored. An unloaded item hides the
	 * list and loads while this fragment observes it.
	 */
	public void featuredItemSelected(ContentItem item) {
		
		if (item != null) {
			if (item.getContentType() == ContentItem.WebContentType) {
				startWebFragment(item);
			} else if (item.getState() == RemoteData.RemoteData_Populated) {
				switch (item.getContentType()) {
				case ContentItem.ArticleContentType:
					startArticleFragment((ArticleContentItem) item);
					break;
				case ContentItem.GalleryContentType:
					startGalleryActivity((GalleryContentItem) item);
					break;
				case ContentItem.VideoContentType:
					startVideoFragment((VideoContentItem) item);
					break;
				case ContentItem.AudioContentType:
					startAudioFragment((AudioContentItem) item);
					break;
				}
			} else {
				// The list is hidden while the item loads; the end of that load arrives in
				// update() as a ContentItem notice.
				setListShown(false);
				item.addObserver(this);
				item.populate();
			}
		}
	}
	
	private void startAudioFragment(AudioContentItem audioItem) {
		// Opens only for a loaded item with a non-empty audio URL while the fragment is attached;
		// a failure is printed and the current screen stays.
		if (audioItem.getState() == RemoteData.RemoteData_Populated && audioItem.getAudioURL() != null && !audioItem.getAudioURL().equals("") && isAdded()) {
				try {
					MainActivity mainActivity = (MainActivity) getActivity();

					if (mainActivity != null) {

						Bundle extras = new Bundle();
						extras.putBoolean(AudioFragment.DARK_UI_KEY, true);
						extras.putLong(AudioFragment.ITEM_KEY, ObjectPost.post(audioItem));
						extras.putString(AudioFragment.SECT_1_KEY, "gallery");

						AudioFragment fragment = new AudioFragment();
						fragment.setArguments(extras);
						mainActivity.pushFragment(fragment, "Audio", "audio");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}	
	}

	/**
	 * Does not check the item's load state, matching featuredItemSelected, which sends web items
	 * here without loading them.
	 */
	private void startWebFragment(ContentItem item) {
		if (isAdded()) {
			try {
				MainActivity mainActivity = (MainActivity) getActivity();

				if (mainActivity != null) {
					Bundle extras = new Bundle();
					extras.putLong(WebFragment.ITEM_KEY, ObjectPost
							.post(item));
					extras.putString(WebFragment.SECT_1_KEY, "gallery");

					WebFragment fragment = new WebFragment();
					fragment.setArguments(extras);
					mainActivity.pushFragment(fragment, null, "webview");
				}
			} catch (Exception e) {

			}
		}
	}

	private void startArticleFragment(ArticleContentItem article) {
		if (isAdded()) {
			try {
				MainActivity mainActivity = (MainActivity) getActivity();

				if (mainActivity != null) {

					Bundle extras = new Bundle();
					extras.putBoolean(ArticleFragment.DARK_UI_KEY, true);
					extras.putLong(ArticleFragment.ITEM_KEY, ObjectPost
							.post(article));
					extras.putString(ArticleFragment.SECT_1_KEY, "gallery");

					ArticleFragment fragment = new ArticleFragment();
					fragment.setArguments(extras);
					mainActivity.pushFragment(fragment, null, "article");

				}
			} catch (Exception e) {

			}
		}
	}

	private void startGalleryActivity(GalleryContentItem gallery) {
		if (isAdded()) {
			try {
				MainActivity mainActivity = (MainActivity) getActivity();

				if (mainActivity != null) {

					// The gallery's image list goes by ObjectPost key; its title is sent both as
					// the screen title and as the share title, and its web link as the share body.
					Intent intent = new Intent(getActivity(),
							MainGalleryActivity.class);

					intent.putExtra(MainGalleryActivity.ITEM_LIST_KEY,
							ObjectPost.post(gallery.getImages()));

					intent.putExtra(MainGalleryActivity.TITLE_KEY, gallery
							.getTitle());

					intent.putExtra(MainGalleryActivity.SHARE_TITLE_KEY, gallery
							.getTitle());
					intent.putExtra(MainGalleryActivity.SHARE_BODY_KEY, gallery
							.getWebLink());

					mainActivity.startActivity(intent, "photos");
				}
			} catch (Exception e) {

			}
		}
	}

	private void startVideoFragment(VideoContentItem video) {
		// Needs a non-empty video URL; the load state is not rechecked because
		// featuredItemSelected only routes loaded items here.
		if (video.getVideoURL() != null && !video.getVideoURL().equals("") && isAdded()) {
			try {
				MainActivity mainActivity = (MainActivity) getActivity();

				if (mainActivity != null) {

					Bundle extras = new Bundle();
					extras.putBoolean(VideoFragment.DARK_UI_KEY, true);
					extras.putLong(VideoFragment.ITEM_KEY, ObjectPost.post(video));
					extras.putString(VideoFragment.SECT_1_KEY, "gallery");

					VideoFragment fragment = new VideoFragment();
					fragment.setArguments(extras);
					mainActivity.pushFragment(fragment, null, "video");
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Both row tap handlers act on the first item of their feed, the same item the row displays.
	 */
	private void featuredPhotoAlbumSelected() {
		featuredItemSelected((ContentItem) galleryContentFeed.get(0));
	}

	private void featuredVideoSelected() {
		featuredItemSelected((ContentItem) videoContentFeed.get(0));
	}

	/**
	 * FEED_WIN opens the competition list under section win_feed and sect1 win; FEED_DEFAULT and
	 * every other value open the gallery feed under photos_feed with sect1 gallery. The loaded
	 * feed object is passed along by ObjectPost key together with its URL.
	 */
	private void morePhotoAlbums() {
		ContentFeedFragment fragment = new ContentFeedFragment();
		
		switch(feedsToDownload)
		{
			case FEED_WIN:
				fragment.setArguments(feedExtras(galleryContentFeed, Config.getInstance().getWinRadioLiveCompetitions(), "win_feed", "win"));
	
				((MainActivity) getActivity()).pushFragment(fragment, photosFeatureTitle,
						"win_feed");
				break;
			case FEED_DEFAULT:
				fragment.setArguments(feedExtras(galleryContentFeed, Config.getInstance().getGalleryFeed(), "photos_feed"));
	
				((MainActivity) getActivity()).pushFragment(fragment, photosFeatureTitle,
						"photos_feed");
				break;
			default:
				fragment.setArguments(feedExtras(galleryContentFeed, Config.getInstance().getGalleryFeed(), "photos_feed"));
	
				((MainActivity) getActivity()).pushFragment(fragment, photosFeatureTitle,
						"photos_feed");
				break;
		}
	}

	private void moreVideos() {
		ContentFeedFragment fragment = new ContentFeedFragment();
		
		switch(feedsToDownload)
		{
			case FEED_WIN:
				fragment.setArguments(feedExtras(videoContentFeed, Config.getInstance().getWinValraLorCompetitions(), "win_feed", "win"));
				break;
			default:
				fragment.setArguments(feedExtras(videoContentFeed, Config.getInstance().getVideoFeed(), "videos_feed"));
				break;
		}

		((MainActivity) getActivity()).pushFragment(fragment, videosFeatureTitle,
				"videos_feed");
	}

	/**
	 * Builds the ContentFeedFragment arguments: the feed by ObjectPost key, its URL, header id -1,
	 * banner position 4, dark UI, and the two section names, with section as the second.
	 */
	private Bundle feedExtras(ContentFeed feed, String url,
			String section, String mSect1) {

		Bundle extras = new Bundle();
		
		extras.putInt(ContentFeedFragment.HEADER_ID_KEY, -1);
		extras.putLong(ContentFeedFragment.CONTENT_FEED_KEY, ObjectPost.post(feed));
		extras.putString(ContentFeedFragment.URL_KEY, url);
		extras.putInt(ContentFeedFragment.BANNER_POSITION_KEY, 4);
		extras.putBoolean(ContentFeedFragment.DARK_UI_KEY, true);
		extras.putString(ContentFeedFragment.SECT_1_KEY, mSect1);
		extras.putString(ContentFeedFragment.SECT_2_KEY, section);
		
		return extras;

	}
	
	private Bundle feedExtras(ContentFeed feed, String url,
			String section) {
		
		return feedExtras(feed, url, section, "gallery");
		
	}

	@Override
	public void update(Observable observable, Object data) {

		// A feed notice means the feed itself has loaded, so its first item is observed and loaded
		// next; an empty feed marks its row ready.
		if (observable == galleryContentFeed) {
			ContentItem gallery = (ContentItem) galleryContentFeed.get(0);
			if (gallery != null) {
				gallery.addObserver(this);
				gallery.populate();
				// An item with nothing to load (a web item) is ready now.
				if (gallery.getState() != RemoteData.RemoteData_Populating) update(gallery, null);
			} else {
				photos = true;
			}
		} else if (observable == videoContentFeed) {
			ContentItem video = (ContentItem) videoContentFeed.get(0);
			if (video != null) {
				video.addObserver(this);
				video.populate();
				// An item with nothing to load (a web item) is ready now.
				if (video.getState() != RemoteData.RemoteData_Populating) update(video, null);
			} else {
				videos = true;
			}
		} else if (observable instanceof ContentItem) {
			// A thumbnail's notice while the item still loads is not its load.
			if (((ContentItem) observable).getState() == RemoteData.RemoteData_Populating) return;
			// Each item is handled once, since later notices from it no longer reach this
			// fragment.
			observable.deleteObserver(this);
			ContentItem item = (ContentItem) observable;
			// The video row is checked first, and each row is filled at most once per load cycle
			// because its flag blocks a second fill; the row's tap listener is attached only here.
			if (item.equals(videoContentFeed.get(0)) && !videos) {
				featuredVideo.setContentItem(item);
				featuredVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						featuredVideoSelected();
					}
				});
				videos = true;
			} else if (item.equals(galleryContentFeed
					.get(0))
					&& !photos) {
				featuredPhotoAlbum.setContentItem(item);
				featuredPhotoAlbum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						featuredPhotoAlbumSelected();
					}
				});
				photos = true;
			}
		}

		// Nothing passes to the base class until both rows are ready: a gallery item arriving
		// while the video feed still loads leaves videos false and stops here.
		if (photos && videos) {
			super.update(observable, data);
		}
	}

	@Override
	protected void setAdapter() {
		// A new adapter is built on each call, so it reads the current feature views and
		// feedsToDownload.
		adapter = new PicsAndVidsAdapter(getActivity());
		adapter.insertBanner(sect1, sect2, 2);
		setListAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// The base refresh runs first, then both flags are cleared and both feeds reloaded; their
		// notices rebuild the rows through update().
		super.onRefresh();

		photos = false;
		videos = false;

		galleryContentFeed.populate();
		videoContentFeed.populate();
	}

}
