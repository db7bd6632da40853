package com.valralor;

import static org.junit.Assert.assertEquals;

import com.valralor.content.ContentFeed;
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
}
