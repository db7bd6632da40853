/*
 * Wraps a list adapter and inserts one BannerAd row at a chosen position. Subclasses supply the
 * real items through getItemCount, getItemOnly and the two-argument getView. The adapter maps list
 * positions around the banner row.
 */
package com.valralor.doubleclick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BannerAdapter extends BaseAdapter {

	private BannerAd banner;
	/**
	 * -1 means no banner. insertBanner sets it, and a failed insert resets it to -1.
	 */
	private int bannerPosition = -1;
	protected Context context;
	
	protected abstract int getItemCount();
	protected abstract Object getItemOnly(int position);
	protected abstract View getView(int position, View convertView);
	
	public BannerAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void insertBanner(String sect1, String sect2, int bannerPosition) {
		try {
			banner = new BannerAd(context);
			banner.setSections(sect1, sect2);
			this.bannerPosition = bannerPosition;
		} catch(Exception ex) {
			banner = null;
			this.bannerPosition = -1;
		}
	}
	
	public int getBannerPosition() {
		return bannerPosition;
	}
	
	@Override
	public int getCount() {
		int ret = getItemCount();
		
		// An empty list shows no banner row, even when a banner position is set.
		if (ret == 0) ret = 0;
		else if(bannerPosition >= 0) ++ret;
		
		return ret;
	}

	@Override
	public Object getItem(int position) {
		Object ret = null;
		
		// The banner takes its own position. If that position lies past the items, it goes last.
		// With 3 items and bannerPosition 1: 0→item 0, 1→banner, 2→item 1, 3→item 2. With
		// bannerPosition 5: count is 4, and position 3 is the banner.
		if(position != bannerPosition && !(position == getItemCount() && bannerPosition > position)) {
			if(position > bannerPosition && bannerPosition >= 0) --position;
			ret = getItemOnly(position);
		}
		
		return ret;	
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View ret = null;
		
		if(position != bannerPosition && !(position == getItemCount() && bannerPosition > position)) {
			// A recycled view that is the banner is replaced with null so the subclass never
			// receives the banner to reuse as an item row.
			ret = getView(position, convertView == banner ? null : convertView);
		} else { 
			ret = banner;
		}
		
		return ret;	
	}

}
