/*
 * Hosts a two-tab pager with FragmentFavoriler on the first tab and FragmentDahaSonraIzle on the
 * second. The tab titles come from the favDsi string array, and the indicator is white. Results
 * from started activities are routed to static methods of FragmentDahaSonraIzle. Result code 2
 * with data passes the extras "position" and "size" to yorumYenile. Result code 0 reloads that
 * fragment's list.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdelin.tabandroid.diziizle.view.SlidingTabLayout;

public class ActivityFavoriDahaSonraIzle extends BaseFragmentActivity {

    private SlidingTabLayout mTabs;
    private ViewPager mPager;
    /**
     * Must equal the number of cases in getItem and must not exceed the length of favDsi.
     */
    private int PAGES = 2;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favori_sonraizle);
        Tracker t = ((DizitabAPP) getApplication()).getTracker(DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(this.getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.favoriler_baslik));
        mPager = (ViewPager) findViewById(R.id.pagerDiziler);
        mPager.setAdapter(new MypagerAdapter(getSupportFragmentManager()));
        mTabs = (SlidingTabLayout) findViewById(R.id.tabsDiziler);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(android.R.color.white);
            }

            @Override
            public int getDividerColor(int position) {
                // A color value of 0 is fully transparent, so no divider is drawn between tabs.
                return 0;
            }
        });
        mTabs.setViewPager(mPager);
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

    class MypagerAdapter extends FragmentStatePagerAdapter {
        String[] tabs;

        public MypagerAdapter(FragmentManager fm) {
            super(fm);
            tabs = getResources().getStringArray(R.array.favDsi);
        }

        @Override
        public int getCount() {
            return PAGES;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FragmentFavoriler.getInstance();
                case 1:
                    return FragmentDahaSonraIzle.getInstance();
                default:
                    // Any position from PAGES upward reaches this branch and throws.
                    throw new IllegalArgumentException(
                            "The item position should be less or equal to:" + PAGES);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes favDsi directly, so the array needs at least PAGES entries.
            return tabs[position];
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // A missing extra defaults to 0 for both position and size.
        if (responseCode == 2 && intent != null) {
            int size = intent.getIntExtra("size", 0);
            int position = intent.getIntExtra("position", 0);
            FragmentDahaSonraIzle.yorumYenile(position, size);
        } else if (responseCode == 0) { // Back'e basildi
            FragmentDahaSonraIzle.izlenmeIcinListeyiYenile(this);
        }
    }
}
