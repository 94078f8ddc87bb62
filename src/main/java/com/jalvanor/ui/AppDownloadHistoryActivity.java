/*
 * Shows download history in two pages, today and all time, using a ViewPager kept in step with
 * action-bar tabs. Selecting a tab moves the pager, and swiping the pager selects the matching
 * tab. Each page is a FragmentDownloadHistory built from its 1-based position. An optional "title"
 * and "message" pair in the launching intent is shown once in an alert dialog when the activity is
 * created.
 */
package com.jalvanor.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.jalvanor.R;
import com.jalvanor.util.CommonUtilities;
import com.google.android.gms.analytics.GoogleAnalytics;

public class AppDownloadHistoryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

	private final String TAG = "FreeTalktime_" + AppDownloadHistoryActivity.class.getSimpleName();
	public ActionBar mActionBar;
	public ViewPager viewpager;
	public FragmentManager fragmentmanager;
	private ActionBar.Tab tabToday, tabAllTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_download_history);

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if (CommonUtilities.isTablet(AppDownloadHistoryActivity.this)) {
			CommonUtilities.setHasEmbeddedTabs(mActionBar, false);
		}

		viewpager = (ViewPager) findViewById(R.id.pager);
		fragmentmanager = getSupportFragmentManager();

		// A limit of 2 is higher than the page count, so both history fragments stay created while
		// the user swipes.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(new TabsPagerAdapter(fragmentmanager));
		// viewpager must be assigned and given its adapter before the tabs are added, because
		// adding a tab can fire onTabSelected, which calls setCurrentItem on it.
		viewpager.setOnPageChangeListener(this);

		// The order of addTab sets tab positions: 0 is today and 1 is all time. These must match
		// the pager positions used in onTabSelected and onPageSelected.
		tabToday = mActionBar.newTab().setText(getString(R.string.today)).setTabListener(this);
		tabAllTime = mActionBar.newTab().setText(getString(R.string.all_time)).setTabListener(this);
		mActionBar.addTab(tabToday);
		mActionBar.addTab(tabAllTime);

		String alertMessage = getIntent().getStringExtra("message");
		String title = getIntent().getStringExtra("title");
		// TextUtils.isEmpty is true for null as well, so the dialog appears only when a non-empty
		// message was passed. The title may still be null.
		if (!TextUtils.isEmpty(alertMessage)) {
			showAlertMessage(title, alertMessage);
		}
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

	private static class TabsPagerAdapter extends FragmentStatePagerAdapter {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page positions are shifted to 1-based: page 0 builds the fragment with 1, and page 1
			// builds it with 2.
			return FragmentDownloadHistory.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs added in onCreate; otherwise tab and page positions no
			// longer line up.
			return 2;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab calls onTabSelected, which calls setCurrentItem with this same
		// position.
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private void showAlertMessage(String title, String message) {
		try {
			// If showing the dialog throws, for example because the window is no longer valid, the
			// exception is swallowed. The "Ok" button has no listener and only dismisses the
			// dialog.
			new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
		} catch (Exception e) {
		}
	}
}
