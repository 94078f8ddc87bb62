// Stand-in for the Supersonic mediation SDK, which no registry here serves: the agent's calls
// made by the app.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {
    void showOfferwall();

    void onResume(Activity activity);

    void onPause(Activity activity);
}
