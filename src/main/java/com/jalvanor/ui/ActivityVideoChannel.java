/*
 * Plays Appodeal rewarded videos in a cycle. checkAndStart shows a video if one is loaded;
 * otherwise it starts a MyTimer countdown whose onFinish calls checkAndStart again. When a shown
 * video closes, its callback restarts the countdown, so the screen alternates between videos and
 * waits until the activity is destroyed, which cancels any pending countdown. Each video start and
 * completion is reported both to TrackingSdk and as a Google Analytics "Action" event.
 */
package com.jalvanor.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.dradavik.TrackingSdk;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.UserSettings;
import com.jalvanor.R;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ActivityVideoChannel extends AppCompatActivity implements View.OnClickListener {

	private final String TAG = "FreeTalktime_" + ActivityVideoChannel.class.getSimpleName();
	public ActionBar mActionBar;
	ImageView imgRotate;
	RotateAnimation rotateAnimation;
	/**
	 * The countdown shows whole seconds by integer division: the first tick at about 5499 ms
	 * displays "5", then "4", and so on down.
	 */
	long timeDuration = 5499;
	MyTimer countDownTimer;
	TextView tvTimer;
	Button btnExit;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_channel);
		mActionBar = getSupportActionBar();
		CommonUtilities.setActionbar(mActionBar);

		MainApplication application = (MainApplication) getApplication();
		mTracker = application.getDefaultTracker();

		imgRotate = (ImageView) findViewById(R.id.imgRotate);
		tvTimer = (TextView) findViewById(R.id.tvVideoChannelTimer);
		btnExit = (Button) findViewById(R.id.btnExit);

		btnExit.setOnClickListener(this);
		// The callbacks are registered before checkAndStart can show a video, so the shown,
		// finished and closed events of the first video are received.
		Appodeal.setRewardedVideoCallbacks(rewardedVideoCallbacks);

		setAppodealUserSettings();
		checkAndStart();
	}

	private void setAppodealUserSettings() {
		PrefHelper prefHelper = new PrefHelper(ActivityVideoChannel.this);
		UserSettings userSettings = Appodeal.getUserSettings(this);
		// The Appodeal user id comes from the "prefinviteid" preference and is null when that
		// preference is absent.
		userSettings.setUserId(prefHelper.getString("prefinviteid", null));
	}

	private void checkAndStart() {
		// With no video ready, the countdown gives the ad time to load before the next check.
		if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
			Appodeal.show(ActivityVideoChannel.this, Appodeal.REWARDED_VIDEO);
		} else {
			startTimer(timeDuration);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void startAnimation(long duration) {
		rotateAnimation = null;
		// Rotates from 359 to 0 degrees around the image centre, turning once counter-clockwise
		// over the given duration at constant speed.
		rotateAnimation = new RotateAnimation(359f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		imgRotate.setImageResource(R.drawable.clock_200);
		imgRotate.startAnimation(rotateAnimation);
	}

	private void startTimer(long duration) {
		// Cancelling first keeps only one countdown alive. Two live timers would each reach
		// onFinish and call checkAndStart twice.
		cancelTimer();
		countDownTimer = new MyTimer(tvTimer, duration, 1000);
		countDownTimer.start();
	}

	private void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExit:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a pending onFinish from calling checkAndStart after the activity
		// is gone.
		cancelTimer();
	}

	RewardedVideoCallbacks rewardedVideoCallbacks = new RewardedVideoCallbacks() {
		@Override
		public void onRewardedVideoLoaded() {
		}

		@Override
		public void onRewardedVideoFailedToLoad() {
		}

		@Override
		public void onRewardedVideoShown() {
			TrackingSdk.getInstance().trackEvent("video_start");
			sendEvent("video_start");
		}

		@Override
		public void onRewardedVideoFinished(int amount, String s) {
			TrackingSdk.getInstance().trackEvent("video_complete");
			sendEvent("video_complete");
		}

		@Override
		public void onRewardedVideoClosed(boolean finished) {
			// Runs whether or not the video played to the end, so the next attempt always waits
			// one full countdown.
			startTimer(timeDuration);
		}
	};

	private void sendEvent(String action) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).build());
	}

	class MyTimer extends CountDownTimer {
		private TextView mTvTimer;

		MyTimer(TextView tv, final long millisInFuture, final long countDownInterval) {
			super(millisInFuture, countDownInterval);
			setTextView(tv);
		}

		private void setTextView(final TextView tvTimer) {
			this.mTvTimer = tvTimer;
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			// Integer division floors the value, so 3999 ms shows as "3".
			final long progress = millisUntilFinished / 1000;
			mTvTimer.setText(String.valueOf(progress));
		}

		@Override
		public void onFinish() {
			// Re-enters checkAndStart, which either shows a now-loaded video or starts another
			// countdown.
			checkAndStart();
		}
	}
}
