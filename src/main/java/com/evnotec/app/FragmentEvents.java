/*
 * Shows the site named by the website string resource in a web view with JavaScript, DOM storage,
 * zoom and wide-viewport overview enabled. A progress dialog stays up until the page finishes
 * loading. The back key first steps back through the web view's history, posting a Handler
 * message, before the activity handles it.
 */
package com.evnotec.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FragmentEvents extends Fragment {

	/**
	 * Assigned in onCreateView. The key listener and webViewGoBack assume that method has already
	 * run.
	 */
	private WebView engine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_events, container, false);

		engine = (WebView) view.findViewById(R.id.webView);

		engine.getSettings().setJavaScriptEnabled(true);
		engine.getSettings().setDomStorageEnabled(true);
		engine.getSettings().setBuiltInZoomControls(true);
		engine.getSettings().setSupportZoom(true);
		engine.getSettings().setUseWideViewPort(true);
		engine.getSettings().setLoadWithOverviewMode(true);
		engine.setWebViewClient(new WebViewClient());
		engine.loadUrl(getString(R.string.website));

		final ProgressDialog dialog = ProgressDialog.show(getActivity(),
				"Loading", "Carico la pagina...", true);

		// Replaces the plain client set above. Links still load inside the view, and the dialog is
		// dismissed whenever a page finishes loading.
		engine.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();

			}
		});

		engine.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of a back press is consumed, and only when there is
				// history. Returning false otherwise lets the activity handle back.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (engine.canGoBack()) {
						handler.sendEmptyMessage(1);
						return true;
					}
				}
				return false;
			}
		});

		return view;
	}

	// Message 1 navigates the web view back one page
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				webViewGoBack();
			}
		};
	};

	private void webViewGoBack() {
		engine.goBack();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, as well as when it is neither connected
		// nor connecting.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
