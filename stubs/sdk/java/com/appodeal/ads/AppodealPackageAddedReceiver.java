// Stand-in for the Appodeal SDK, which no registry here serves: its package-added receiver does nothing.
package com.appodeal.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppodealPackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
