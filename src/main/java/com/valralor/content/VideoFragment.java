/*
 * Displays one video item passed in by ObjectPost key: its title, date and description, then
 * either an embedded HTML player or a preview that loads a YouTube id or a direct video URL with a
 * preview image. When a direct-URL item has no image yet, the fragment observes the item while it
 * downloads one. It removes itself as observer once the image arrives or the fragment is
 * destroyed.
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

public class VideoFragment extends BaseFragment implements Observer {
    /**
     * Argument keys: the item's ObjectPost key, the section name for the banner and preview, and a
     * flag for dark title text.
     */
    public static final String ITEM_KEY = "com.valralor.content.Item", SECT_1_KEY = "com.valralor.content.Sect1", DARK_UI_KEY = "com.valralor.content.DarkUI";

    private VideoContentItem item = null;
    private YouTubePreview videoPreview;
    private EmbeddedVideo embeddedVideo;
    private TextView titleTextView, dateTextView, descriptionTextView;
    private BannerAd bannerAd;
    private ShareButton shareButton;
    private String sect1 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        
        if (args != null) {
            long key = args.getLong(ITEM_KEY);
            
            // The key produced by ObjectPost.post on the sending side is exchanged here for the
            // item; with no arguments, item stays null and showItem fills only an empty share
            // button.
            item = (VideoContentItem) ObjectPost.collect(key);
            
            sect1 = args.getString(SECT_1_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        
        initView(view);
        
        // Dark title text is used when the arguments ask for it or when App.isTheBreeze() is true.
        if (getArguments().getBoolean(DARK_UI_KEY) || App.isTheBreeze()) {
            titleTextView.setTextColor(getResources().getColor(R.color.dark_color));
        }
        
        showItem();
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Drops the observer in case the image download never delivered.
        if (item != null) {
            item.deleteObserver(this);
        }
    }
    
    private void initView(View v) {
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
    
    private void showItem() {
        if (item != null) {
            titleTextView.setText(item.getTitle());
            dateTextView.setText(item.getPubDate());
            descriptionTextView.setText(item.getDescription());

            // Embedded items take the stored HTML and hide the preview. Other items use the
            // preview, with a YouTube id loaded directly, or the normal and high URLs plus a
            // preview image for direct files.
            if (item.isEmbedded()) {
                embeddedVideo.setVisibility(View.VISIBLE);
                videoPreview.setVisibility(View.GONE);
                embeddedVideo.setHTML(item.getVideoURL());
            } else {
                videoPreview.setVisibility(View.VISIBLE);
                embeddedVideo.setVisibility(View.GONE);
                if (item.isYouTube()) {
                    videoPreview.loadYouTubeVideoID(item.getVideoURL());
                } else {
                    Bitmap image = item.getImage();
                    videoPreview.setVideoURL(item.getVideoURL(),item.getVideoURLHigh(), sect1);
                    videoPreview.setPreviewImage(image);
                    // A null image starts a download with this fragment as observer; update()
                    // fills the preview when it finishes.
                    if (image == null) {
                        item.addObserver(this);
                        item.downloadImage();
                    }
                }
            }
            
            bannerAd.setSections(sect1, "video");
            
            shareButton.setShareContent(item.getTitle(), item.getWebLink());
        } else {
            shareButton.setShareContent(null, null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notices carrying data are taken as the finished image; others are ignored and the
        // observer stays registered.
        if (data != null) {
            observable.deleteObserver(this);
            videoPreview.setPreviewImage(item.getImage());
        }
    }
}
