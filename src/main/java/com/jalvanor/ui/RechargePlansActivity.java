/*
 * Shows recharge plans on eight swipeable pages, one BrowsePlansFragment for each index 0 to 7,
 * with a matching action bar tab for each page. Swiping selects the tab at the same position, and
 * selecting a tab moves the pager, so the two stay in step. This depends on the tabs being added
 * in the same order as the page indices. Up finishes the screen, and start and stop are reported
 * to Google Analytics.
 */
package com.jalvanor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.jalvanor.R;
import com.jalvanor.util.CommonUtilities;
import com.google.android.gms.analytics.GoogleAnalytics;

public class RechargePlansActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
    public ActionBar mActionBar;
    public ViewPager viewpager;
    public FragmentManager fragmentmanager;
    private final String TAG = "FreeTalktime_"
            + RechargePlansActivity.class.getSimpleName();
    /**
     * Added in this order, the tabs take positions 0 to 7, which are the page indices passed to
     * BrowsePlansFragment.newInstance.
     */
    private ActionBar.Tab tabtopup, tabsms, tab2G,
            tab3G, tablocal, tabstd, tabisd, tabother;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_plans);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        if (CommonUtilities.isTablet(this))
            CommonUtilities.setHasEmbeddedTabs(mActionBar, false);

        viewpager = (ViewPager) findViewById(R.id.pager);
        fragmentmanager = getSupportFragmentManager();
        // An offscreen limit of 7 with 8 pages keeps every page's fragment alive from any
        // position, so swiping never recreates one.
        viewpager.setOffscreenPageLimit(7);
        TabsPagerAdapter pager = new TabsPagerAdapter(fragmentmanager);
        viewpager.setAdapter(pager);
        // Each page change comes back to onPageSelected, which moves the tab selection.
        viewpager.setOnPageChangeListener(this);
        tabtopup = mActionBar.newTab().setText(getString(R.string.plan_topup))
                .setTabListener(this);
        tabsms = mActionBar.newTab().setText(getString(R.string.plan_sms))
                .setTabListener(this);
        tab2G = mActionBar.newTab().setText(getString(R.string.plan_2g))
                .setTabListener(this);
        tab3G = mActionBar.newTab().setText(getString(R.string.plan_3g))
                .setTabListener(this);
        tablocal = mActionBar.newTab().setText(getString(R.string.plan_local))
                .setTabListener(this);
        tabstd = mActionBar.newTab().setText(getString(R.string.plan_std))
                .setTabListener(this);
        tabisd = mActionBar.newTab().setText(getString(R.string.plan_isd))
                .setTabListener(this);
        tabother = mActionBar.newTab().setText(getString(R.string.plan_other))
                .setTabListener(this);
        // The pager is set up before the first tab is added, because adding the first tab selects
        // it and calls onTabSelected, which uses viewpager.
        mActionBar.addTab(tabtopup);
        mActionBar.addTab(tabsms);
        mActionBar.addTab(tab2G);
        mActionBar.addTab(tab3G);
        mActionBar.addTab(tablocal);
        mActionBar.addTab(tabstd);
        mActionBar.addTab(tabisd);
        mActionBar.addTab(tabother);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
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
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab calls onTabSelected, which sets the pager to the page it is already
        // on, so the two listeners do not keep triggering each other.
        mActionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction ft) {
        // Tab positions match page indices, so this shows the page belonging to the chosen tab.
        viewpager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {
    }

    private static class TabsPagerAdapter extends FragmentStatePagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // A fresh fragment is created for an index whenever the pager asks for one;
            // FragmentStatePagerAdapter hands it any state saved for that position.
            return BrowsePlansFragment.newInstance(index);
        }

        @Override
        public int getCount() {
            // This count must stay equal to the eight tabs added in onCreate, or tab and page
            // positions stop matching.
            return 8;
        }
    }
}
