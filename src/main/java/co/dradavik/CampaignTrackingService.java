/*
 * Background service that stores the referrer from its start intent and then reports the install
 * event, with CampaignEventHandler recording the outcome.
 */
package co.dradavik;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingService extends IntentService {

    static final String TAG = "Acme_" + CampaignTrackingService.class.getSimpleName();
    CampaignEventHandler handler = new CampaignEventHandler();

    public CampaignTrackingService() {
        super("CampaignIntentService");
    }

    public CampaignTrackingService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        TrackingSdk.log(Log.DEBUG, TAG, "CampaignTrackingService processIntent referrer[" + referrer + "]");
        // The referrer must be saved before tracking because DeviceInfoThread reads "referrer_id"
        // from preferences, not from the intent; a stored value also stops ReferrerTimer's organic
        // report.
        new Preferences(CampaignTrackingService.this).putString("referrer_id", referrer);
        new TrackingDispatcher().track(handler, CampaignTrackingService.this, "install");
    }
}
