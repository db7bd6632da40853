/*
 * Screen for one article. onCreate uses a long key from the arguments to collect the item from
 * ObjectPost and reads the sect1 argument. onCreateView inflates the layout, binds the views,
 * darkens the title when the arguments ask for it or for one app variant, and fills the views in
 * showItem. The body HTML is loaded into a WebView against the configured base URL, and the banner
 * ad gets its sections only when a body exists. When no image is cached, the fragment observes the
 * item and starts a download. update shows the image, and onDestroy removes the observer.
 */
package com.valralor.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.base.BaseFragment;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.ShareButton;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

//--------------------------------------------------------------------------------------------------
//
// Article Fragment
//
//--------------------------------------------------------------------------------------------------

public class ArticleFragment extends BaseFragment implements Observer
{
    //--------------------
    // Keys
    //--------------------

    public static final String ITEM_KEY      = "com.valralor.content.Item";
    /**
     * Argument key for the first-level section, which is passed to the banner ad.
     */
    public static final String SECT_1_KEY    = "com.valralor.content.Sect1";
    public static final String DARK_UI_KEY   = "com.valralor.content.DarkUI";


    //--------------------
    // Members
    //--------------------

    private ArticleContentItem item = null;

    private ImageView imageView;
    private TextView titleTextView;
    private TextView dateTextView;
    private WebView webView;
    private BannerAd bannerAd;
    private ShareButton shareButton;


    //--------------------
    // Lifecycle Management
    //--------------------

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null)
        {
            // Bundle.getLong returns 0 when the key is absent, so collection is then attempted
            // with key 0.
            long key = args.getLong(ITEM_KEY);
            item = (ArticleContentItem) ObjectPost.collect(key);
            // Stores the section in the sect1 field used later by the banner ad; this is null when
            // the argument is missing.
            sect1 = args.getString(SECT_1_KEY);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        initView(view);

        // The title gets the dark text colour when the caller requested a dark UI or always for
        // this app variant.
        if (getArguments().getBoolean(DARK_UI_KEY) || App.isTheBreeze())
        {
            titleTextView.setTextColor(getResources().getColor(R.color.dark_color));
        }

        showItem();
        return view;
    }

    public void onDestroy()
    {
        super.onDestroy();

        if (item != null)
        {
            item.deleteObserver(this);
        }
    }


    //--------------------
    // Initialization
    //--------------------

    private void initView(View v)
    {
        imageView = (ImageView) v.findViewById(R.id.articleImage);

        titleTextView = (TextView) v.findViewById(R.id.articleTitle);
        titleTextView.setTypeface(TypefaceManager.title);

        dateTextView = (TextView) v.findViewById(R.id.articleDate);
        dateTextView.setTypeface(TypefaceManager.regular);

        webView = (WebView) v.findViewById(R.id.webView);
        webView.setWebViewClient(new WebClient());

        bannerAd = (BannerAd) v.findViewById(R.id.bannerAd);
        shareButton = (ShareButton) v.findViewById(R.id.shareButton);
    }


    //--------------------
    // Displaying Article
    //--------------------

    private void showItem()
    {
        if (item != null)
        {
            Bitmap image = item.getImage();
            // Set even when null, so a view left with no bitmap stays blank until the download
            // finishes.
            imageView.setImageBitmap(image);

            if (image == null)
            {
                // The observer is registered before the download starts, so a notification raised
                // by the download reaches this fragment.
                item.addObserver(this);
                item.downloadImage();
            }

            titleTextView.setText(item.getTitle());
            dateTextView.setText(item.getPubDate());

            if (item.getBody() != null)
            {
                // Passing the base URL lets relative links and images in the formatted body
                // resolve against the site address.
                webView.loadDataWithBaseURL(Config.getInstance().getBaseURL(), Utility.formatHTML(item.getBody()), "text/html", "utf-8", null);
                // The ad sections are set only inside this branch, so an item without a body shows
                // no targeted ad.
                bannerAd.setSections(sect1, "article");

            }

            shareButton.setShareContent(item.getTitle(), item.getWebLink());
        }
        else
        {
            // Without an item, the share button is given null title and link.
            shareButton.setShareContent(null, null);
        }
    }


    //--------------------
    // Observer
    //--------------------

    public void update(Observable observable, Object data)
    {
        // Notifications with null data are ignored and leave the fragment registered. Only a
        // non-null payload ends the wait for the image.
        if (data != null)
        {
            observable.deleteObserver(this);
            imageView.setImageBitmap(item.getImage());
        }
    }
}
