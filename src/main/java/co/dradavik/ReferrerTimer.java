/*
 * Waits up to two minutes for a referrer to be stored. If none appears, it stores "organic" as the
 * referrer and reports the install through the owner's install handler.
 */
package co.dradavik;

import android.content.Context;
import android.os.CountDownTimer;

public final class ReferrerTimer extends CountDownTimer {

    final TrackingSdk owner;
    String referrer;
    Preferences prefs;
    Context context;

    public ReferrerTimer(TrackingSdk owner, Context context) {
        super(120000, 2000); // waits two minutes, checking every two seconds
        this.owner = owner;
        this.context = context;
        this.prefs = new Preferences(context);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        referrer = prefs.getString("referrer_id", "");
        if (!referrer.isEmpty()) {
            // Cancelling stops the timer before onFinish, so the organic report is skipped.
            this.cancel();
        }
    }

    @Override
    public final void onFinish() {
        referrer = prefs.getString("referrer_id", "");
        // Checked again because a referrer may arrive after the last tick.
        if (referrer.isEmpty()) {
            prefs.putString("referrer_id", "organic");
            new TrackingDispatcher().track(owner.installHandler, TrackingSdk.getContext(), "install");
        }
    }
}
