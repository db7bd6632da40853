/*
 * Runs a horizontally scrolling, auto-advancing banner of promo images from a ContentFeed.
 * setPromos builds the inner adapter, which presents the feed as an effectively endless list by
 * mapping each position onto an item index with modulo, and selects the middle so the user can
 * swipe either way. A Handler simulates a right key press every SCROLL_INTERVAL milliseconds; a
 * touch sets a flag that ends the loop at its next tick, and a tap restarts it. This view observes
 * the feed and each item whose image is still downloading, and refreshes the adapter when either
 * notifies.
 */
package com.valralor.promos;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valralor.application.App;
import com.valralor.content.ContentFeed;
import com.valralor.content.ContentItem;
import com.valralor.library.R;

import java.util.Observable;
import java.util.Observer;

public class PromoGallery extends Gallery implements Observer {
	/**
	 * Only consulted by the tap mapping used below API 14.
	 */
	private static final boolean leftAlign=true;
	private int itemWidth;
	private int itemHeight;
	private int galleryWidth;
	private int rawWidth;
	/**
	 * Delay in milliseconds between automatic advances.
	 */
	private static final int SCROLL_INTERVAL = 3000;
	private ContentFeed promos;
	
	private PromoAdapter adapter;
	
	public PromoGallery(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Asks ancestor views not to intercept touch events, so horizontal swipes reach the
		// gallery.
		requestDisallowInterceptTouchEvent(true);
	}
	
	public PromoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestDisallowInterceptTouchEvent(true);
	}
	
	public PromoGallery(Context context) {
		super(context);
		requestDisallowInterceptTouchEvent(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// rawWidth comes from the grandparent's measured width and is compared with a tap's screen
		// x in onSingleTapUp; the gallery must sit at least two View levels deep for these casts
		// to work.
		View parent = (View)((View)getParent()).getParent();
		rawWidth = parent.getMeasuredWidth();
	}

	/**
	 * Must run before setPromos, because getView sizes every tile from itemWidth and itemHeight
	 * read here.
	 */
	public void layoutGallery() {
		itemWidth = (int)App.getContext().getResources().getDimension(R.dimen.width_promoTile);
		itemHeight = (int)App.getContext().getResources().getDimension(R.dimen.height_promo);
		galleryWidth = (int)App.getContext().getResources().getDimension(R.dimen.width_promoGallery);
		
		// in some cases our scrollable region may be wider than the promo tile
		// so the excess width is shifted off screen by setting a negative left margin
		if (galleryWidth > itemWidth) {
			int offset = galleryWidth-itemWidth;
			MarginLayoutParams mlp = (MarginLayoutParams)getLayoutParams();
			// For example, a 400px gallery with a 300px tile gets a left margin of -100px; the
			// gallery's layout params must be MarginLayoutParams for this cast.
			mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
			setLayoutParams(mlp);
		}
	}
	
	/**
	 * Any touch sets the cancel flag, so the next pending tick ends the auto-scroll loop instead
	 * of advancing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		scrollCancelled = true;
		return super.onDown(e);
	}
	
	/**
	 * Maps a tap to an item relative to the selection: with rawWidth 480, a tap at x 300 on API
	 * 14+ clicks the selected position plus one, while below API 14 a tap at x 100 clicks the
	 * selected position minus one; auto-scroll then restarts.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// API 14 and up
		int index=getSelectedItemPosition();
		float x = e.getRawX();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (x>(rawWidth*0.5)) {
				index++;
			}
		} else {
			// below API 14
			if (leftAlign && x<(rawWidth*0.5)) {
				index--;
			}
		}

		performItemClick(null, index,  index);
		startScroll();
		return true;
	}
	
	public void setPromos(ContentFeed promos) {
		this.promos=promos;
		adapter=new PromoAdapter(getContext());
		setAdapter(adapter);
		// With more than two promos the count is Integer.MAX_VALUE, so this selects position
		// 1073741823; with three promos that maps to item 0 through getIndex.
		setSelection(getCount()/2);
		promos.addObserver(this);
	}

	private final Handler scrollHandler = new Handler();
	private boolean scrollCancelled;
	/**
	 * A cancelled tick clears the flag and does not repost, ending the chain until startScroll;
	 * otherwise it advances one item with click sounds muted and reposts itself.
	 */
	private final Runnable scrollRunnable=new Runnable() {
		public void run() {
			if (scrollCancelled) {
				scrollCancelled = false;
			} else {
				// disable sound effects
				setSoundEffectsEnabled(false);
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				// reenable sound effects
				setSoundEffectsEnabled(true);
				scrollHandler.postDelayed(scrollRunnable, SCROLL_INTERVAL);
			}
		}
	};
	
	/**
	 * Pending ticks are removed first so repeated calls never leave two chains running at once.
	 */
	public void startScroll() {
		scrollHandler.removeCallbacks(scrollRunnable);
		scrollCancelled = false;
		scrollHandler.postDelayed(scrollRunnable, SCROLL_INTERVAL);
	}
	
	/**
	 * Pending ticks are not removed, so the loop ends at the next tick, up to SCROLL_INTERVAL
	 * later.
	 */
	public void stopScroll() {
		scrollCancelled = true;
	}
	
	public ContentFeed getPromos() {
		return promos;
	}
	
	private class PromoAdapter extends BaseAdapter {
		private Context context;
		
		public PromoAdapter(Context context) {
			this.context=context;
		}

		@Override
		public int getCount() {
			// Zero to two promos are shown as they are without wrapping; more get an endless
			// count.
			return promos.count()<=2?promos.count():Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * For example, position 7 with three promos gives index 1; the empty check avoids division
		 * by zero.
		 */
		public int getIndex(int position){
			// if there are no promos return 0
			return promos.count()==0?0:position%promos.count();
		}

		/**
		 * A new ImageView is built on every call; an item without its rotator image shows the
		 * promo_tile placeholder and is observed while it downloads, and an OutOfMemoryError
		 * leaves the tile as built so far.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView i=getImageView();
			try{
				ContentItem p=(ContentItem)promos.get(getIndex(position));
				if (p!=null) {
					if (p.getRotatorImage()==null) {
						// download the image
						p.addObserver(PromoGallery.this);
						p.downloadRotatorImage();
						i.setImageResource(R.drawable.promo_tile);
					} else {
						i.setImageBitmap(p.getRotatorImage());
					}
				}
			} catch (OutOfMemoryError e) {
				
			}
			return i;
		}
		
		private ImageView getImageView() {
			ImageView i = new ImageView(context);
			i.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			return i;
		}  
	}

	/**
	 * Unregisters from whichever observable fired, feed or item, then has the gallery rebuild its
	 * views; after this the feed is observed again only if setPromos runs again.
	 */
	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		adapter.notifyDataSetChanged();
	}  
}
