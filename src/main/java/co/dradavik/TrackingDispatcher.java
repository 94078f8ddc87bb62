/*
 * Each track call starts a DeviceInfoThread that fills this dispatcher's deviceInfo, sends it with
 * its httpRequester and posts the response to the given handler.
 */
package co.dradavik;

import android.content.Context;
import android.os.Handler;

/** TrackingDispatcher for conversion api */
public final class TrackingDispatcher {

    private Thread thread;
    HttpRequester httpRequester = new HttpRequester();
    DeviceInfo deviceInfo = new DeviceInfo();
    TrackingResponse response = new TrackingResponse();
    public static final int ON_SUCCESS = 101;

    public final void track(Handler handler, Context context, String event, String... params) {
        thread = new DeviceInfoThread(this, context, event, params, handler);
        thread.start();
    }
}
