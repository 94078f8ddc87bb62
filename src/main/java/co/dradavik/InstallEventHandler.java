/*
 * Records the outcome of an install report: it stores "install_tracked" as true only for status
 * 200 and false otherwise.
 */
package co.dradavik;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class InstallEventHandler extends Handler {
    /** True while an install request sent by trackEvent awaits its reply. */
    boolean sending;

    InstallEventHandler() {}

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        TrackingResponse response =  (TrackingResponse) msg.obj;
        // Cleared before the status check so that, even after a failure, the next trackEvent call
        // may send the install again.
        sending = false;
        switch (msg.what) {
            case TrackingDispatcher.ON_SUCCESS:
                if (200 == response.statusCode) {
                    TrackingSdk.log(Log.DEBUG, TrackingSdk.tag, response.eventName + " event tracked !!!");
                    new Preferences(TrackingSdk.getContext()).putBoolean("install_tracked", true);
                } else {
                    TrackingSdk.log(Log.ERROR, TrackingSdk.tag, "Failed to track [" + response.eventName + "] event");
                    new Preferences(TrackingSdk.getContext()).putBoolean("install_tracked", false);
                }
        }
    }
}
