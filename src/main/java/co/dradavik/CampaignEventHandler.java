/*
 * Records whether the install event reached the server by storing true or false under
 * "install_tracked" when a tracking thread posts its result.
 */
package co.dradavik;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CampaignEventHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj is cast before msg.what is checked, so every message sent here must carry a
        // TrackingResponse.
        TrackingResponse result =  (TrackingResponse) msg.obj;
        switch (msg.what) {
            case TrackingDispatcher.ON_SUCCESS:
                // Any code but 200, including the initial -1, stores false, which lets
                // TrackingSdk.trackEvent send the install again.
                if (200 == result.statusCode) {
                    TrackingSdk.log(Log.DEBUG, CampaignTrackingService.TAG, result.eventName + " event tracked !!!");
                    new Preferences(TrackingSdk.getContext()).putBoolean("install_tracked", true);
                } else {
                    TrackingSdk.log(Log.ERROR, CampaignTrackingService.TAG, "Failed to track [" + result.eventName + "] event");
                    new Preferences(TrackingSdk.getContext()).putBoolean("install_tracked", false);
                }
        }
    }
}
