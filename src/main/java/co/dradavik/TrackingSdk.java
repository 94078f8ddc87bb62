/*
 * Entry point for the tracking calls. init stores the app id and key, builds the single instance
 * and starts ReferrerTimer; after that, getInstance returns the instance. Static fields hold the
 * context, credentials and ad-id values that HttpRequester reads into every query. trackEvent
 * sends the given event and also sends the install while it is neither recorded as tracked nor
 * already in flight.
 */
package co.dradavik;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TrackingSdk {
    static final String tag = TrackingSdk.class.getSimpleName();
    static Context context;
    static String adId = "";
    static boolean adIdTrackingLimited;
    public ReferrerTimer referrerTimer;
    private static TrackingSdk instance;
    private EventHandler eventHandler = new EventHandler();
    public  InstallEventHandler installHandler = new InstallEventHandler();
    private static String appId;
    private static String appKey;
    /**
     * Off by default, so log discards every message until this is set to true.
     */
    private static boolean loggingEnabled = false;

    private TrackingSdk(Context context, String app_id, String app_key) {
        this.context = context;
        this.appId = app_id;
        this.appKey = app_key;

        if (context == null) {
            throw new RuntimeException("Context must not be null");

        }
        // TextUtils.isEmpty rejects both null and empty strings.
        if (TextUtils.isEmpty(app_id)) {
            throw new RuntimeException("App ID must not be null");
        }

        if (TextUtils.isEmpty(app_key)) {
            throw new RuntimeException("App Key must not be null");
        }
    }

    public static void init(Context context, String app_id, String app_key) {
       Preferences preferences = new Preferences(context);
        preferences.putString("app_id", app_id);
        preferences.putString("app_key", app_key);
        instance = new TrackingSdk(context, app_id, app_key);
        instance.referrerTimer = new ReferrerTimer(instance, context);
        instance.referrerTimer.start();
        TrackingSdk.log(Log.DEBUG, tag, "Acme SDK initialised !!!");
    }

    public static TrackingSdk getInstance() {
        if (instance == null) {
            throw new RuntimeException("Acme.init() must be called before accessing any of Acme instance's methods");
        }
        return instance;
    }

    static void log(int priority, String tag, String message) {
        if (loggingEnabled)
            Log.println(priority, tag, message);
    }

    static String getAppId() {
        return appId;
    }

    static String getAppKey() {
        return appKey;
    }

    public static Context getContext() {
        return context;
    }

    static boolean isAdIdTrackingLimited() {
        return adIdTrackingLimited;
    }

    static String getAdId() {
        return adId;
    }

    public final void trackEvent(String event, String... params) {
        // "install" is never sent from here directly, only through the check below.
        if(!event.equalsIgnoreCase("install")) {
            new TrackingDispatcher().track(eventHandler, context, event, params);
        }
        // The in-flight flag stops a second install request while one awaits its reply; two quick
        // calls send it once, and a call after a failed reply sends it again.
        if (!installHandler.sending && !new Preferences(context).getBoolean("install_tracked", false)) {
            installHandler.sending = true;
            new TrackingDispatcher().track(installHandler, context, "install");
        }
    }
}
