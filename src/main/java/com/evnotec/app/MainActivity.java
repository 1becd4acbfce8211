/*
 * Shows one section at a time in R.id.content: onCreate starts on events, and onSection swaps in
 * the fragment for the tapped button, with events for any other id.
 */
package com.evnotec.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Skipped on re-creation, when the fragment manager restores the shown section, which a
		// new events fragment would replace.
		if (savedInstanceState == null) {
			showSection(new FragmentEvents());
		}
	}

	// One button per section, see activity_main.xml
	public void onSection(View button) {
		int id = button.getId();
		if (id == R.id.podcast) {
			showSection(new FragmentPodcast());
		} else if (id == R.id.glossario) {
			showSection(new FragmentGlossario());
		} else {
			showSection(new FragmentEvents());
		}
	}

	private void showSection(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.content, fragment)
				.commit();
	}
}
