/*
 * Shows a rating prompt with a star bar and three buttons. Each button sends a Google Analytics
 * "Action" event, writes preference flags and closes the screen. onCreate must run first because
 * it wires the views and the tracker that onClick uses. A rating below four opens the Mobihelp
 * feedback form, and four or more opens the store listing for this package.
 */
package com.jalvanor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.jalvanor.R;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.PrefHelper;
import com.freshdesk.mobihelp.Mobihelp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ActivityAppRater extends AppCompatActivity implements View.OnClickListener {

	RatingBar rating;
	Button noThanksButton, remindButton, rate;
	public ActionBar mActionBar;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_rater);
		mActionBar = getSupportActionBar();
		CommonUtilities.setActionbar(mActionBar);
		MainApplication application = (MainApplication) getApplication();
		mTracker = application.getDefaultTracker();

		rating = (RatingBar) findViewById(R.id.ratingBar);
		noThanksButton = (Button) findViewById(R.id.btnNoThanks);
		remindButton = (Button) findViewById(R.id.btnRemindLtr);
		rate = (Button) findViewById(R.id.btnRateUs);
		rate.setOnClickListener(this);
		noThanksButton.setOnClickListener(this);
		remindButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		PrefHelper helper = new PrefHelper(this);
		switch (v.getId()) {
		case R.id.btnRateUs:
			// Progress below 4 (for example 3) goes to feedback, and 4 or more goes to the market
			// link.
			if (rating.getProgress() < 4) {
				Mobihelp.showFeedback(ActivityAppRater.this);
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("rate_us_rate_us<4").build());
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("rate_us_rate_us>=4").build());
			}
			// Set after both branches, so "dontshowagain" becomes true whatever rating was given.
			helper.setBoolean("dontshowagain", true);
			finish();
			break;
		case R.id.btnNoThanks:
			helper.setBoolean("dontshowagain", true);
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("rate_us_no_thanks").build());
			finish();
			break;
		case R.id.btnRemindLtr:
			// Remind later stores the current time as "date_firstlaunch" and clears the flag, so
			// any elapsed-time measure based on that key restarts from this moment.
			helper.setLong("date_firstlaunch", System.currentTimeMillis());
			helper.setBoolean("dontshowagain", false);
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("rate_us_remind_me_later").build());
			finish();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar up arrow just closes the prompt without touching the preferences.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
