// Stand-in for the Supersonic mediation SDK, which no registry here serves: one agent that logs
// the calls; no offer wall is shown.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

public class SupersonicFactory {
    private static final String TAG = "Supersonic";

    private static final Supersonic instance = new Supersonic() {
        @Override
        public void showOfferwall() {
            Log.d(TAG, "showOfferwall");
        }

        @Override
        public void onResume(Activity activity) {
            Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
        }

        @Override
        public void onPause(Activity activity) {
            Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
        }
    };

    public static Supersonic getInstance() {
        return instance;
    }
}
