/*
 * Reacts to connectivity broadcasts for a registered user by retrying uploads that failed earlier
 * and reporting the network type. Every broadcast is first forwarded to the Freshdesk connectivity
 * receiver; only CONNECTIVITY_ACTION with an active, connected network goes further. Pending
 * uninstalled and installed package lists are read from PrefHelper and sent through Controller,
 * followed by the network type, and ResponseHandler receives each reply. When a reply has both
 * HTTP status and body status 200, the handler stores the verify flag and auth token and clears
 * the matching pending list, so a list stays queued for the next connection until its upload
 * succeeds.
 */
package com.jalvanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.ui.MainApplication;
import com.freshdesk.mobihelp.receiver.ConnectivityReceiver;

/**
 * Receives connectivity changes and, once connected, resends pending package
 * lists and reports the network type to the server.
 */

public class NetworkConnectivityListener extends BroadcastReceiver {
	
	/**
	 * Codes sent to the server for the network type; updateNetwokState uses 0 for an unmapped type
	 * and never sends it.
	 */
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_2G = 2;
	private static final int NETWORK_TYPE_3G = 3;
	private static final int NETWORK_TYPE_4G = 4;
	private static final String TAG = "FreeTalktime_"+NetworkConnectivityListener.class.getSimpleName();
	
	private NetworkInfo mNetworkInfo;
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs this
	 * receiver, and replies are handled on that thread.
	 */
	private ResponseHandler handler = new ResponseHandler();

	public NetworkConnectivityListener() {
		super();
	}

	public NetworkConnectivityListener(Context context) {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Forwarded before the action check, so Freshdesk sees every intent this receiver gets,
		// not only connectivity changes.
		ConnectivityReceiver receiverFreshDesk = new ConnectivityReceiver();
		receiverFreshDesk.onReceive(context, intent);
		
		String action = intent.getAction();
		if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			return;
		// Read with a default of false, so an intent without this extra counts as connected as
		// long as an active network exists.
		boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkInfo = connectivity.getActiveNetworkInfo();

		if (!noConnectivity && mNetworkInfo != null) {
			if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {

				PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
				// Nothing is resent or reported for an unregistered user.
				if (pref.getRegister()) {
					String failedPackages = pref.getString("failedtosenduninstalledpackages", PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
					Controller controller = new Controller();
					// An empty stored list means nothing is pending, so no request is made.
					if(!TextUtils.isEmpty(failedPackages)) {
						controller.sendUnInstalledPackages(handler, failedPackages);
					}
					
					failedPackages = pref.getString("failedtosendpackages", PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
					controller = new Controller();
					if(!TextUtils.isEmpty(failedPackages)) {
						controller.sendInstalledPackages(handler, failedPackages);
					}
					
					updateNetwokState(context, mNetworkInfo);
					
				}
			}
		}
	}

	/**
	 * Reports the current network type (wifi, 2G, 3G or 4G) to the server.
	 * 
	 * @param context
	 * @param info
	 */
	private void updateNetwokState(Context context, NetworkInfo info) {
		int networkType = 0;
		// Example: TYPE_MOBILE with subtype HSPA gives 3, and with LTE gives 4; any other type or
		// subtype leaves 0.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			networkType = NETWORK_TYPE_WIFI;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = NETWORK_TYPE_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				networkType = NETWORK_TYPE_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = NETWORK_TYPE_4G;
				break;
			}
			break;
		}

		// An unmapped network produces no request.
		if (networkType != 0) {
			sendChangeNetwork(networkType);
		}

	}
	
	/**
	 * send network changes to server
	 * 
	 * @param networkType
	 */
	private void sendChangeNetwork(int networkType) {

		Controller controller = new Controller();
		controller.sendNetworkConnectivityChange(handler, networkType);

	}

	private class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what holds the request code and msg.obj the parsed Response; the cast assumes
			// every message carries one.
			int requestType = msg.what;

			Response response = (Response) msg.obj;

			switch (requestType) {

			case Request_Code.SEND_INSTALLED_PACKAGES:
				// Both the HTTP status and the status inside the body must be 200; on anything
				// else the pending list stays stored and is sent again on the next connection.
				if (200 == response.httpStatus) {
					if (200 == response.status) {
						PrefHelper prefhelper = new PrefHelper(
								MainApplication.applicationContext);
						prefhelper.setBoolean("isverify",
								response.verifystatus);
						prefhelper
								.setString(
										"failedtosendpackages",
										PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);

						// A token is stored only when it is non-empty and not the text "false" in
						// any letter case, so the previous token survives replies that carry no
						// new one.
						if (!TextUtils.isEmpty(response.authtoken)
								&& !response.authtoken
										.equalsIgnoreCase("false")) {
							prefhelper.setString(
									"authtoken",
									response.authtoken);
						}
					}
				}

				break;
			// Same handling as for installed packages, but this case clears the uninstalled list.
			case Request_Code.SEND_UNINSTALLED_PACKAGES:
				if (200 == response.httpStatus) {
					if (200 == response.status) {
						PrefHelper prefhelper = new PrefHelper(
								MainApplication.applicationContext);
						prefhelper.setBoolean("isverify",
								response.verifystatus);
						prefhelper
								.setString(
										"failedtosenduninstalledpackages",
										PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);

						if (!TextUtils.isEmpty(response.authtoken)
								&& !response.authtoken
										.equalsIgnoreCase("false")) {
							prefhelper.setString(
									"authtoken",
									response.authtoken);
						}
					}
				}
				break;

			// Network changes have no pending list, so a failed report is not queued again.
			case Request_Code.SEND_NETWORK_CHANGES:
				if (200 == response.httpStatus) {
					if (200 == response.status) {
						PrefHelper prefhelper = new PrefHelper(
								MainApplication.applicationContext);
						prefhelper.setBoolean("isverify",
								response.verifystatus);
						if (!TextUtils.isEmpty(response.authtoken)
								&& !response.authtoken
										.equalsIgnoreCase("false")) {
							prefhelper.setString(
									"authtoken",
									response.authtoken);
						}
					}
				}

				break;

			default:
				break;
			}
		}
	}

}
