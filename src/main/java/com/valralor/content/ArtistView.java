/*
 * Compound view that shows a content item's title and thumbnail from the view_artist layout.
 * setContentItem unregisters from the previous item, shows the new one, and starts a thumbnail
 * download when no thumbnail is cached. While that download runs, the view observes the item.
 * update unregisters the view and shows the fetched thumbnail. makeDark and makeLight swap the
 * arrow drawable and the title colour, except in two app variants where they do nothing.
 */
package com.valralor.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class ArtistView extends FrameLayout implements Observer
{
    //--------------------
    // Members
    //--------------------

    private TextView titleTextView;
    private ImageView thumbnailImageView;
    /**
     * The item currently shown. The view observes it only while its thumbnail is being downloaded.
     */
    private ContentItemViewItem item;


    //--------------------
    // Constructors
    //--------------------

    public ArtistView(Context context)
    {
        super(context);
        // Each constructor inflates the layout into this frame before initView looks up the child
        // views.
        LayoutInflater.from(context).inflate(R.layout.view_artist, this, true);
        initView();
    }

    public ArtistView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_artist, this, true);
        initView();
    }

    public ArtistView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_artist, this, true);
        initView();
    }


    //--------------------
    // Initialization
    //--------------------

    private void initView()
    {
        titleTextView = (TextView) findViewById(R.id.contentItemViewTitle);
        thumbnailImageView = (ImageView) findViewById(R.id.contentItemViewThumbnail);
        titleTextView.setTypeface(TypefaceManager.title);
    }


    //--------------------
    // Content Item View Item
    //--------------------

    public void setContentItem(ContentItemViewItem value)
    {
        // Dropping the observer on the old item keeps a late thumbnail download from overwriting
        // the new item's image when the view is reused.
        if (item != null)
        {
            item.deleteObserver(this);
        }

        item = value;

        if (item != null)
        {
            titleTextView.setText(item.getTitle());

            Bitmap thumbnail = item.getThumbnail();
            thumbnailImageView.setImageBitmap(thumbnail);

            // Only a missing thumbnail triggers a download, and the view observes the item only in
            // that case.
            if (thumbnail == null)
            {
                item.addObserver(this);
                item.downloadThumbnail();
            }
        }
        else
        {
            // A null item clears both the title and the thumbnail.
            titleTextView.setText(null);
            thumbnailImageView.setImageBitmap(null);
        }
    }


    //--------------------
    // Styling
    //--------------------

    public void makeDark()
    {
        // In the TheRock and MaiFM variants the styling is left unchanged.
        if (!App.isTheRock() && !App.isMaiFM())
        {
            ImageView arrow = (ImageView) findViewById(R.id.contentItemViewArrow);
            arrow.setImageResource(R.drawable.arrow_selector_dark);

            titleTextView.setTextColor(getResources().getColor(R.color.dark_color));
        }
    }

    public void makeLight()
    {
        if (!App.isTheRock() && !App.isMaiFM())
        {
            ImageView arrow = (ImageView) findViewById(R.id.contentItemViewArrow);
            arrow.setImageResource(R.drawable.arrow_selector_light);

            titleTextView.setTextColor(getResources().getColor(R.color.light_color));
        }
    }


    //--------------------
    // Observer
    //--------------------

    public void update(Observable observable, Object data)
    {
        // Any notification, whatever its data, unregisters the view and reloads the thumbnail from
        // the current item.
        item.deleteObserver(this);
        thumbnailImageView.setImageBitmap(item.getThumbnail());
    }
}
