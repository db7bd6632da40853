package com.valralor.twitter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import com.valralor.network.RemoteData;

/**
 * Gallery that shows the tweets of several timelines interleaved in an endless strip and advances
 * one item every SCROLL_INTERVAL ms. It observes each timeline and rebuilds only once none is
 * still populating.
 */
public class TweetGallery extends Gallery implements Observer {
	// class scroll timeout
	private static final int SCROLL_INTERVAL = 7000;
	
	// timeline data
	private List<TwitterTimeline> timelines = null;
	private List<Tweet> tweets = null;
	private TweetAdapter adapter = null;

	// auto scroll handling
	private final Handler scrollHandler = new Handler();
	private boolean scrollCancelled;
	private final Runnable scrollRunnable = new Runnable() {
		public void run() {
			// A cancel takes effect here: the pending run clears the flag and does not reschedule,
			// which ends the chain.
			if (scrollCancelled) {
				scrollCancelled = false;
			} else {
				// perform next step and schedule next
				setSoundEffectsEnabled(false);
				// Steps one item as a right d-pad press would, with sound effects off so automatic
				// steps stay silent.
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	 	    	setSoundEffectsEnabled(true);
	 	    	scrollHandler.postDelayed(scrollRunnable, SCROLL_INTERVAL);
	 		}
 	    }
	};
	
	// constructors
	public TweetGallery(Context context) {
		super(context); init();
	}

	public TweetGallery(Context context, AttributeSet attrs) {
		super(context, attrs); init();
	}

	public TweetGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); init();
	}
	
	// init
	private void init() {
		// overlap items by 1px
		setSpacing(-1);
		
		// disable fading
		setHorizontalFadingEdgeEnabled(false);
	}
	
	/**
	 * Display tweets from the specified Twitter screen names.
	 * 
	 * @param screenNames String array of screen names to display
	 * @param tweetCount Number of tweets to show from each screen name
	 */
	public void displayTweets(String[] screenNames, int tweetCount) {
		timelines = new ArrayList<TwitterTimeline>(screenNames.length);

		for (int i = 0; i < screenNames.length; i++) {
			TwitterTimeline timeline = new TwitterTimeline(screenNames[i], tweetCount);
	    	timeline.addObserver(this);
	    	timelines.add(timeline);
		}

		refresh();
	}

	// prevent touch interruptions
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The gallery sees every event to keep tracking the gesture, but takes it from the
		// children only on move, so taps still reach the tweet views.
		onTouchEvent(event);
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
	
	// refresh the tweet display
	public void refresh() {
		// Scrolling stays stopped until setupTweetDisplay restarts it after every timeline has
		// finished.
		stopScroll();
		
		if (timelines != null) {
			Iterator<TwitterTimeline> i = timelines.iterator();
	        
	        while (i.hasNext()) {
	        	i.next().populate();
	        }
		}
	}
	
	// determines if all tweets have been loaded
	private boolean updateComplete() {
		Iterator<TwitterTimeline> i = timelines.iterator();
		while (i.hasNext()) {
			if (i.next().getState() == RemoteData.RemoteData_Populating) {
				return false;
			}
		}
		return true;
	}
	
	// set up tweet display
	private void setupTweetDisplay() {
		int totalTweets = 0;
		
		Iterator<TwitterTimeline> it = timelines.iterator();
		while (it.hasNext()) {
			totalTweets += it.next().count();
		}
		
		if (totalTweets > 0) {
			if (tweets == null) {
	    		tweets = new ArrayList<Tweet>(totalTweets);
	    	} else {
	    		tweets.clear();
	    	}

			// get one tweet from each timeline until we have enough
			for (int i = 0; tweets.size() < totalTweets; ) {
				TwitterTimeline t = timelines.get(i);
				Tweet tweet = t.nextTweet();
				if (tweet != null) {
					tweets.add(tweet);
				}
				
				if (i == timelines.size() - 1) {
					i = 0;
				} else {
					i++;
				}
			}
			
			// set the adapter
			adapter = new TweetAdapter(getContext());
			setAdapter(adapter);
			// Starting mid-range lets the user scroll a very long way in either direction.
			setSelection(getCount() / 2);
			startScroll();
		}
	}

	// tweet adapter
	private class TweetAdapter extends BaseAdapter {
		private Context context;

		public TweetAdapter(Context c) {
			context = c;
		}
		
		@Override
		public int getCount() {
			// Effectively endless; getIndex maps each position onto the tweet list.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getIndex(int position) {
			// With 5 tweets, position 12 gives index 2. An empty list gives 0 rather than dividing
			// by zero.
			return tweets.size() == 0 ? 0 : position % tweets.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TweetView tv = getTweetView();
			
			try {
				// assign current data to the view
				tv.setTweet(tweets.get(getIndex(position)));
			} catch (OutOfMemoryError oome) {}
			
			return tv;
		}

		private TweetView getTweetView() {
			TweetView t = new TweetView(context);
			t.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			return t;
		}
		
	}

	// process updates from observed data sources
	@Override
	public void update(Observable observable, Object data) {
		if (updateComplete()) {
			setupTweetDisplay();
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Any touch stops auto scrolling at the next pending run.
		scrollCancelled = true;
		return super.onDown(e);
	}

	// kick off scroll timer
	public void startScroll() {
		// Dropping the pending run first keeps a restart from running two chains at once.
		scrollHandler.removeCallbacks(scrollRunnable);
		scrollCancelled = false;
		scrollHandler.postDelayed(scrollRunnable, SCROLL_INTERVAL);
	}
	
	// stop scroll timer
	public void stopScroll() {
		// The queued run stays posted and ends the chain itself when it sees the flag.
		scrollCancelled = true;	
	}
}
