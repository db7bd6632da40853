/*
 * Audio content item whose detail feed supplies an audio URL. populate builds the detail address
 * the same way as for articles, except that outside App.isMagic() no formatted category is
 * appended. It then installs the nested parser and defers to the superclass populate. The parser
 * requires the current element to be "article", stores the "audioURL" text, skips every other
 * child element, and marks the item changed.
 */
package com.valralor.content;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//--------------------------------------------------------------------------------------------------
//
// Audio Content Item
//
//--------------------------------------------------------------------------------------------------

public class AudioContentItem extends ContentItem
{
    //--------------------
    // Members
    //--------------------

    private String audioURL;


    //--------------------
    // Constructors
    //--------------------

    public AudioContentItem(ContentItem item)
    {
        super(item);
        // Every audio item is tagged with the second-level section "audio".
        setSect2("audio");
    }


    //--------------------
    // Populating
    //--------------------

    public void populate()
    {
        if (App.isMagic())
            url = Config.getInstance().getArticleDetail(getGuid(), getCategory());
        else
            url = Config.getInstance().getArticleDetail() + getGuid();

        parser = new AudioContentItemParser();
        super.populate();
    }


    //--------------------
    // Accessors
    //--------------------

    public String getAudioURL()
    {
        return audioURL;
    }


    // Audio Content Item Parser

    private class AudioContentItemParser extends XMLFeedParserBase
    {
        protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
        {

            // Throws XmlPullParserException unless the parser is at an "article" start tag, with
            // any namespace because the namespace argument is null.
            parser.require(XmlPullParser.START_TAG, null, "article");

            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                String name = parser.getName();

                if (name.equals("audioURL"))
                {
                    // Stored untrimmed, unlike the article body.
                    audioURL = readNode(parser, "audioURL");
                }
                else
                {
                    skip(parser);
                }
            }

            // Marks the item changed once the closing tag of "article" is reached.
            setChanged();
        }
    }
}
