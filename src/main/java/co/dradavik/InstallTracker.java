/*
 * Broadcast receiver for the install-referrer action. It logs the referrer and hands it to
 * CampaignTrackingService, which stores it and reports the install; any other intent only logs an
 * error.
 */
package co.dradavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallTracker extends BroadcastReceiver {

    final String tag = "Acme_" + InstallTracker.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        TrackingSdk.log(Log.DEBUG, tag, "InstallTracker - onReceive()");

        // equalsIgnoreCase returns false for a null action, so an intent without an action takes
        // the error branch.
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equalsIgnoreCase(intent.getAction())) {
            String referrer = intent.getStringExtra("referrer");
            TrackingSdk.log(Log.DEBUG, tag, "Referrer [" + referrer + "]");
            TrackingSdk.log(Log.DEBUG, tag, "Extras [" + intent.getExtras().toString() + "]");

            Intent serviceIntent = new Intent(context, CampaignTrackingService.class);
            // Only the referrer is passed on; storage and the network request happen in the
            // service.
            serviceIntent.putExtra("referrer", referrer);
            context.startService(serviceIntent);
        } else {
            TrackingSdk.log(Log.ERROR, tag, "Make sure you have register receiver with action com.android.vending.INSTALL_REFERRER");
        }
    }
}
