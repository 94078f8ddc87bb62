package com.jalvanor.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvanor.ui.MainApplication;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Helpers shared by the screens and the request builder: device and account details, images,
 * the action bar set-up and the opening of offer links.
 */
public class CommonUtilities {
	private static final String TAG = "FreeTalktime_" + CommonUtilities.class.getSimpleName();

	/**
	 * True when the package is installed on this device.
	 */
	public static boolean checkInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Downloads the image at url on its own thread and shows it on the main thread. An empty url or
	 * a failed download leaves the view as it is; a view that was bound to another url meanwhile
	 * (a recycled row) keeps its new image.
	 */
	public static void displayThumb(Context context, final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		imageView.setTag(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "displayThumb " + url + ": " + e);
				}
			}
		}).start();
	}

	/**
	 * The IMEI-like device id, or "" when it is not allowed or there is none.
	 */
	public static String getDeviceID() {
		try {
			TelephonyManager tm = (TelephonyManager) MainApplication.applicationContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The names of the device's Google accounts, joined by commas.
	 */
	public static String getGmailList(Context context) {
		StringBuilder list = new StringBuilder();
		try {
			for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
				if (list.length() > 0) {
					list.append(",");
				}
				list.append(account.name);
			}
		} catch (Exception e) {
		}
		return list.toString();
	}

	/**
	 * The first IPv4 address of the network interfaces that is not a loopback one, or "".
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(intf.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**
	 * The versionName of this app, or "" when it can't be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getWifiMacAddr() {
		try {
			WifiManager wm = (WifiManager) MainApplication.applicationContext
					.getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The common action bar of the inner screens: title shown, home as up.
	 */
	public static void setActionbar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * The support ActionBar has no public setter for embedded tabs; the window decor bar has a
	 * private one, reached here by name. Other bars are left as they are.
	 */
	public static void setHasEmbeddedTabs(ActionBar actionBar, boolean hasEmbeddedTabs) {
		try {
			Method method = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			method.setAccessible(true);
			method.invoke(actionBar, hasEmbeddedTabs);
		} catch (Exception e) {
			Log.e(TAG, "setHasEmbeddedTabs: " + e);
		}
	}

	/**
	 * Opens an offer link in a WebView whose MyWebViewClient follows the redirects and hands the
	 * end of the chain to an outside activity. addParams 1 appends the user's uid and the device's
	 * android id to the link; show 1 shows the WebView to the user in a dialog, otherwise it loads
	 * hidden in the calling screen.
	 */
	public static void startBrowser(String link, int addParams, int show, Activity activity,
			boolean shouldFinish) {
		if (addParams == 1) {
			String uid = new PrefHelper(activity).getString(PrefKeys.PREF_UID_KEY, "");
			String androidId = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			try {
				link = link + (link.contains("?") ? "&" : "?") + "uid=" + URLEncoder.encode(uid, "UTF-8")
						+ "&android_id=" + URLEncoder.encode(androidId == null ? "" : androidId, "UTF-8");
			} catch (Exception e) {
			}
		}
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient(activity, shouldFinish, link));
		if (show == 1) {
			Dialog dialog = new Dialog(activity);
			dialog.setContentView(webView);
			dialog.show();
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			webView.setVisibility(View.GONE);
			activity.addContentView(webView, new ViewGroup.LayoutParams(0, 0));
		}
		webView.loadUrl(link);
	}

	/**
	 * Base64 (no line breaks) of the UTF-8 bytes, as the protocol sends credentials.
	 */
	public static String getBase64EncodedString(String value) {
		return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
