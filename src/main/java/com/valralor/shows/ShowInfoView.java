/*
 * A FrameLayout that shows a show's tile image, observing its ShowInfo only while that tile still
 * has to be downloaded.
 */
package com.valralor.shows;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valralor.library.R;

import java.util.Observable;
import java.util.Observer;

public class ShowInfoView extends FrameLayout implements Observer
	{
	private ShowInfo show;

    private ImageView imageView;

	public ShowInfoView(Context context) 
		{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_show_info, this, true);

		initView();
		}

	public ShowInfoView(Context context, AttributeSet attrs) 
		{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_show_info, this, true);
		
		initView();
		}

	public ShowInfoView(Context context, AttributeSet attrs, int defStyle) 
		{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_show_info, this, true);

		initView();
		}
	
	private void initView()
		{
		imageView = (ImageView)findViewById(R.id.image);
		}

	public void setShowInfo(ShowInfo show)
		{
		// Detaching from the previous show keeps a recycled view from being repainted by an older
		// show's finished download.
		if ( this.show != null )
			{
			this.show.deleteObserver(this);
			}
		
		this.show = show;

        Bitmap tileImage = show.getTileImage();

        imageView.setImageBitmap(tileImage);

        // Registers and downloads only when the tile is missing, and the show must not be null;
        // update then paints the bitmap once it arrives.
        if ( tileImage == null )
			{
			show.addObserver(this);
            show.downloadTileImage();
			}
		}
	
	@Override public void update(Observable observable, Object data) 
		{
		// Reads the current show's tile instead of the observable argument, so it paints whatever
		// bitmap the show now holds, null included.
		imageView.setImageBitmap(show.getTileImage());
		}
	}
