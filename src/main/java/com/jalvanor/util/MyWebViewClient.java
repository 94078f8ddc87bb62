package com.jalvanor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyWebViewClient extends WebViewClient {
	private static final String TAG = MyWebViewClient.class.getSimpleName();

	Activity mActivity;
	ProgressDialog dialog;
	/**
	 * Set to true by the first hand-off or disabled-offer toast and never reset, so each client
	 * instance hands off at most once.
	 */
	boolean isredirected = false;
	boolean shouldFinish = false;
	/**
	 * URL reopened outside the WebView on errors or dead ends, exactly as passed to the
	 * constructor.
	 */
	private String original_url = "";

	public MyWebViewClient(Activity context, boolean shouldFinish,
			String origurl) {
		mActivity = context;
		this.shouldFinish = shouldFinish;
		original_url = origurl;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);

		try {
			// This callback fires for every resource, so the null check keeps one dialog alive at
			// a time; a new one can appear only after dismissDialog cleared the field and while
			// isredirected is still false.
			if (!isredirected && dialog == null) {
				dialog = new ProgressDialog(mActivity);
				dialog.setMessage("Loading...");
				dialog.show();
			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!isredirected) {

			if (url.contains("offer_disabled")) {
				dismissDialog();
				isredirected = true;
				Toast.makeText(mActivity,
						"Sorry! Offer is disabled.", Toast.LENGTH_LONG)
						.show();
			} else if (!url.startsWith("market://")
					&& !url.contains("play.google.com")) {
				// A non-store page whose view has no forward history counts as the end of the
				// chain, so the user is sent to original_url rather than to the page just loaded.
				if (!view.canGoForward()) {
					dismissDialog();
					isredirected = true;
					Log.e("FreeTalktime_",
							"onPageFinished canGoForward = "
									+ view.canGoForward());
					startBrowser(original_url);
				}
			} else {
				dismissDialog();
				isredirected = true;
				try {
					if (shouldFinish) {
						mActivity.finish();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					mActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}

		}

	}

	@Override
	public void onReceivedClientCertRequest(WebView view,
			ClientCertRequest request) {
		super.onReceivedClientCertRequest(view, request);

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.e("FreeTalktime_",
				"onReceivedError == " + "errorCode[" + errorCode
						+ "] description[" + description + "] failingUrl["
						+ failingUrl + "]");
		// On a load error, fall back to opening the original URL outside, unless it was handed
		// off already.
		dismissDialog();
		if (!isredirected) {
			isredirected = true;
			startBrowser(original_url);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// The super call applies the default WebViewClient behaviour, which cancels the load
		// before the fallback below runs.
		super.onReceivedSslError(view, handler, error);
		Log.e("FreeTalktime_",
				"onReceivedSslError == " + "error[" + error.toString() + "]");
		dismissDialog();
		if (!isredirected) {
			isredirected = true;
			startBrowser(original_url);
		}
	}

	/**
	 * The field is cleared only when a showing dialog was dismissed; a dismiss that throws is
	 * ignored, and the field is still cleared.
	 */
	void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}

	/**
	 * Opens url with ACTION_VIEW outside the WebView; a failure to start, such as no app handling
	 * the URL, is caught and ignored.
	 */
	void startBrowser(String url) {
		if (shouldFinish) {
			mActivity.finish();
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
