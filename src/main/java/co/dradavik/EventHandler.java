/*
 * Logs whether a non-install event reached the server, treating only status 200 as tracked; unlike
 * the install handlers, it stores nothing.
 */
package co.dradavik;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class EventHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be a TrackingResponse, because it is cast before msg.what is checked.
        TrackingResponse result =  (TrackingResponse) msg.obj;
        switch (msg.what) {
            case TrackingDispatcher.ON_SUCCESS:
                if (200 == result.statusCode) {
                    TrackingSdk.log(Log.DEBUG, TrackingSdk.tag, result.eventName + " event tracked !!!");
                } else {
                    TrackingSdk.log(Log.ERROR, TrackingSdk.tag, "Failed to track [" + result.eventName + "] event");
                }
        }
    }
}
