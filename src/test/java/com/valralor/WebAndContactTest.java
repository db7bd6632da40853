/*
 * Checks menu items that open web pages or start other apps, the web view screen's toolbar, and
 * that opening a push notification starts MainActivity. Each test launches MainActivity through
 * Station. tap chooses a menu item and drains the main looper, and started returns the intent the
 * activity launched after that. shownUrl reads the last URL loaded into the WebFragment in the
 * container. headline finds a view showing a home-feed title.
 */
package com.valralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.urbanairship.push.PushManager;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.application.WebViewActivity;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.WebFragment;
import com.valralor.library.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Web pages, contact actions and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class WebAndContactTest
{
	private static final Application APP = RuntimeEnvironment.getApplication();

	@Test
	public void webScreensThenHome() throws Exception
	{
		MainActivity activity = start();
		tap(activity, MenuItem.ID_FREQUENCIES);
		assertEquals("http://m.radiolive.co.nz/radiolive-frequencies.aspx", shownUrl(activity));
		tap(activity, MenuItem.ID_HOME);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContentFeedFragment);
		tap(activity, MenuItem.ID_MAKE_A_COMPLAINT);
		assertEquals(Config.getInstance().getMakeAComplaintURL(), shownUrl(activity));
		tap(activity, MenuItem.ID_HOME);
		View root = activity.getWindow().getDecorView();
		// The home feed loads in the background, so the headline is waited for before it is
		// tapped.
		Station.await(() -> headline(root) != null);
		headline(root).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// A web-type article opens in the web fragment at the URL its feed item carries.
		assertEquals("http://localhost:8765/web/201.html", shownUrl(activity));
	}

	@Test
	public void playerLinkOpensWebViewActivity() throws Exception
	{
		MainActivity main = start();
		main.findViewById(R.id.troubleStreaming).performClick();
		// The trouble-streaming link starts WebViewActivity, and that activity is built from the
		// captured intent.
		Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView webView = web.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(webView);
		assertEquals(APP.getString(R.string.trouble_streaming_url), page.getLastLoadedUrl());
		// No history exists yet, so Back starts disabled.
		assertFalse(web.findViewById(R.id.buttonBack).isEnabled());
		// A finished page load and two history entries are faked so that going back becomes
		// possible. The load is then triggered and the looper drained so the screen refreshes its
		// buttons.
		page.performSuccessfulPageLoadClientCallbacks();
		page.pushEntryToHistory(page.getLastLoadedUrl());
		page.pushEntryToHistory("http://localhost:8765/web/202.html");
		webView.loadUrl("http://localhost:8765/web/202.html");
		shadowOf(web.getMainLooper()).idle();
		assertTrue(web.findViewById(R.id.buttonBack).isEnabled());
		// Each toolbar button is clicked once. Back, forward and reload are counted below, stop
		// must hide the progress bar, and external must start a view intent for the current URL.
		for (int id : new int[] { R.id.buttonBack, R.id.buttonForward, R.id.buttonReload, R.id.buttonStop, R.id.buttonExternal })
			web.findViewById(id).performClick();
		assertEquals("1 1 1", page.getGoBackInvocations() + " " + page.getGoForwardInvocations() + " " + page.getReloadInvocations());
		assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());
		assertEquals(Uri.parse(webView.getUrl()), shadowOf(web).getNextStartedActivity().getData());
	}

	@Test
	public void contactActions() throws Exception
	{
		MainActivity activity = start();
		assertEquals("tel:" + Config.getInstance().getNewsroomPhone(), started(activity, MenuItem.ID_CALL_NEWSROOM).getDataString());
		// The email intent arrives wrapped inside a chooser's EXTRA_INTENT.
		Intent mail = started(activity, MenuItem.ID_EMAIL_NEWSROOM).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(APP.getString(R.string.contact_email_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("https://mobile.twitter.com/radiolive", started(activity, MenuItem.ID_FOLLOW).getDataString());
		Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=radiolive"));
		shadowOf(APP.getPackageManager()).addResolveInfoForIntent(twitter, new ResolveInfo());
		assertEquals(twitter.getData(), started(activity, MenuItem.ID_FOLLOW).getData());
		assertEquals(APP.getString(R.string.google_play_link), started(activity, MenuItem.ID_RATE_APP).getDataString());
		activity.findViewById(R.id.buttonPhoneRadioLive).performClick();
		assertEquals("tel:" + APP.getString(R.string.contact_phone), shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.buttonTextRadioLive).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:" + APP.getString(R.string.contact_message), sms.getDataString());
		// The text message is started with LIVE and a space as its body.
		assertEquals("LIVE ", sms.getStringExtra("sms_body"));
	}

	@Test
	public void openedPushStartsApp()
	{
		PushManager.shared().deliver(PushManager.ACTION_NOTIFICATION_OPENED, "Breaking news");
		// Draining the main looper runs whatever the delivery posted before the started activity
		// is checked.
		shadowOf(APP.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(APP).getNextStartedActivity().getComponent().getClassName());
	}

	private static MainActivity start() throws Exception
	{
		return Station.launch().get();
	}

	private static void tap(MainActivity activity, int menuId)
	{
		Station.menu(activity, menuId);
		// Idling lets the fragment transaction that the menu click queued complete.
		shadowOf(activity.getMainLooper()).idle();
	}

	private static Intent started(MainActivity activity, int menuId)
	{
		tap(activity, menuId);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String shownUrl(MainActivity activity)
	{
		WebFragment web = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static View headline(View root)
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, "Power restored to 3000 homes", View.FIND_VIEWS_WITH_TEXT);
		// Null while the text is not on screen, which the await in webScreensThenHome relies on.
		return found.isEmpty() ? null : found.get(0);
	}
}
