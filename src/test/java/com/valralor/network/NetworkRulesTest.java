/*
 * Tests XMLFeedParserBase's readNode, skip and skipTo on small XML strings, and
 * Network.notifyUnavailable's toast. at gives a pull parser positioned on the root start tag.
 * Reader only supplies an empty readFeed so the base's helpers can be called.
 */
package com.valralor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The rules every feed and download rests on: the parser base's reading and skipping, and the offline notice. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest
{
	private static XmlPullParser at(String xml) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return parser;
	}

	private static class Reader extends XMLFeedParserBase
	{
		@Override
		protected void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
		{
		}
	}

	@Test
	public void emptyElementsReadAsEmptyTextAndSkippingStopsOnTheRightTags() throws Exception
	{
		Reader reader = new Reader();
		XmlPullParser parser = at("<root><title/><a><b><c>x</c></b></a><d>text</d></root>");
		// This moves to the self-closing title, which must read as an empty string.
		parser.nextTag();
		assertEquals("", reader.readNode(parser, "title"));
		// The next tag is a, and skip consumes its nested b and c elements, stopping on a's own
		// end tag rather than an inner one.
		parser.nextTag();
		reader.skip(parser);
		assertEquals("a", parser.getName());
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
		parser.nextTag();
		assertEquals("text", reader.readNode(parser, "d"));

		// skipTo passes over Other and its child to land on the MediaFile start tag inside
		// MediaFiles.
		parser = at("<Creative><Other><x/></Other><MediaFiles><MediaFile>m.mp4</MediaFile></MediaFiles></Creative>");
		reader.skipTo(parser, "MediaFile");
		assertEquals("m.mp4", reader.readNode(parser, "MediaFile"));

		// With no MediaFile present, skipTo stops at the closing MediaFiles tag and does not run
		// past it.
		parser = at("<MediaFiles><Other/></MediaFiles>");
		reader.skipTo(parser, "MediaFile");
		assertEquals("MediaFiles", parser.getName());
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
	}

	@Test
	public void theUserIsToldOnlyWhenThereIsNoNetwork()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's default connectivity reports an active network, so no toast is shown.
		Network.notifyUnavailable(app);
		assertNull(ShadowToast.getLatestToast());

		// A null active network stands for being offline, and only then is the unavailable message
		// shown.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Network.notifyUnavailable(app);
		assertEquals(app.getString(com.valralor.library.R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
	}
}
