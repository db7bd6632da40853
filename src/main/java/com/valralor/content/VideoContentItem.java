/*
 * Holds a video item's playback data and loads it from the article detail feed. populate builds
 * the detail URL from the guid and category, installs the inner parser and then runs the inherited
 * load. The parser reads the video tags into the URL fields and into the youTube and embedded
 * flags that VideoFragment uses to choose how the video is shown.
 */
package com.valralor.content;

import android.text.Html;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoContentItem extends ContentItem {
    private boolean youTube, embedded;
    private String videoURL, videoURLHigh;

    public VideoContentItem(ContentItem item) {
        super(item);
        setSect2("video");
    }
    
    @Override
    public void populate() {
        if (App.isMagic()) {
            url = Config.getInstance().getArticleDetail(getGuid(), getCategory());
        } else {
            url = Config.getInstance().getArticleDetail() + getGuid() + getFormattedCategory();
        }
        
        parser = new VideoContentItemParser();
        super.populate();
    }
    
    public void setYouTube(boolean youTube) {
        this.youTube = youTube;
    }

    public boolean isYouTube() {
        return youTube;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
    
    public boolean isEmbedded() {
        return embedded;
    }
    
    public String getVideoURL() {
        return videoURL;
    }
    
    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
    
    public String getVideoURLHigh() {
        return videoURLHigh;
    }
    
    public void setVideoURLHigh(String videoURLHigh) {
        this.videoURLHigh = videoURLHigh;
    }

    private class VideoContentItemParser extends XMLFeedParserBase {

        @Override
        protected void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            // Reads the children of the current element until its end tag. Each matched tag also
            // resets both flags, so the last matched tag decides them: video_youtubeID followed by
            // videoURL_high leaves isYouTube false.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                
                String name = parser.getName();
                
                if (name.equals("video_youtubeID")) {
                    setVideoURL(readNode(parser, "video_youtubeID").trim());
                    setYouTube(true);
                    setEmbedded(false);
                } else if (name.equals("videoURL")) {
                    setVideoURL(readNode(parser, "videoURL").trim());
                    setYouTube(false);
                    setEmbedded(false);
                } else if (name.equals("videoURL_high")) {
                    setVideoURLHigh(readNode(parser, "videoURL_high").trim());
                    setYouTube(false);
                    setEmbedded(false);
                }else if (name.equals("video_other")) {
                    // The markup in video_other is decoded with Html.fromHtml and stored as the
                    // HTML that VideoFragment passes to EmbeddedVideo.
                    setVideoURL(Html.fromHtml(readNode(parser, "video_other")).toString());
                    setYouTube(false);
                    setEmbedded(true);
                } else {
                    skip(parser);
                }
            }
            
            // Observable.notifyObservers reaches observers only after setChanged, so this marks
            // the parsed item as changed.
            VideoContentItem.this.setChanged();
        }
        
    }
}
