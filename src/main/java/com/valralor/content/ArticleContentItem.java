/*
 * Article content item whose detail feed supplies the article body. populate chooses the detail
 * URL, using a two-argument Config call when App.isMagic() and otherwise appending the guid and
 * formatted category to the base detail address. It then installs the nested parser and hands off
 * to the superclass populate. The parser keeps the trimmed text of the "description" element as
 * the body, skips every other element, and marks the item changed when the enclosing element ends.
 */
package com.valralor.content;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArticleContentItem extends ContentItem
{
    //--------------------
    // Members
    //--------------------

    private String body;


    //--------------------
    // Constructors
    //--------------------

    public ArticleContentItem(ContentItem item)
    {
        super(item);
        // Tags every article item with the second-level section "article", whatever the copied
        // item carried.
        setSect2("article");
    }


    //--------------------
    // Accessors
    //--------------------

    public void setBody(String value)
    {
        body = value;
    }

    public String getBody()
    {
        return body;
    }


    //--------------------
    // Populating
    //--------------------

    public void populate()
    {
        if (App.isMagic())
            url = Config.getInstance().getArticleDetail(getGuid(), getCategory());
        else
            url = Config.getInstance().getArticleDetail() + getGuid() + getFormattedCategory();

        // Both url and parser are assigned before the superclass populate runs, so that call runs
        // with this item's address and parser.
        parser = new ArticleContentItemXMLParser();
        super.populate();
    }


    // Article Content Item XML Parser

    private class ArticleContentItemXMLParser extends XMLFeedParserBase
    {
        protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            // Stops at the first END_TAG at this depth, which closes the enclosing element,
            // because skip consumes whole nested elements.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                String name = parser.getName();

                if (name.equals("description"))
                {
                    // Trimmed so that whitespace around the description text does not reach the
                    // web view.
                    setBody(readNode(parser, "description").trim());
                }
                else
                {
                    skip(parser);
                }
            }

            // Marks this item as changed in the Observable sense once the feed element has been
            // read.
            setChanged();
        }
    }
}
