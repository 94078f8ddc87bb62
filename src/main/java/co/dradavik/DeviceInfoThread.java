/*
 * Runs on a worker thread. It fills the dispatcher's shared DeviceInfo with referrer, event,
 * network, screen, location and build details, sends it through the dispatcher's HttpRequester,
 * and posts the resulting TrackingResponse to the caller's Handler. Several values are URL-encoded
 * here before they reach the query string, while others, such as the IP and the screen values, are
 * stored as collected.
 */
package co.dradavik;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

/** Thread collecting device info and sending it to the conversion api */
final class DeviceInfoThread extends Thread {
    /**
     * Shared with the dispatcher: run writes into the dispatcher's deviceInfo and response fields
     * instead of keeping its own.
     */
    final TrackingDispatcher tracker;
    final Handler handler;
    final Context context;
    final String event;
    final String[] params;

    DeviceInfoThread(TrackingDispatcher tracker, Context context, String event, String[] params, Handler handler) {
        this.tracker = tracker;
        this.context = context;
        this.event = event;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Collection must finish first because the request reads every DeviceInfo field when it
        // builds the query.
        collectDeviceInfo(tracker.deviceInfo, context, event, params);
        tracker.response = tracker.httpRequester.request(tracker.deviceInfo);
        // Set after the request so the handler can log which event this result belongs to.
        tracker.response.eventName = this.event;
        Message msg = new Message();
        // what is ON_SUCCESS even when the request failed; handlers tell success apart only by
        // statusCode.
        msg.what = TrackingDispatcher.ON_SUCCESS;
        msg.obj = tracker.response;
        handler.sendMessage(msg);
    }

    private void collectDeviceInfo(DeviceInfo deviceInfo, Context context, String event, String[] params) {
        // Defaults to an empty string when no referrer has been stored yet.
        deviceInfo.referrerId = new Preferences(context).getString("referrer_id", "");
        try {
            // If encoding fails, the raw value read on the line above is kept.
            deviceInfo.referrerId = URLEncoder.encode(deviceInfo.referrerId, "UTF-8");
        } catch (Exception e) {}
        // Event id
        try {
            // If encoding throws, for example on a null event, the unencoded value is used
            // instead.
            deviceInfo.eventId = URLEncoder.encode(event, "UTF-8");
        } catch (Exception e) {
            deviceInfo.eventId = event;
        }

        // Event params
        deviceInfo.params = params;

        // WIFI Mac Address
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Empty when there is no wifi service; otherwise the value comes from the current
        // connection info.
        deviceInfo.wifiMacAddr = (wm != null) ? wm.getConnectionInfo().getMacAddress() : "";

        // IP
        deviceInfo.ip = DeviceUtils.getIpAddress();
        // Package name
        deviceInfo.packageName  = context.getPackageName();

        // App version
        deviceInfo.appVersion = DeviceUtils.getAppVersion(context);

        // Device type
        deviceInfo.deviceType = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";

        // OS version
        deviceInfo.osVersion = "" + Build.VERSION.SDK_INT;

        // Language
        deviceInfo.language = context.getResources().getConfiguration().locale.getLanguage();

        // Screen size
        String size = null;
        // The size bits of screenLayout map to a name; an undefined size matches no case and
        // leaves screenSize null.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "xlarge";
                break;
        }
        deviceInfo.screenSize = size;

        // Screen format
        String format = null;
        // Same for the long-screen bits: yes gives "long", no gives "normal", and undefined leaves
        // null.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                format = "long";
                break;
            case Configuration.SCREENLAYOUT_LONG_NO:
                format = "normal";
                break;
        }
        deviceInfo.screenFormat = format;

        // Screen density
        String screenDensity = null;
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        // A densityDpi of 0 leaves the density null. Below DENSITY_LOW + 20 counts as "low", above
        // 200 as "high", and anything else as "medium"; for example, 160 dpi gives "medium" and
        // 240 gives "high".
        if (0 != density) {
            screenDensity = density < DisplayMetrics.DENSITY_LOW + 20 ? "low" : (density > 200 ? "high" : "medium");
        }
        deviceInfo.screenDensity = screenDensity;

        // Screen width
        deviceInfo.width = String.valueOf(context.getResources().getDisplayMetrics().widthPixels);

        // Screen height
        deviceInfo.height = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);

        // Device id
        deviceInfo.deviceId = DeviceUtils.getDeviceId(context);
        // Android id
        deviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        //operator
        try {
            String operator = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The SIM operator name is used only for a GSM phone with a ready SIM; otherwise,
                // or when that name is empty, the network operator's name is used.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                        && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    operator = tm.getSimOperatorName();
                }
                if (TextUtils.isEmpty(operator)) {
                    operator = tm.getNetworkOperatorName();
                }
            }
            // Any exception in this block leaves operator as an empty string.
            deviceInfo.operator = URLEncoder.encode(operator, "UTF-8");
        } catch (Exception e) {
            deviceInfo.operator = "";
        }

        // Network
        String network = "";
        // Only the active network is classified. Mobile subtypes map to 2G, 3G or 4G, and wifi
        // maps to "wifi"; no active network, another type or an unlisted subtype stays "".
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null) {
            switch(networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            network = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            network = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            network = "4G";
                            break;
                    }
                    // This break keeps a mobile connection from falling through into the wifi
                    // case.
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    network = "wifi";
            }
        }
        deviceInfo.network = network;

        //Location
        deviceInfo.location = DeviceUtils.getLocation(context);
        // Location is used only when exactly five entries come back, read in order as latitude,
        // longitude, city, state and country.
        if(deviceInfo.location != null && deviceInfo.location.length == 5) {
            deviceInfo.latitude = deviceInfo.location[0];
            deviceInfo.longitude = deviceInfo.location[1];
            // Only city, state and country are encoded; if one of them throws, the fields after it
            // are skipped.
            try {
                deviceInfo.city = URLEncoder.encode(deviceInfo.location[2], "UTF-8");
                deviceInfo.state = URLEncoder.encode(deviceInfo.location[3], "UTF-8");
                deviceInfo.country = URLEncoder.encode(deviceInfo.location[4], "UTF-8");
            } catch (Exception e) {}
        }
        // Build info
        try {
            // An exception here stops the remaining build fields from being set; a failure on
            // MODEL, for example, leaves device and manufacturer unset.
            deviceInfo.brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            deviceInfo.product = URLEncoder.encode(Build.PRODUCT, "UTF-8");
            deviceInfo.model = URLEncoder.encode(Build.MODEL, "UTF-8");
            deviceInfo.device = URLEncoder.encode(Build.DEVICE, "UTF-8");
            deviceInfo.manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (Exception e1) {}
    }
}
