/*
 * Checks the podcast list in the glossario section against the feed files served by the local
 * StandInProxy server. It expects one row per podcast starting with a coloured star, a tap that
 * opens SegliRegione with that podcast's product and title, and an empty list with the dialog
 * closed when the server is down.
 */
package com.evnotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotec.stubs.StandInProxy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {

	private HttpServer feed;
	private MainActivity activity;

	@Before
	public void serveFeed() throws Exception {
		feed = StandInProxy.start();
		// Inline AsyncTasks fill the list before openList returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopFeed() {
		feed.stop(0);
	}

	private ListView openList() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.glossario).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The loading dialog must be closed after the load, whether the feed arrived or not.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return activity.findViewById(android.R.id.list);
	}

	@Test
	public void listShowsFeedAndOpensTappedPodcast() {
		ListView list = openList();
		String[] titles = { "Mattino Elettrico", "Strade Verdi", "Batterie e Dintorni" };
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			Spanned row = (Spanned) ((TextView) list.getAdapter().getView(i, null, list)).getText();
			// Whitespace runs fold to one space, so star and title may be split over lines; the
			// colour span is checked on the first character, the star.
			assertEquals("\u2605 " + titles[i], row.toString().replaceAll("\\s+", " "));
			assertEquals(0xFFE20098, row.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		}

		// Row 1 is Strade Verdi, so the Intent must carry its product, expected as 102, and its
		// title.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SegliRegione.class.getName(), started.getComponent().getClassName());
		SegliRegione podcast = Robolectric.buildActivity(SegliRegione.class, started).setup().get();
		assertEquals("102", podcast.product);
		assertEquals("Strade Verdi", ((TextView) shadowOf(podcast).getContentView()).getText().toString());
	}

	@Test
	public void listStaysEmptyWithoutFeed() {
		feed.stop(0);
		assertEquals(0, openList().getCount());
	}
}
