/*
 * Shows one kind of contest, hourly when the type extra is 0 and daily otherwise, as three
 * swipeable pages (previous, current and next), each mirrored by an action-bar tab. The pager and
 * the tabs drive each other: selecting a page selects its tab, and selecting a tab moves the
 * pager. The contest type is handed to every page's fragment, and the starting tab comes from the
 * position extra. An optional title and message from the intent are shown in a dialog when the
 * screen opens.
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

public class ContestPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
	
	private final String TAG = "FreeTalktime_" + ContestPagerActivity.class.getSimpleName();
	
	private ViewPager viewpager;
	private FragmentManager fragmentmanager;
	private ActionBar mActionBar; 
    private  ActionBar.Tab tabPrev, tabCurrent, tabNext;
    
    /**
     * 0, also the value when the type extra is missing, selects the hourly contest; any other
     * value is treated as daily.
     */
    private int which_contest = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_pager_activity);
		
		which_contest = getIntent().getIntExtra("type", 0);
			        
        mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			if (which_contest == 0) {
				actionBar.setTitle("Hourly Contest");
			} else {
				actionBar.setTitle("Daily Contest");
			}
		}
		
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // On tablets, don't use embedded tabs
        if (CommonUtilities.isTablet(this)) {
            CommonUtilities.setHasEmbeddedTabs(mActionBar, false);
        }
		
        viewpager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 covers all three pages, so none is torn down when the user moves between
        // them.
        viewpager.setOffscreenPageLimit(3);
        
        fragmentmanager = getSupportFragmentManager();	        
        viewpager.setAdapter(new TabsPagerAdapter(fragmentmanager, which_contest));
        viewpager.setOnPageChangeListener(this);
        
        tabPrev = mActionBar.newTab().setText(getString(R.string.prev)).setTabListener(this);
        tabCurrent = mActionBar.newTab().setText(getString(R.string.current)).setTabListener(this);
        tabNext = mActionBar.newTab().setText(getString(R.string.next)).setTabListener(this);
        
        mActionBar.addTab(tabPrev);
        mActionBar.addTab(tabCurrent);
        mActionBar.addTab(tabNext);
        
        // Defaults to 1, the current-contest tab; selecting a tab fires onTabSelected, which moves
        // the pager to match.
        int position = getIntent().getIntExtra("position", 1);
        mActionBar.setSelectedNavigationItem(position);
		
        final String errorMessage = getIntent().getStringExtra("message");
        
        String error_title = getIntent().getStringExtra("title");
        // The dialog appears only when a message is present; the title may be null.
        if (!TextUtils.isEmpty(errorMessage)) {
        	showAlertMessage(error_title, errorMessage);
        }        
	}
	
	
	
	/**
	 * Static, so it holds no reference to the activity; the contest type is copied in through the
	 * constructor instead.
	 */
	private static class TabsPagerAdapter extends FragmentStatePagerAdapter {

		int which_contest = 0;
		
		public TabsPagerAdapter(FragmentManager fragmentManager, int which_contest) {
			super(fragmentManager);
			this.which_contest = which_contest;
		}

		@Override
		public Fragment getItem(int position) {

			// Positions 0, 1 and 2 map to previous, current and next; getCount keeps requests
			// within that range, and any other position would yield null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = FragmentPrevContest.newInstance(which_contest);
				break;
			case 1:				
				fragment = FragmentCurrentContest.newInstance(which_contest);
				break;
			case 2:
				fragment = FragmentNextContest.newInstance(which_contest);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:       
            	finish();                    
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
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

	// Viewpager listeners
	
	@Override
	public void onPageScrollStateChanged(int state) {}		
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar in step when the user swipes between pages.
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {		
		// Tab positions match page positions because the tabs are added in the same prev, current,
		// next order that getItem uses.
		viewpager.setCurrentItem(tab.getPosition());			
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
    /**
     * Any failure building or showing the dialog is ignored, so the screen stays open without it.
     */
    private void showAlertMessage(String title, String message) {
        try {
        	AlertDialog.Builder build = new AlertDialog.Builder(this)
          	.setTitle(title)
          	.setMessage(message)
          	.setPositiveButton ("Ok", null);                	
        	build.show (); 
        }
        catch (Exception e) {}
    }
    
}
