/*
 * Makes a content item into a photo gallery. populate chooses the article detail address for the
 * current station and installs an XML parser that reads the gallery's image list into images. The
 * parser keeps only the galleryimages element and builds one GalleryImage per image child from its
 * caption and path. It then folds the item's description into the first image's caption.
 */
package com.valralor.content;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.network.XMLFeedParserBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GalleryContentItem extends ContentItem {

	private List<GalleryImage> images;
	
	/**
	 * Starts from an existing item's fields; images stays null until the parser runs or setImages
	 * is called.
	 */
	public GalleryContentItem(ContentItem item) {
		super(item);
		setSect2("photos");
	}
	
	@Override
	public void populate() {
		if(App.isMagic()) {
			url = Config.getInstance().getArticleDetail(getGuid(), getCategory());
		}
		else {
			url = Config.getInstance().getArticleDetail() + getGuid() + getFormattedCategory();
		}
		parser = new GalleryContentItemXMLParser();
		super.populate();
	}
	
	private class GalleryContentItemXMLParser extends XMLFeedParserBase {
		
		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Walks the children of the element the parser is positioned on and stops at its end
			// tag. Only galleryimages is read, and any other child is skipped whole.
			while(parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if(name.equals("galleryimages")) {
						images = parseImages(parser);
					}
					else {
						skip(parser);
					}
				}
			}
			
			// Example: description Opening night and first caption Crowd give Opening night, a
			// blank line, then Crowd. An empty or missing caption becomes just the description,
			// and an empty list is left untouched.
			if(images != null && images.size() > 0) {
				GalleryImage image = images.get(0); // get the first image
				String caption = image.getCaption();
				
				if(caption == null || caption.equals("")) {
					image.setCaption(getDescription());
				}
				else {
					image.setCaption(getDescription() + "\n\n" + caption);
				}
			}
			
			// The item is marked changed whether or not any image was found.
			setChanged();
		}
		
		private List<GalleryImage> parseImages(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, "galleryimages");
			List<GalleryImage> images = new ArrayList<GalleryImage>();
			while(parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if(name.equals("image")) {
						images.add(parseImage(parser));
					}
					else {
						skip(parser);
					}
				}
			}
			
			return images;
		}
		
		private GalleryImage parseImage(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, "image");
			
			GalleryImage image = new GalleryImage();
			while(parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if(name.equals("caption")) {
						image.setCaption(readNode(parser, "caption"));
					}
					else if(name.equals("path")) {
						image.setUrl(readNode(parser, "path"));
					}
					else {
						skip(parser);
					}
				}
			}
			
			return image;
		}
	}
	
	public void setImages(List<GalleryImage> images) {
		this.images = images;
	}
	
	public List<GalleryImage> getImages() {
		return images;
	}
}
