// Stand-in for the Freshdesk Mobihelp SDK, which no registry here serves: its connectivity
// receiver does nothing.
package com.freshdesk.mobihelp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
