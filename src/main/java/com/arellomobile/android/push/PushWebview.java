/*
 * Shows a pushed page in one of two modes, chosen from the launching intent. When the "rich" extra
 * is non-empty, it shows a centered spinner and runs GetPageTask in the background to fetch a page
 * description and a layout template, then inflates the returned bytes into the root view and
 * passes the result to RichPushUtils. Otherwise it opens the "url" extra in a WebView with
 * JavaScript enabled. GetPageTask reports back through onPageLoadSuccess or onPageLoadFailed, and
 * the failure dialog's buttons come back to onClick. onDestroy detaches the activity from the
 * running task so that a late result does not call into it.
 */
package com.arellomobile.android.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.arellomobile.android.push.request.GetPageRequest;
import com.arellomobile.android.push.request.RequestManager;
import com.arellomobile.android.push.utils.rich.RichPushUtils;
import com.arellomobile.android.push.utils.rich.WebLayout;

import java.util.Map;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class PushWebview extends Activity implements
		DialogInterface.OnClickListener {

	/**
	 * Holds either the spinner or the inflated page. It is created only in rich mode, so addView
	 * depends on setRichPushContentView having run first.
	 */
	private ViewGroup mRootView;
	private ProgressBar mProgressBar;

	/**
	 * The most recently started task. Each retry replaces it, and onDestroy detaches and cancels
	 * only this one.
	 */
	private GetPageTask mGetPageTask;

	/**
	 * Null or empty means plain URL mode. onClick checks it to choose between retrying and
	 * closing.
	 */
	private String richPageId;

	private View addView(byte[] bytes) {
		// Clearing first also removes the spinner, so if the bytes are null or produce no view,
		// the screen is left empty and null is returned.
		mRootView.removeAllViews();
		View view = null;

		if (bytes != null) {
			view = getInflatedView(bytes);
		}

		if (view != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			view.setLayoutParams(params);
			mRootView.addView(view);
		}

		return view;
	}

	/**
	 * Inflates with no parent, so layout params from the XML root are not applied; addView sets
	 * fill-parent params afterwards.
	 */
	private View getInflatedView(byte[] bytes) {
		XmlResourceParser parser = RichPushUtils.getParser(bytes);

		return getLayoutInflater().inflate(parser, null, false);
	}

	private void setRichPushContentView(String richPageId) {
		mRootView = new RelativeLayout(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mRootView.setLayoutParams(params);

		mProgressBar = new ProgressBar(this);

		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mProgressBar.setLayoutParams(params);

		mRootView.addView(mProgressBar);

		setContentView(mRootView);

		// The spinner stays visible until addView clears the root on success.
		this.mGetPageTask = new GetPageTask(this, richPageId);
		this.mGetPageTask.execute();
	}
 
	private void setWebViewContentView() {
		WebView view = new WebView(this);
		
	    String myUrl = getIntent().getStringExtra("url");

		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new HelloWebViewClient());
		view.reload();
		view.loadUrl(myUrl);
		setContentView(view);
	}

	/**
	 * A positive answer with a page id starts a new task, because an AsyncTask instance can be
	 * executed only once. Cancel or any other button closes the activity.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if ((which == DialogInterface.BUTTON_POSITIVE) && (this.richPageId != null)) {
			this.mGetPageTask = new GetPageTask(this, this.richPageId);
			this.mGetPageTask.execute();
		} else {
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.richPageId = intent.getStringExtra("rich");

		// TextUtils.isEmpty treats a missing extra and "" alike, so both fall through to web view
		// mode.
		if (!TextUtils.isEmpty(this.richPageId)) {
			setRichPushContentView(this.richPageId);
		} else {
			setWebViewContentView();
		}
	}

	public void onPageLoadFailed() {
		// getIdentifier looks strings up by name at runtime and returns 0 when one is absent. A
		// missing title is then left out, and the message and button fall back to literal English
		// text.
		int titleResId = getResources().getIdentifier("pw_title", "string",
				getPackageName());
		int messageResId = getResources().getIdentifier(
				"pw_rich_page_load_failed", "string", getPackageName());
		int positiveResId = getResources().getIdentifier("pw_try_again",
				"string", getPackageName());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (titleResId != 0) {
			builder.setTitle(titleResId);
		}

		if (messageResId != 0) {
			builder.setMessage(messageResId);
		} else {
			builder.setMessage("Can not load rich page");
		}

		if (positiveResId != 0) {
			builder.setPositiveButton(positiveResId, this);
		} else {
			builder.setPositiveButton("Try again", this);
		}

		// Both buttons share this activity as listener, and onClick tells them apart by which.
		builder.setNegativeButton(android.R.string.cancel, this);

		builder.show();
	}

	public void onPageLoadSuccess(byte[] bytes, String pageDesc) {
		View view = addView(bytes);
		if (view != null)
			RichPushUtils.setRichPush(this, view, pageDesc);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared before cancelling so that a task which still finishes finds
		// mPushWebview null and skips both callbacks.
		if (this.mGetPageTask != null) {
			this.mGetPageTask.setOnPageLoadListener(null);
			this.mGetPageTask.cancel(true);
		}
	}

	/**
	 * Stores its results in fields during the background step and delivers them on the UI thread
	 * in onPostExecute. Success is judged only by mBytes being non-null.
	 */
	private class GetPageTask extends AsyncTask<Void, Void, Void> {
		private byte[] mBytes;
		private String mPageDesc;
		private PushWebview mPushWebview;
		private String richPageId;

		public GetPageTask(PushWebview pushWebview, String richPageId) {
			this.mPushWebview = pushWebview;
			this.richPageId = richPageId;
		}

		/**
		 * Sends the page request synchronously, keeps the page description, builds the template
		 * URL from a fixed base plus the template id plus ".xml", and downloads the layout bytes
		 * with WebLayout. A JSONException, a detached listener or any other exception leaves
		 * mBytes null, which ends in the failure dialog.
		 */
		protected Void doInBackground(Void... params) {
			try {

				GetPageRequest getPageRequest = new GetPageRequest(
						this.richPageId);
				String url = null;
				if (this.mPushWebview != null) {
					try {
						Map<String, Object> requestParams = getPageRequest
								.getParams(this.mPushWebview);

						RequestManager.sendRequestSync(this.mPushWebview,
								requestParams, getPageRequest);

						this.mPageDesc = getPageRequest.getPageDesc();
						url = "http://static.pushwoosh.com/RichPush/Android/"
								+ getPageRequest.getTemplateId() + ".xml";
					} catch (JSONException e) {
						return null;
					}
				} else {
					return null;
				}
 
				WebLayout webLayoutParser = new WebLayout(url);

				// Checked again because onDestroy may have cleared the listener while the request
				// was running.
				if (this.mPushWebview != null) {
					this.mBytes = webLayoutParser.getLayout(mPushWebview);
				}

				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null listener means the activity was destroyed, so no callback is made.
			if (this.mPushWebview != null) {
				if (this.mBytes != null)
					this.mPushWebview.onPageLoadSuccess(this.mBytes,
							this.mPageDesc);
				else
					this.mPushWebview.onPageLoadFailed();
			}
		}

		public void setOnPageLoadListener(PushWebview pushWebview) {
			this.mPushWebview = pushWebview;
		}
	}
	
	private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation the page starts closes this activity and hands the URL to whichever
            // app handles ACTION_VIEW for that URI.
            finish();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent (Intent.ACTION_VIEW, uri);        
            startActivity(intent);            
            return false;
        }
    }
}
