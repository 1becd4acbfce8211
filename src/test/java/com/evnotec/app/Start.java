/*
 * Walks the launcher activity's view tree with print: a WebView gives its last loaded URL, a
 * ListView every adapter row, a TextView its class and text, and other groups recurse into their
 * children. The list is reached through the same R.id.glossario click and main-looper drain that
 * the tests use.
 */
package com.evnotec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotec.stubs.StandInProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The app's start on its host here, outside the default test run (see README.md): opens the
// launcher activity from its Intent with the stand-in in stubs/ serving, prints what the
// screen shows, then switches to the podcast list and prints it.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server is started before the activity, so loads in onCreate already reach it through
		// the proxy properties.
		StandInProxy.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// getLaunchIntentForPackage reads the manifest's launcher entry, so the activity built is
		// whichever one the manifest names.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnotec.app");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		print(activity.findViewById(android.R.id.content));
		activity.findViewById(R.id.glossario).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// WebView and ListView are tested before ViewGroup, which both extend, so they are not
		// walked as plain groups.
		if (view instanceof WebView) {
			System.out.println("[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof TextView) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
