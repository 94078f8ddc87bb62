// Stand-in for the Appodeal SDK, which no registry here serves: no ads are fetched or played.
// A rewarded video is always ready; showing it reports shown, finished and closed to the callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appodeal {
    public static final int REWARDED_VIDEO = 128;

    private static final String TAG = "Appodeal";
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static final UserSettings userSettings = new UserSettings();

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    public static boolean isLoaded(int adType) {
        return adType == REWARDED_VIDEO;
    }

    public static void show(Activity activity, int adType) {
        Log.d(TAG, "show " + adType + " for user " + userSettings.getUserId());
        if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
    }
}
