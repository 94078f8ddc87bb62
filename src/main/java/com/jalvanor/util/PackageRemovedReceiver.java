/*
 * Reports fully uninstalled packages to the server while the device is registered. Each entry is
 * the package name plus ":" and the removal time in seconds. Entries whose earlier send failed are
 * kept in one comma-joined preference string and resent with the next report. The reply reaches
 * the inner handler: on success it stores the verify flag and any usable auth token and resets the
 * failed list; on failure it appends the current entry to that list. The package_name field
 * carries the entry from onReceive to the handler, so it holds whichever entry the latest
 * broadcast set.
 */
package com.jalvanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.ui.MainApplication;

public class PackageRemovedReceiver extends BroadcastReceiver {

    final String TAG = "FreeTalktime_" + PackageRemovedReceiver.class.getSimpleName();

    /**
     * Created with the receiver, so it is bound to the Looper of the thread that constructed it.
     */
    ResponseHandler handler = new ResponseHandler();
    String package_name;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            // Defaults to false, so a broadcast without this extra is not reported.
            boolean data_removed = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
            // For package "com.example.app" removed when currentTimeMillis is 5000, the entry is
            // "com.example.app:5".
            package_name = intent.getData().getSchemeSpecificPart() + ":"+System.currentTimeMillis()/1000;
            PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
            boolean is_register = pref.getRegister();
            // Package Removed not replaced.
            if (data_removed && is_register) {
                String failedPackages = pref.getString(PrefKeys.PREF_FAILED_TO_SEND_UNINSTALLED_PACKAGES, PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
                Controller controller = new Controller();
                if (!TextUtils.isEmpty(failedPackages)) {
                    // With current entry "a:10" and stored list "b:5,c:7", the request carries
                    // "a:10,b:5,c:7".
                    controller.sendUnInstalledPackages(handler,package_name + "," + failedPackages);
                } else {
                    controller.sendUnInstalledPackages(handler,package_name);
                }
            }
        }
    }

    private class ResponseHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int messageType = msg.what;
            Response response = (Response)msg.obj;
            switch (messageType) {
                case Request_Code.SEND_UNINSTALLED_PACKAGES:
                    // Both the HTTP code and the status in the response body must be 200 for the
                    // send to count.
                    if (java.net.HttpURLConnection.HTTP_OK == response.httpStatus && 200 == response.status) {
                        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                        pref.setBoolean(PrefKeys.PREF_IS_VERIFY, response.verifystatus);
                        // The default is null, and writing null removes the key, so the next
                        // report sends only its own entry.
                        pref.setString(PrefKeys.PREF_FAILED_TO_SEND_UNINSTALLED_PACKAGES, PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
                        if (!TextUtils.isEmpty(response.authtoken)) {
                            if (!response.authtoken.equalsIgnoreCase("false"))
                                pref.setString(PrefKeys.PREF_AUTHTOKEN_KEY, response.authtoken);
                        }
                    } else {
                        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                        String failedPackages = pref.getString(PrefKeys.PREF_FAILED_TO_SEND_UNINSTALLED_PACKAGES, PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
                        // Only the current entry is added, because onReceive read the older failed
                        // entries without removing them; stored "b:5" and entry "a:10" become
                        // "b:5,a:10".
                        if (TextUtils.isEmpty(failedPackages)) {
                            pref.setString(PrefKeys.PREF_FAILED_TO_SEND_UNINSTALLED_PACKAGES,
                                    package_name);
                        } else {
                            pref.setString(PrefKeys.PREF_FAILED_TO_SEND_UNINSTALLED_PACKAGES,
                                    failedPackages + "," + package_name);
                        }
                    }
                    break;
            }
        }
    }
}
