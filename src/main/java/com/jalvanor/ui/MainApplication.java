package com.jalvanor.ui;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;

import co.dradavik.TrackingSdk;

/**
 * The application: keeps the context for code without one, the one analytics tracker and the
 * main screen that registered itself, and starts the tracking SDK and Parse push.
 */
public class MainApplication extends Application {

    public static Context applicationContext;

    private Tracker mTracker;
    private BaseActivity baseActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        TrackingSdk.init(this, "YOUR_TRACKING_APP_ID", "YOUR_TRACKING_APP_KEY");
        Parse.initialize(this, "YOUR_PARSE_APP_ID", "YOUR_PARSE_CLIENT_KEY");
        // The installation is what a push is addressed to.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    /**
     * The tracker is made on first use and shared by every screen.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return mTracker;
    }

    /**
     * The main screen while it is alive, or null.
     */
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setBaseActivity(BaseActivity activity) {
        baseActivity = activity;
    }
}
