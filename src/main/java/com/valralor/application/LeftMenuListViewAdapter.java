/*
 * Builds a fixed list of left-menu rows and serves them to a ListView. The constructor picks one
 * of two hard-coded row sets with App.isMagic() and stores it in menuItemArray, which every
 * adapter method then reads. getItemId returns each row's MenuItem id rather than its position, so
 * a click listener gets that id as the id argument; MainActivity's listener switches on it.
 * getView recycles row views and caches a ViewHolder on each one under the R.id.id_holder tag key,
 * so findViewById runs once per inflated row.
 */
package com.valralor.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class LeftMenuListViewAdapter extends BaseAdapter
{   
	
	/**
	 * Null until the constructor runs buildLeftMenu; getCount, getItem, getItemId and getView all
	 * index into it without a null check.
	 */
	MenuItem[] menuItemArray = null;
	
	
	public LeftMenuListViewAdapter()
	{
		// Runs in the constructor so the array exists before a ListView first asks for the count.
		buildLeftMenu();
	}
	
	private void buildLeftMenuMagic()
	{
		// The size must match the highest index set below plus one: 11 slots for indices 0 to 10.
		// Adding a row means raising this number as well.
		menuItemArray = new MenuItem[11];
		
		// Fills every slot first so the setter calls below never hit a null element.
		for ( int i = 0; i < menuItemArray.length; i ++ )
		{
			menuItemArray[i] = new MenuItem();
		}
		
		// The ids are the keys the click handler dispatches on. Rows can be reordered freely, but
		// changing an id changes what the row does. Every row is given type ROW_ORDINARY.
		menuItemArray[0].setType(MenuItem.ROW_ORDINARY); menuItemArray[0].setId(MenuItem.ID_HOME); menuItemArray[0].setName("Home");
		menuItemArray[1].setType(MenuItem.ROW_ORDINARY); menuItemArray[1].setId(MenuItem.ID_SHOWS); menuItemArray[1].setName("Shows");
		menuItemArray[2].setType(MenuItem.ROW_ORDINARY); menuItemArray[2].setId(MenuItem.ID_MUSIC); menuItemArray[2].setName("Music");
		menuItemArray[3].setType(MenuItem.ROW_ORDINARY); menuItemArray[3].setId(MenuItem.ID_NEWS); menuItemArray[3].setName("Marketplace");
		menuItemArray[4].setType(MenuItem.ROW_ORDINARY); menuItemArray[4].setId(MenuItem.ID_WIN); menuItemArray[4].setName("Win");
		menuItemArray[5].setType(MenuItem.ROW_ORDINARY); menuItemArray[5].setId(MenuItem.ID_EVENTS); menuItemArray[5].setName("What's On");
		menuItemArray[6].setType(MenuItem.ROW_ORDINARY); menuItemArray[6].setId(MenuItem.ID_FREQUENCIES); menuItemArray[6].setName("Frequencies");
		menuItemArray[7].setType(MenuItem.ROW_ORDINARY); menuItemArray[7].setId(MenuItem.ID_EMAIL_NEWSROOM); menuItemArray[7].setName("Email Magic");
		menuItemArray[8].setType(MenuItem.ROW_ORDINARY); menuItemArray[8].setId(MenuItem.ID_SETTINGS); menuItemArray[8].setName("Settings");
		menuItemArray[9].setType(MenuItem.ROW_ORDINARY); menuItemArray[9].setId(MenuItem.ID_WEATHER); menuItemArray[9].setName("Weather");
		menuItemArray[10].setType(MenuItem.ROW_ORDINARY); menuItemArray[10].setId(MenuItem.ID_ALARM); menuItemArray[10].setName("Alarm");
	}

	private void buildLeftMenuRadioLive()
	{
		// 19 slots for indices 0 to 18; keep it in step with the assignments below.
		menuItemArray = new MenuItem[19];
		
		for ( int i = 0; i < menuItemArray.length; i ++ )
		{
			menuItemArray[i] = new MenuItem();
		}
		
		// RadioLive also uses ID_NEWS ("Latest News") and ID_EVENTS ("Events"). Magic uses those same
		// ids for "Marketplace" and "What's On", and the click handler chooses the variant by app.
		menuItemArray[0].setType(MenuItem.ROW_ORDINARY); menuItemArray[0].setId(MenuItem.ID_HOME); menuItemArray[0].setName("Home");
		menuItemArray[1].setType(MenuItem.ROW_ORDINARY); menuItemArray[1].setId(MenuItem.ID_SHOUTOUT); menuItemArray[1].setName("Send It");
		menuItemArray[2].setType(MenuItem.ROW_ORDINARY); menuItemArray[2].setId(MenuItem.ID_LISTEN_LIVE); menuItemArray[2].setName("Listen Live");
		menuItemArray[3].setType(MenuItem.ROW_ORDINARY); menuItemArray[3].setId(MenuItem.ID_NEWS); menuItemArray[3].setName("Latest News");
		menuItemArray[4].setType(MenuItem.ROW_ORDINARY); menuItemArray[4].setId(MenuItem.ID_SPORT_NEWS); menuItemArray[4].setName("Sport News");
		menuItemArray[5].setType(MenuItem.ROW_ORDINARY); menuItemArray[5].setId(MenuItem.ID_SHOWS); menuItemArray[5].setName("Shows");
		menuItemArray[6].setType(MenuItem.ROW_ORDINARY); menuItemArray[6].setId(MenuItem.ID_AUDIO_VIDEO); menuItemArray[6].setName("Video/Audio");
		menuItemArray[7].setType(MenuItem.ROW_ORDINARY); menuItemArray[7].setId(MenuItem.ID_OPINION); menuItemArray[7].setName("Opinion");
		menuItemArray[8].setType(MenuItem.ROW_ORDINARY); menuItemArray[8].setId(MenuItem.ID_CALL_NEWSROOM); menuItemArray[8].setName("Call the Newshub");
		menuItemArray[9].setType(MenuItem.ROW_ORDINARY); menuItemArray[9].setId(MenuItem.ID_EMAIL_NEWSROOM); menuItemArray[9].setName("Email the Newshub");
		menuItemArray[10].setType(MenuItem.ROW_ORDINARY); menuItemArray[10].setId(MenuItem.ID_WEATHER); menuItemArray[10].setName("Weather");
		menuItemArray[11].setType(MenuItem.ROW_ORDINARY); menuItemArray[11].setId(MenuItem.ID_FREQUENCIES); menuItemArray[11].setName("Frequencies");
		menuItemArray[12].setType(MenuItem.ROW_ORDINARY); menuItemArray[12].setId(MenuItem.ID_ALARM); menuItemArray[12].setName("Alarm");
		menuItemArray[13].setType(MenuItem.ROW_ORDINARY); menuItemArray[13].setId(MenuItem.ID_WIN); menuItemArray[13].setName("Win");
		menuItemArray[14].setType(MenuItem.ROW_ORDINARY); menuItemArray[14].setId(MenuItem.ID_EVENTS); menuItemArray[14].setName("Events");
		menuItemArray[15].setType(MenuItem.ROW_ORDINARY); menuItemArray[15].setId(MenuItem.ID_FOLLOW); menuItemArray[15].setName("Follow us");
		menuItemArray[16].setType(MenuItem.ROW_ORDINARY); menuItemArray[16].setId(MenuItem.ID_MAKE_A_COMPLAINT); menuItemArray[16].setName("Make a complaint");
		menuItemArray[17].setType(MenuItem.ROW_ORDINARY); menuItemArray[17].setId(MenuItem.ID_RATE_APP); menuItemArray[17].setName("Rate this app");
		menuItemArray[18].setType(MenuItem.ROW_ORDINARY); menuItemArray[18].setId(MenuItem.ID_SETTINGS); menuItemArray[18].setName("Settings");
	}
	
	private void buildLeftMenu()
	{
		// Any app that is not Magic gets the RadioLive row set, not only RadioLive itself.
		if (App.isMagic())
		{
			buildLeftMenuMagic();
		}
		else
		{
			buildLeftMenuRadioLive();
		}
	}
	
	@Override
	public int getCount()
	{
		// The row count is exactly the array length, so there are 11 rows on Magic and 19
		// otherwise.
		return menuItemArray.length;
	}

	@Override
	public Object getItem(int index)
	{
		return menuItemArray[index];
	}

	@Override
	public long getItemId(int index)
	{
		// Returns the MenuItem id, for example ID_SETTINGS for the last RadioLive row, not 18.
		// Reordering rows therefore does not change what a click does.
		return menuItemArray[index].getId();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View v = view;

		if ( v == null )
		{
			// Inflated with no parent, so the layout's root layout parameters are not applied from
			// a parent here.
			v = App.getInflater().inflate(R.layout.menu_item_row, null);
		}
		
		// Recycled views already carry their holder under this key, so lookup and font setup are
		// skipped for them.
		ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.id_holder);
        
        if (viewHolder == null)
        {
            viewHolder = new ViewHolder(v);
            
            // On Magic the font is set only when the holder is created; a recycled view keeps it.
            if (App.isMagic())
			{
            	viewHolder.textViewName.setTypeface(TypefaceManager.regular);
			}
            
            v.setTag(R.id.id_holder, viewHolder);
            
        }
		
		MenuItem menuItem = menuItemArray[position];
		
		viewHolder.textViewName.setText(menuItem.getName());
		
		// On RadioLive the font is set on every bind. An app that is neither keeps the layout's
		// default typeface.
		if ( App.isRadioLive() )
		{
			viewHolder.textViewName.setTypeface(TypefaceManager.oxygen);
		}
		
		return v;
	}
	
	//-------------------------------------- ViewHolder Class --------------------------------------
	
		static class ViewHolder
	    {
	        /**
	         * The row's label view, looked up once when the holder is created.
	         */
	        final TextView textViewName;
	         
	        public ViewHolder(View theView)
	        {
	            this.textViewName = (TextView) theView.findViewById(R.id.textViewName);
	             
	            // Also stores the holder as the view's untagged tag; getView reads only the keyed
	            // tag set after this constructor.
	            theView.setTag(this);
	        }
	    }

}
