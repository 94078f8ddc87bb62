/*
 * For each package broadcast, forwards it to Appodeal's receiver and then, for a registered user,
 * sends the new package name together with any names that failed earlier. ResponseHandler clears
 * the stored failed list on success. On failure it appends the package name kept in the instance
 * field, so the name is retried later by this receiver or by NetworkConnectivityListener.
 */
package com.jalvanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.appodeal.ads.AppodealPackageAddedReceiver;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.ui.MainApplication;

public class PackageAddedReceiver extends BroadcastReceiver {

	final String TAG = "FreeTalktime_" + PackageAddedReceiver.class.getSimpleName();
	String package_name;

	ResponseHandler handler = new ResponseHandler();
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			AppodealPackageAddedReceiver receiver_appodeal = new AppodealPackageAddedReceiver();
			receiver_appodeal.onReceive(context, intent);
		} catch (Exception e) {}
		if (intent.getData() != null) {
			// For a data URI such as package:com.example.app, the scheme-specific part is the bare
			// package name.
			package_name = intent.getData().getSchemeSpecificPart();

			PrefHelper pref = new PrefHelper(
					MainApplication.applicationContext);
			if (pref.getRegister()) {// only registered users send their packages to the server

				String failedPackages = pref.getString(
						"failedtosendpackages",
						PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
				Controller controller = new Controller();
				if (!TextUtils.isEmpty(failedPackages)) {
					// Example: pending "a.b" and new "c.d" are sent as "c.d,a.b".
					controller.sendInstalledPackages(handler, package_name
							+ ","
							+ failedPackages);
				} else {
					controller.sendInstalledPackages(handler, package_name);
				}
			}

		}

	}
	
	private class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int requestType = msg.what;
			Response response  = (Response) msg.obj;
			
			switch (requestType) {
	
			case Request_Code.SEND_INSTALLED_PACKAGES:
				// Unless both statuses are 200, the name is queued for a retry.
				if (200 == response.httpStatus && 200 == response.status) {
					PrefHelper prefhelper = new PrefHelper(MainApplication.applicationContext);
					prefhelper.setBoolean("isverify", response.verifystatus);
					prefhelper.setString("failedtosendpackages",PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);

					if(!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false")) {
						prefhelper.setString("authtoken", response.authtoken);
					}
				} else {
					// keep the package so it is resent later
					PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
					String failedPackages = pref.getString("failedtosendpackages",PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
					if(TextUtils.isEmpty(failedPackages)) {
						failedPackages = package_name;
					} else {
						// Only the new name is appended, since earlier names are already stored:
						// "a.b" plus "c.d" gives "a.b,c.d".
						failedPackages = failedPackages+","+package_name;
					}
					pref.setString("failedtosendpackages",failedPackages);
				}

				break;
			default:
				break;
			}
		}
	}

}
