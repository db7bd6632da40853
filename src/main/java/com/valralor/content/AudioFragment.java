/*
 * Shows an audio item through the video UI. onCreate collects the AudioContentItem posted under
 * the argument key, wraps it in a new VideoContentItem, and copies the audio URL into both the
 * normal and the high-quality video URL. showItem fills in the title, date and description. For an
 * embedded item it shows the URL as HTML; for YouTube it treats the URL as a video ID; otherwise
 * it shows a preview player and downloads the preview image if it is missing. update shows that
 * image when it arrives, and onDestroy removes the observer.
 */
package com.valralor.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.base.BaseFragment;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.ShareButton;
import com.valralor.utility.TypefaceManager;
import com.valralor.video.EmbeddedVideo;
import com.valralor.video.YouTubePreview;

import java.util.Observable;
import java.util.Observer;

//--------------------------------------------------------------------------------------------------
//
// Audio Fragment
//
//--------------------------------------------------------------------------------------------------

public class AudioFragment extends BaseFragment implements Observer
{
    //--------------------
    // Keys
    //--------------------

    public static final String ITEM_KEY      = "com.valralor.content.Item";
    public static final String SECT_1_KEY    = "com.valralor.content.Sect1";
    public static final String DARK_UI_KEY   = "com.valralor.content.DarkUI";


    //--------------------
    // Members
    //--------------------

    private VideoContentItem videoContentItem = null;
    private EmbeddedVideo embeddedVideo;
    private YouTubePreview videoPreview;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView descriptionTextView;
    private BannerAd bannerAd;
    private ShareButton shareButton;

    /**
     * Starts as an empty string. onCreate replaces it with the argument, and Bundle.getString
     * returns null when that key is absent.
     */
    private String sect1 = "";


    //--------------------
    // Lifecycle Management
    //--------------------

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null)
        {
            long key = args.getLong(ITEM_KEY);
            // Bundle.getLong gives 0 for a missing key, so collection is then attempted with key
            // 0.
            AudioContentItem audioContentItem = (AudioContentItem) ObjectPost.collect(key);

            // Wrapping the item lets the screen reuse the video-item accessors for the title,
            // date, description, image and URL.
            videoContentItem = new VideoContentItem(audioContentItem);
            videoContentItem.setVideoURL(audioContentItem.getAudioURL());
            // The same audio URL serves as the high-quality URL, so the preview plays one stream
            // whichever quality it picks.
            videoContentItem.setVideoURLHigh(audioContentItem.getAudioURL());

            sect1 = args.getString(SECT_1_KEY);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        initView(view);

        // Uses the same dark-title rule as the article screen: a dark UI argument or the TheBreeze
        // variant.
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

        if (videoContentItem != null)
        {
            videoContentItem.deleteObserver(this);
        }
    }


    //--------------------
    // Initialization
    //--------------------

    private void initView(View v)
    {
        videoPreview = (YouTubePreview) v.findViewById(R.id.videoPreview);
        embeddedVideo = (EmbeddedVideo) v.findViewById(R.id.embeddedVideo);

        titleTextView = (TextView) v.findViewById(R.id.articleTitle);
        titleTextView.setTypeface(TypefaceManager.title);

        dateTextView = (TextView) v.findViewById(R.id.articleDate);
        dateTextView.setTypeface(TypefaceManager.regular);

        descriptionTextView = (TextView) v.findViewById(R.id.articleDescription);
        descriptionTextView.setTypeface(TypefaceManager.regular);

        bannerAd = (BannerAd) v.findViewById(R.id.bannerAd);
        shareButton = (ShareButton) v.findViewById(R.id.shareButton);
    }


    //--------------------
    // Displaying Article
    //--------------------

    private void showItem()
    {
        if (videoContentItem != null)
        {
            titleTextView.setText(videoContentItem.getTitle());
            dateTextView.setText(videoContentItem.getPubDate());
            descriptionTextView.setText(videoContentItem.getDescription());

            // An embedded item hides the preview and passes its URL to setHTML. Exactly one of the
            // two views is visible in each branch.
            if (videoContentItem.isEmbedded())
            {
                embeddedVideo.setVisibility(View.VISIBLE);
                videoPreview.setVisibility(View.GONE);
                embeddedVideo.setHTML(videoContentItem.getVideoURL());
            }
            else
            {
                videoPreview.setVisibility(View.VISIBLE);
                embeddedVideo.setVisibility(View.GONE);

                if (videoContentItem.isYouTube())
                {
                    // For YouTube items the URL string is passed as a video ID.
                    videoPreview.loadYouTubeVideoID(videoContentItem.getVideoURL());
                }
                else
                {
                    Bitmap image = videoContentItem.getImage();
                    videoPreview.setVideoURL(videoContentItem.getVideoURL(), videoContentItem.getVideoURLHigh(), sect1);
                    // The preview image is set even when it is null. The download below supplies
                    // it later.
                    videoPreview.setPreviewImage(image);

                    if (image == null)
                    {
                        // The observer is registered before the download starts, so the completion
                        // notification reaches this fragment.
                        videoContentItem.addObserver(this);
                        videoContentItem.downloadImage();
                    }
                }
            }

            // The banner ad is told "video" as the second section, even though the item is audio.
            bannerAd.setSections(sect1, "video");
            shareButton.setShareContent(videoContentItem.getTitle(), videoContentItem.getWebLink());
        }
        else
        {
            shareButton.setShareContent(null, null);
        }
    }


    //--------------------
    // Observer
    //--------------------

    public void update(Observable observable, Object data)
    {
        // Null-data notifications are ignored. The first non-null one unregisters the fragment and
        // shows the downloaded preview image.
        if (data != null)
        {
            observable.deleteObserver(this);
            videoPreview.setPreviewImage(videoContentItem.getImage());
        }
    }
}
