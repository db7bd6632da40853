package com.valralor.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

/**
 * Adapter for the sliding menu list. getItemId returns each row's menu id rather than its
 * position, and MainActivity's item click handler switches on that id.
 */
public class LeftMenuListViewAdapter extends BaseAdapter
{   
	
	/**
	 * Filled once by the constructor. Its length is the row count, and it is never null after
	 * construction.
	 */
	MenuItem[] menuItemArray = null;
	
	
	public LeftMenuListViewAdapter()
	{
		buildLeftMenu();
	}
	
	private void buildLeftMenuMagic()
	{
		menuItemArray = new MenuItem[11];
		
		for ( int i = 0; i < menuItemArray.length; i ++ )
		{
			menuItemArray[i] = new MenuItem();
		}
		
		// The ids are the keys the click handler dispatches on. Rows can be reordered freely, but
		// changing an id changes what the row does. Every row is given type 100.
		menuItemArray[0].setType(100); menuItemArray[0].setId(14); menuItemArray[0].setName("Home");
		menuItemArray[1].setType(100); menuItemArray[1].setId(15); menuItemArray[1].setName("Shows");
		menuItemArray[2].setType(100); menuItemArray[2].setId(20); menuItemArray[2].setName("Music");
		menuItemArray[3].setType(100); menuItemArray[3].setId(11); menuItemArray[3].setName("Marketplace");
		menuItemArray[4].setType(100); menuItemArray[4].setId(9); menuItemArray[4].setName("Win");
		menuItemArray[5].setType(100); menuItemArray[5].setId(5); menuItemArray[5].setName("What's On");
		menuItemArray[6].setType(100); menuItemArray[6].setId(8); menuItemArray[6].setName("Frequencies");
		menuItemArray[7].setType(100); menuItemArray[7].setId(16); menuItemArray[7].setName("Email Magic");
		menuItemArray[8].setType(100); menuItemArray[8].setId(3); menuItemArray[8].setName("Settings");
		menuItemArray[9].setType(100); menuItemArray[9].setId(4); menuItemArray[9].setName("Weather");
		menuItemArray[10].setType(100); menuItemArray[10].setId(1); menuItemArray[10].setName("Alarm");
	}

	private void buildLeftMenuRadioLive()
	{
		menuItemArray = new MenuItem[19];
		
		for ( int i = 0; i < menuItemArray.length; i ++ )
		{
			menuItemArray[i] = new MenuItem();
		}
		
		// RadioLive also uses id 11 ("Latest News") and id 5 ("Events"). Magic uses those same ids
		// for "Marketplace" and "What's On", and the click handler chooses the variant by app.
		menuItemArray[0].setType(100); menuItemArray[0].setId(14); menuItemArray[0].setName("Home");
		menuItemArray[1].setType(100); menuItemArray[1].setId(19); menuItemArray[1].setName("Send It");
		menuItemArray[2].setType(100); menuItemArray[2].setId(6); menuItemArray[2].setName("Listen Live");
		menuItemArray[3].setType(100); menuItemArray[3].setId(11); menuItemArray[3].setName("Latest News");
		menuItemArray[4].setType(100); menuItemArray[4].setId(12); menuItemArray[4].setName("Sport News");
		menuItemArray[5].setType(100); menuItemArray[5].setId(15); menuItemArray[5].setName("Shows");
		menuItemArray[6].setType(100); menuItemArray[6].setId(13); menuItemArray[6].setName("Video/Audio");
		menuItemArray[7].setType(100); menuItemArray[7].setId(10); menuItemArray[7].setName("Opinion");
		menuItemArray[8].setType(100); menuItemArray[8].setId(18); menuItemArray[8].setName("Call the Newshub");
		menuItemArray[9].setType(100); menuItemArray[9].setId(16); menuItemArray[9].setName("Email the Newshub");
		menuItemArray[10].setType(100); menuItemArray[10].setId(4); menuItemArray[10].setName("Weather");
		menuItemArray[11].setType(100); menuItemArray[11].setId(8); menuItemArray[11].setName("Frequencies");
		menuItemArray[12].setType(100); menuItemArray[12].setId(1); menuItemArray[12].setName("Alarm");
		menuItemArray[13].setType(100); menuItemArray[13].setId(9); menuItemArray[13].setName("Win");
		menuItemArray[14].setType(100); menuItemArray[14].setId(5); menuItemArray[14].setName("Events");
		menuItemArray[15].setType(100); menuItemArray[15].setId(7); menuItemArray[15].setName("Follow us");
		menuItemArray[16].setType(100); menuItemArray[16].setId(17); menuItemArray[16].setName("Make a complaint");
		menuItemArray[17].setType(100); menuItemArray[17].setId(2); menuItemArray[17].setName("Rate this app");
		menuItemArray[18].setType(100); menuItemArray[18].setId(3); menuItemArray[18].setName("Settings");
	}
	
	private void buildLeftMenu()
	{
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
		// The int id is widened to long here, and onItemClick narrows it back to int.
		return menuItemArray[index].getId();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View v = view;

		if ( v == null )
		{
			v = App.getInflater().inflate(R.layout.menu_item_row, null);
		}
		
		// The holder lives under the R.id.id_holder key, so a recycled row reuses it. The
		// ViewHolder constructor also stores itself as the view's plain tag.
		ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.id_holder);
        
        if (viewHolder == null)
        {
            viewHolder = new ViewHolder(v);
            
            // On Magic the typeface is set only when the holder is created. A recycled row keeps
            // the typeface already applied to it.
            if (App.isMagic())
			{
            	viewHolder.textViewName.setTypeface(TypefaceManager.regular);
			}
            
            v.setTag(R.id.id_holder, viewHolder);
            
        }
		
		// position must be in 0..getCount()-1, or the array access throws.
		MenuItem menuItem = menuItemArray[position];
		
		viewHolder.textViewName.setText(menuItem.getName());
		
		// RadioLive sets its typeface on every bind, not only on holder creation.
		if ( App.isRadioLive() )
		{
			viewHolder.textViewName.setTypeface(TypefaceManager.oxygen);
		}
		
		return v;
	}
	
	//-------------------------------------- ViewHolder Class --------------------------------------
	
		static class ViewHolder
	    {
	        final TextView textViewName;
	         
	        public ViewHolder(View theView)
	        {
	            this.textViewName = (TextView) theView.findViewById(R.id.textViewName);
	             
	            theView.setTag(this);
	        }
	    }

}
