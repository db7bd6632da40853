/*
 * Robolectric tests that populate a ContentFeed and an AVPreroll from local XML after
 * Station.start(). Each waits until the state leaves RemoteData_Populating, then checks what was
 * parsed.
 */
package com.valralor;

import static org.junit.Assert.assertEquals;

import com.valralor.content.ContentFeed;
import com.valralor.doubleclick.AVPreroll;
import com.valralor.network.RemoteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest
{
	@Test
	public void contentFeedReadsItsArticlesAndSkipsOtherElements() throws Exception
	{
		Station.start();
		final ContentFeed feed = new ContentFeed("http://localhost:8765/home.xml", ContentFeed.PARSER_DEFAULT);
		feed.populate();
		Station.await(() -> feed.getState() != RemoteData.RemoteData_Populating);

		assertEquals(RemoteData.RemoteData_Populated, feed.getState());
		assertEquals(3, feed.count());
		assertEquals("Budget surplus forecast for next year", feed.getFeed().get(1).getTitle());
	}

	@Test
	public void prerollReadsWhatFollowsItsVideoURLs() throws Exception
	{
		Station.start();
		final AVPreroll preroll = new AVPreroll("player", "station", "1x1")
		{
			{
				// The instance initializer of this anonymous subclass overwrites the inherited url
				// field, so populate() reads the local preroll XML instead of whatever the
				// constructor set.
				url = "http://localhost:8765/preroll.xml";
			}
		};
		preroll.populate();
		Station.await(() -> preroll.getState() != RemoteData.RemoteData_Populating);

		assertEquals("http://localhost:8765/imp?id=1", preroll.getDartImpUrl());
	}
}
