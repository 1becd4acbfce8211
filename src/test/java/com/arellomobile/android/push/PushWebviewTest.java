/*
 * Runs PushWebview under Robolectric, with the push service's getPage and template requests
 * answered by the local StandInProxy server. It checks three outcomes: a url page in a WebView, a
 * rich page filled from its description, and an error dialog offering a retry.
 */
package com.arellomobile.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotec.stubs.StandInProxy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushWebviewTest {

	private HttpServer pushService;

	@Before
	public void servePushService() throws Exception {
		pushService = StandInProxy.start();
		// AsyncTasks run on the calling thread, so the load finishes inside open before any
		// assert; otherwise the tests would see the activity before the answer.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopPushService() {
		pushService.stop(0);
	}

	private PushWebview open(String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushWebview.class).putExtra(extra, value);
		PushWebview activity = Robolectric.buildActivity(PushWebview.class, intent).setup().get();
		// Drains posted main-thread work, such as the dialog or views that a finished load shows.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void urlPageLoadsUrlAndOpensTappedLinkOutside() {
		PushWebview activity = open("url", "http://www.evnotec.example/news");
		WebView view = (WebView) shadowOf(activity).getContentView();
		assertEquals("http://www.evnotec.example/news", shadowOf(view).getLastLoadedUrl());

		// Fakes a tap on a link: the test expects the URL to be sent out in an ACTION_VIEW Intent
		// and the activity to finish, not the link to load in place.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.evnotec.example/link");
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.evnotec.example/link", started.getDataString());
	}

	@Test
	public void richPageShowsTemplateFilledFromDescription() {
		// Page 1 is expected in stubs/pages.properties with a description whose title and body
		// tags hold these texts.
		View page = shadowOf(open("rich", "1")).getContentView();
		assertEquals("Nuova puntata", ((TextView) page.findViewWithTag("title")).getText().toString());
		assertEquals("Ascolta la nuova puntata del podcast.",
				((TextView) page.findViewWithTag("body")).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unknownPageOffersTryAgainAndCancel() {
		// 404 is a page id here, not a status: it is absent from pages.properties, so the server
		// answers 400 and the request throws.
		PushWebview activity = open("rich", "404");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Can not load rich page", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		assertFalse(activity.isFinishing());

		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
