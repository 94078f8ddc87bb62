/*
 * Forwards each received broadcast, unchanged, to three third-party receivers in turn: the Google
 * Analytics campaign tracker, the Yandex Metrica handler and InstallTracker. Each hand-off has its
 * own try block, so an exception in one still lets the later ones run.
 */
package com.jalvanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.dradavik.InstallTracker;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.yandex.metrica.MetricaEventHandler;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			CampaignTrackingReceiver receiver_google = new CampaignTrackingReceiver();
			receiver_google.onReceive(context, intent);
		} catch (Exception e) {}
		try {
			MetricaEventHandler receiver_yandex = new MetricaEventHandler();
			receiver_yandex.onReceive(context, intent);
		} catch (Exception e) {}
		try {
			InstallTracker receiver_adtix = new InstallTracker();
			receiver_adtix.onReceive(context, intent);
		} catch (Exception e) {

		}
	}

}
