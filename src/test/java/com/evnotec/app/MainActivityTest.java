/*
 * Checks MainActivity's section buttons and its web sections: which fragment each button puts in
 * R.id.content, that events and podcast load their string-resource URL behind a loading dialog and
 * handle Back, and that isOnline follows the network. JUnit builds a new instance, and so a new
 * activity, for each test.
 */
package com.evnotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private Fragment section() {
		return activity.getFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * commit only queues the transaction; idling the main looper runs it before findFragmentById
	 * looks.
	 */
	private Fragment open(int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return section();
	}

	@Test
	public void startsOnEventsAndSwitchesSections() {
		// Every AsyncTask a section starts is dropped, so this test needs no server.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the podcast list is PodcastListTest's
		assertTrue(section() instanceof FragmentEvents);
		assertTrue(open(R.id.podcast) instanceof FragmentPodcast);
		assertTrue(open(R.id.glossario) instanceof FragmentGlossario);
		assertTrue(open(R.id.events) instanceof FragmentEvents);
	}

	@Test
	public void eventsPageLoadsWebsite() {
		checkPage(activity.getString(R.string.website));
		WebSettings settings = ((WebView) activity.findViewById(R.id.webView)).getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertTrue(settings.supportZoom());
	}

	@Test
	public void podcastPageLoadsEvents() {
		open(R.id.podcast);
		// The podcast section is expected to load R.string.events, in the same R.id.webView as
		// events.
		checkPage(activity.getString(R.string.events));
	}

	// The URL loads, "Loading" shows until the page has finished, one press of Back steps back one page when it can
	private void checkPage(String url) {
		WebView engine = activity.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(engine);
		assertEquals(url, web.getLastLoadedUrl());
		// onPageFinished is called by hand because Robolectric's WebView only records URLs and
		// loads nothing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		web.getWebViewClient().onPageFinished(engine, url);
		assertFalse(dialog.isShowing());

		// History entries give the shadow a page to go back to; setCanGoBack(false) then forces
		// the branch where Back must not be consumed.
		web.pushEntryToHistory(url);
		web.pushEntryToHistory(url + "#1");
		web.pushEntryToHistory(url + "#2");
		assertTrue(back(engine));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		assertFalse(back(engine));
	}

	/**
	 * Reads the OnKeyListener set on the view from View's private mListenerInfo and sends it a
	 * down and an up event, as a real press would; only the down event's result is returned.
	 */
	private static boolean back(View view) {
		Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
		View.OnKeyListener listener = ReflectionHelpers.getField(listeners, "mOnKeyListener");
		boolean handled = listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return handled;
	}

	@Test
	public void isOnlineFollowsTheNetwork() {
		// isOnline is expected to be true on Robolectric's default connected network, false with a
		// disconnected one, and false with no active network at all.
		FragmentEvents events = (FragmentEvents) section();
		assertTrue(events.isOnline());
		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(events.isOnline());
		shadowOf(network).setActiveNetworkInfo(null);
		assertFalse(((FragmentPodcast) open(R.id.podcast)).isOnline());
	}
}
