/*
 * Fragment for the news page. It holds a pager of tweets fetched in the background, a button that
 * plays the latest bulletin through the audio player, and two buttons that switch the attached
 * ContentFeedFragment between the all-news and sport feeds. onCreateView starts
 * FetchTwitterFeedContent when no tweets are held. The task's onPostExecute builds a
 * TwitterPagerAdapter, which registers the page listener that keeps the left and right arrows in
 * step with the current page. onStop cancels a running fetch. Tapping the station icon, the
 * Twitter icon or a page header opens the news Twitter address.
 */
package com.valralor.content;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.application.Config;
import com.valralor.audio.AudioPlayerManager;
import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.parsers.twitter.TwitterRoot;
import com.valralor.parsers.twitter.TwitterWebservice;
import com.valralor.parsers.twitter.User;
import com.valralor.podcasts.Podcast;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NewsRadioLiveFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set when a fetch starts and cleared by cancelAsyncTask.
	 */
	private FetchTwitterFeedContent fetchTwitterFeedContent=null;
	/**
	 * Filled by FetchTwitterFeedContent and read by the pager adapter; null or empty means a fetch
	 * is still needed, and a filled list is reused by later views.
	 */
	private List<TwitterRoot> listOfTwitterRoots=null;
	private ViewPager viewPager;
	private ImageView imageViewStationIcon;
	private ImageButton imageButtonRight;
	private ImageButton imageButtonLeft;
	private Button buttonAllNews;
	private Button buttonSportNews;
	/**
	 * Must be given through setContentFeedFragment before either news button is tapped, because
	 * their listeners call it directly.
	 */
	private ContentFeedFragment contentFeedFragment;
	
	@Override
	public void onStop() {
		// A task cancelled here gets no onPostExecute call, so no adapter is set on a view that is
		// stopping.
		super.onStop();
		cancelAsyncTask();		
	}
	
	/**
	 * A new adapter is built on each call, and its constructor replaces the pager's page listener.
	 * The arrows are then set for whichever page the pager currently shows.
	 */
	private void setUpViewPagerAdapter(){
		PagerAdapter pagerAdapter = new TwitterPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		hideOrShowButtons(pagerAdapter, viewPager.getCurrentItem());
	}

	private void setUpViewPagerStuff(View wholeFragmentLayout) {
		imageViewStationIcon= (ImageView) wholeFragmentLayout.findViewById(R.id.imageViewStationIcon); 
		imageViewStationIcon.setOnClickListener(this);
		
		ImageView imageViewTwitterIcon= (ImageView) wholeFragmentLayout.findViewById(R.id.imageViewTwitterIcon); 
		imageViewTwitterIcon.setOnClickListener(this);
		
		imageButtonLeft= (ImageButton) wholeFragmentLayout.findViewById(R.id.imageButtonLeft);
		imageButtonRight=  (ImageButton) wholeFragmentLayout.findViewById(R.id.imageButtonRight);
		
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The pager has no adapter until the tweets arrive, so until then the arrows do
				// nothing.
				if(viewPager.getAdapter()==null){return;}
				
				if(viewPager.getCurrentItem()>0){
					viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
				}
			}
		});
		
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(viewPager.getAdapter()==null){return;}
				
				if(viewPager.getCurrentItem()<viewPager.getAdapter().getCount()-1){
					viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				}
			}
		});
		
		// viewPager is assigned last, but the listeners above read it only when tapped, and by
		// then it is set.
		viewPager = (ViewPager) wholeFragmentLayout.findViewById(R.id.viewPager); 
	}

	//When you change page, you can call this function, from the pagerAdapter
	private void hideOrShowButtons(PagerAdapter adapter, int position){
		// Both arrows are shown first, then hidden at the ends. Example: with three pages,
		// position 0 hides left, 2 hides right and 1 shows both; with one page both are hidden.
		imageButtonLeft.setVisibility(View.VISIBLE);
		imageButtonRight.setVisibility(View.VISIBLE);
		
		if(position == adapter.getCount()-1){
			imageButtonRight.setVisibility(View.GONE);
		} 
		if(position == 0){
			imageButtonLeft.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * 
	 * @param twitterDate as String read from twitter
	 * @return the date parsed to show in this manner "10:30 AM - 18 May 2012"
	 */
	private String formatTwitterDate(String twitterDate){		
		String formatedDate=""; //"10:30 AM - 18 May 2012"
		
		try {
			//"Tue May 20 00:46:01 +0000 2014"
			DateTimeFormatter dateTimeFormatterTwitter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss Z yyyy");
			// Parsing yields a time in the device's default zone, so the shown time is local
			// rather than the feed's offset. Any parse failure is printed and the empty string is
			// returned.
			DateTime dateTime = dateTimeFormatterTwitter.parseDateTime(twitterDate);
			
			DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("hh:mm a - dd MMM yyyy");
			formatedDate = dateTime.toString(dateTimeFormatter); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatedDate;
	}
	
	private void cancelAsyncTask(){
		// cancel(true) may interrupt the background fetch. The field is dropped either way,
		// including when no task was ever started.
		if(fetchTwitterFeedContent!=null && fetchTwitterFeedContent.isCancelled() == false){
			fetchTwitterFeedContent.cancel(true);
		}
		
		fetchTwitterFeedContent = null;
	}
	
	
	private void setUpAllNewsAndSportNewsButtons(View wholeFragmentLayout) {
		buttonAllNews = (Button) wholeFragmentLayout.findViewById(R.id.buttonAllNews);
		buttonSportNews = (Button) wholeFragmentLayout.findViewById(R.id.buttonSportNews);
		
		//set typeface
		buttonAllNews.setTypeface(TypefaceManager.title);
		buttonSportNews.setTypeface(TypefaceManager.title);
		
		buttonAllNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hilightAllNewsButton();
				// The highlighted button is disabled so it cannot be tapped again.
				contentFeedFragment.forceNewContentFeed(Config.getInstance().getNewsArticleFeed(), ContentFeed.PARSER_DEFAULT);		
			}
		});
		
		buttonSportNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hilightSportsButton();
				contentFeedFragment.forceNewContentFeed(Config.getInstance().getSportNewsArticleFeed(), ContentFeed.PARSER_SPORTS_NEWS);
			}
		});
		
		//Set to all news by default
		hilightAllNewsButton();
	}


	private void loadTwitterFeedIfNecessary() {
		// The fetch is started before viewPager is found. This works because onPostExecute runs on
		// the UI thread, so it cannot touch viewPager before onCreateView returns.
		if(listOfTwitterRoots==null ||listOfTwitterRoots.size() ==0 ){
			 fetchTwitterFeedContent = new FetchTwitterFeedContent(null, null);
			 Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(fetchTwitterFeedContent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View wholeFragmentLayout = inflater.inflate(R.layout.fragment_news_radiolive, container, false);
		TextView title = (TextView) wholeFragmentLayout.findViewById(R.id.latest_news_title);
		title.setTypeface(TypefaceManager.title);
		
		loadTwitterFeedIfNecessary();
		
		setUpViewPagerStuff(wholeFragmentLayout);
		// Tweets loaded for an earlier view are not fetched again, so this pager gets them here.
		if(listOfTwitterRoots!=null && listOfTwitterRoots.size()>0){
			setUpViewPagerAdapter();
		}
		
		Button buttonListenLatestNewsBulletin = (Button) wholeFragmentLayout.findViewById(R.id.buttonListenLatestNewsBulletin);
		buttonListenLatestNewsBulletin.setTypeface(TypefaceManager.title);
		buttonListenLatestNewsBulletin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds a new podcast for the configured bulletin address and hands it
				// to the shared player for on-demand play.
				String latestBulletinAudioFileURL = Config.getInstance().getLatestBulletinAudioFileURL();
				Podcast podcast = new Podcast();
				podcast.setLink(latestBulletinAudioFileURL);
				podcast.setTitle("LATEST NEWSHUB BULLETIN");
				
				AudioPlayerManager.getInstance().playOnDemand(podcast);
			}
		});
		
		
		setUpAllNewsAndSportNewsButtons(wholeFragmentLayout);
		
		
		return wholeFragmentLayout;
	}
	
	public void setContentFeedFragment(ContentFeedFragment contentFeedFragment) {
		this.contentFeedFragment = contentFeedFragment;
	}
	
	/**
	 * The highlighted button is the disabled one, shown in yellow, while the other is enabled and
	 * white; hilightSportsButton is the mirror image.
	 */
	public void hilightAllNewsButton() {
		buttonAllNews.setEnabled(false);
		buttonSportNews.setEnabled(true);
		
		buttonAllNews.setTextColor(getResources().getColor(R.color.yellow));
		buttonSportNews.setTextColor(getResources().getColor(R.color.white));
	}
	
	public void hilightSportsButton() {
		buttonAllNews.setEnabled(true);
		buttonSportNews.setEnabled(false);
		
		buttonSportNews.setTextColor(getResources().getColor(R.color.yellow));
		buttonAllNews.setTextColor(getResources().getColor(R.color.white));
	}
	
	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		
		// The header ids belong to text views inside each pager page, which register this fragment
		// as their listener in instantiateItem.
		if(viewID == R.id.imageViewStationIcon || viewID == R.id.imageViewTwitterIcon
				|| viewID == R.id.textViewRadioLiveHeader1 || viewID==R.id.textViewRadioLiveHeader2){
			String twitterGeneralURLToBeOpened = Config.getInstance().getNewsTwitterTapURL();
			Utility.launchTwitter(getActivity(), twitterGeneralURLToBeOpened);			
		}
		
	}
	
	
	private class TwitterPagerAdapter extends PagerAdapter {

		//this listener will be called any time the viewpager change the page it will show
		final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				hideOrShowButtons(TwitterPagerAdapter.this, position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		};
		
		
		
		/**
		 * Each adapter built by setUpViewPagerAdapter replaces the previous page listener here,
		 * since setOnPageChangeListener holds only one listener.
		 */
		public TwitterPagerAdapter() {
			super();
			
			NewsRadioLiveFragment.this.viewPager.setOnPageChangeListener(mPageChangeListener);
		}

		@Override
		public int getCount() {
			return (listOfTwitterRoots!=null)? listOfTwitterRoots.size():0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
			
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Each page is inflated fresh. ViewPager calls this for the pages around the current
			// one and hands them to destroyItem once they fall out of range.
			View wholeItemLayout =  getActivity().getLayoutInflater().inflate(R.layout.fragment_simple_for_twitter_pager_adapter,null);
			
			final User user = listOfTwitterRoots.get(position).getUser();
			
			if(position==0){//the station icon is loaded only for the first page
				ImageLoader.getInstance(). displayImage(user.getImageUrl(), imageViewStationIcon);
			}
			
			TextView textViewRadioLiveHeader1 = (TextView) wholeItemLayout.findViewById(R.id.textViewRadioLiveHeader1);
			textViewRadioLiveHeader1.setOnClickListener(NewsRadioLiveFragment.this);
			textViewRadioLiveHeader1.setText(user.getName()+" @"+user.getScreenName());
			
			TextView textViewRadioLiveHeader2 = (TextView) wholeItemLayout.findViewById(R.id.textViewRadioLiveHeader2);
			textViewRadioLiveHeader2.setOnClickListener(NewsRadioLiveFragment.this);
			textViewRadioLiveHeader2.setText(user.getDescription());
			
			TextView textViewTweet = (TextView) wholeItemLayout.findViewById(R.id.textViewTweet);
			textViewTweet.setText(listOfTwitterRoots.get(position).getText());
			
			String formatedData = formatTwitterDate(listOfTwitterRoots.get(position).getCreatedAt() );//"10:30 AM - 18 May 2012"
			
			TextView textViewDate = (TextView) wholeItemLayout.findViewById(R.id.textViewDate);
			textViewDate.setText(formatedData);
			
			
			((ViewPager)collection).addView(wholeItemLayout,0);
			
			// The page view itself is the key object, which is why isViewFromObject compares the
			// two by identity.
			return wholeItemLayout;
		}
		
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}
	}
	
	
	/**
	 * Async Task that fetches the Twitter feed
	 * */
	public class FetchTwitterFeedContent extends AsyncTask<Void, String, Integer> {
		private TextView textViewStatus;
		private View layoutStatus;
		
		public FetchTwitterFeedContent(TextView textViewStatus, View layoutStatus) {
			super();
			this.textViewStatus = textViewStatus;
			this.layoutStatus = layoutStatus;
		}
		
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Fetching feed items
		 * */
		@Override
		protected Integer doInBackground(Void... none) {
			// Runs off the UI thread; onPostExecute does not read the returned 0.
			listOfTwitterRoots = TwitterWebservice.getTwitterRootList();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer sent) {//its called on UI thread
			// Runs on the UI thread after the fetch, so it may build the adapter and change the
			// arrows here. If the fetch returned no tweets, the pager shows no pages.
			setUpViewPagerAdapter();
		}
	}
}
