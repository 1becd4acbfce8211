/*
 * Shows one podcast: keeps the product extra of its Intent in a field and shows the podtitle extra
 * as its only view.
 */
package com.evnotec.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SegliRegione extends Activity {

	public String product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		product = extras.getString("product");

		TextView title = new TextView(this);
		title.setText(extras.getString("podtitle"));
		setContentView(title);
	}
}
