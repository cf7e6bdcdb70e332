/*
 * Shows one series' seasons as three swipeable tabs and reports a star change back to the screen
 * that opened it. onCreate reads the series, its season list, a position and an email from the
 * launching intent's extras. The pager adapter copies all four into a new arguments bundle for
 * each tab's fragment. The static fav and isSezonlar values are written through setClickFav and
 * sent back with result code 3 when the user leaves by back or home. A result from request 1 with
 * result 1 is passed on, while logged in, to FragmentBSezonlar through a static setter.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdelin.tabandroid.diziizle.communicators.CommunicatorSezonlar;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarBilgiItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivitySezonlarKucukEkran extends BaseFragmentActivity implements CommunicatorSezonlar {


        private ViewPager viewPager;
        private DizilerItems tumSerilerItems = new DizilerItems();
        private List<SezonlarBilgiItems> sezonlarBilgiList = new ArrayList<>();
        private SharedPrefSet sharedPrefSet;
        private int diziPosition;
        static int SDK_INT = Build.VERSION.SDK_INT;
        private static String email;
        private Resources resources;
        private ViewPager mPager;
        private SlidingTabLayout mTabs;
        /**
         * Fixed tab count. getItem handles positions 0 to 2 and getPageTitle indexes the sketabs
         * array by position, so that array needs at least this many entries.
         */
        private int PAGES = 3;
        /**
         * Static so setClickFav can set it without an activity reference; a new instance empties
         * it in onCreate, so it holds only that screen's star change.
         */
        private static String fav;
        /**
         * Paired with fav by setClickFav, but sent as IS_SEZONLAR only from onBackPressed.
         */
        private static boolean isSezonlar;
        private Toolbar toolbar;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sezonlar_kucuk_ekran);
            // A new screen hands back only its own star change, not one an earlier screen left here.
            if (savedInstanceState == null) {
                fav = null;
                isSezonlar = false;
            }

            // Sends one screen view under this activity's local class name on every onCreate, so a
            // recreated screen is counted again.
            Tracker t = ((DizitabAPP) getApplication()).getTracker(
                    DizitabAPP.TrackerName.APP_TRACKER);
            t.setScreenName(getLocalClassName());
            t.send(new HitBuilders.AppViewBuilder().build());

            sharedPrefSet=new SharedPrefSet(this);
            toolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mPager = (ViewPager) findViewById(R.id.pagerSezonlar);
            mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
            mTabs = (SlidingTabLayout) findViewById(R.id.tabsSezonlar);
            // Every tab gets a white indicator. The divider colour 0 is fully transparent ARGB, so
            // dividers do not show.
            mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(android.R.color.white);// butonun rengi
                }

                @Override
                public int getDividerColor(int position) {
                    return 0;
                }
            });
            mTabs.setViewPager(mPager);

                // getExtras() returns null for an intent without extras, so this screen must be
                // started with all four keys below. getItem reads these fields when it builds each
                // tab, so they must be set before the pager creates its fragments.
                final Bundle bundle = getIntent().getExtras();
                diziPosition = bundle.getInt("position");
                email = bundle.getString("email");
                tumSerilerItems = bundle.getParcelable("tum_seriler_items");
                sezonlarBilgiList = bundle.getParcelableArrayList("sezonlar_bilgi_list");

                // getParcelable gives null for a missing "tum_seriler_items", so that extra is
                // required for this call.
                setTitle(tumSerilerItems.getDiziIsim());


        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Handles only request 1 answered with result 1, and only while the LOGIN preference
            // is true. A missing "izlenme-durum-sayisi" extra passes 0.
            if(requestCode==1 && resultCode==1){
                boolean isGiris=sharedPrefSet.getBoolean("LOGIN",false);
                if(isGiris){
                    interfaceIzlenmeDurumu(data.getIntExtra("izlenme-durum-sayisi",0));
                }
            }

            super.onActivityResult(requestCode,resultCode,data);
        }


        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled;

            switch (item.getItemId()) {
                // Home leaves like back, with result code 3 and the current fav, but it puts no
                // IS_SEZONLAR extra, so the caller reads that key's default.
                case android.R.id.home:
                    final Intent intent = new Intent();
                    intent.putExtra("fav",fav);
                    setResult(3,intent);
                    finish();
                    handled=true;
                    break;

                default:handled=super.onOptionsItemSelected(item);
                    break;
            }
            return handled;
        }


        @Override
        protected void onDestroy() {

            super.onDestroy();
        }

    /**
     * The count goes to a static setter on FragmentBSezonlar, the class of the third tab, and not
     * to one fragment instance.
     */
    @Override
    public void interfaceIzlenmeDurumu(int izlenmeDurumu) {
        FragmentBSezonlar.setIzlenmeDurumSayisi(izlenmeDurumu);
    }

    /**
     * Static, so code with no reference to this activity can record a star change. Each call
     * overwrites the previous pair, and the values are read only when the screen closes.
     */
    public static void setClickFav(String str,boolean isSezonlarInSezonlar){
        fav=str;
        isSezonlar=isSezonlarInSezonlar;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would not receive it.
        final Intent intent = new Intent();
        intent.putExtra("fav",fav);
        intent.putExtra("IS_SEZONLAR",isSezonlar);
        setResult(3,intent);
        super.onBackPressed();
    }

    /**
     * Builds the tabs by position: 0 gives FragmentASezonlar, 1 gives FragmentCSezonlar and 2
     * gives FragmentBSezonlar, so the titles in sketabs must follow that order. A
     * FragmentStatePagerAdapter may drop and rebuild tab fragments, and each getItem call makes a
     * new fragment with its own arguments bundle.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {
            String[] tabs;

            public MyPagerAdapter(FragmentManager fm) {
                super(fm);
                tabs = getResources().getStringArray(R.array.sketabs);
            }

            @Override
            public Fragment getItem(int position) {

                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new FragmentASezonlar();
                        final Bundle argsA = new Bundle();
                        argsA.putParcelable("tum_seriler_items", tumSerilerItems);
                        // The cast holds because sezonlarBilgiList is always an ArrayList, from
                        // both its initializer and getParcelableArrayList.
                        argsA.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<? extends Parcelable>) sezonlarBilgiList);
                        argsA.putInt("position", diziPosition);
                        argsA.putString("email", email);
                        fragment.setArguments(argsA);
                        break;
                    case 1:
                        fragment = new FragmentCSezonlar();
                        final Bundle argsC = new Bundle();
                        argsC.putParcelable("tum_seriler_items", tumSerilerItems);
                        argsC.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<? extends Parcelable>) sezonlarBilgiList);
                        argsC.putInt("position", diziPosition);
                        argsC.putString("email", email);
                        fragment.setArguments(argsC);
                        break;
                    case 2:
                        fragment = new FragmentBSezonlar();
                        final Bundle  argsB = new Bundle();
                        argsB.putParcelable("tum_seriler_items", tumSerilerItems);
                        argsB.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<? extends Parcelable>) sezonlarBilgiList);
                        argsB.putInt("position", diziPosition);
                        argsB.putString("email", email);
                        fragment.setArguments(argsB);
                        break;
                    default:
                        // The pager asks only for positions below getCount, which is PAGES, so
                        // this is reached only by a direct call with another position.
                        throw new IllegalArgumentException("The item position should be less or equal to:" + PAGES);

                }

                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Generate title based on item position
                return tabs[position];
            }

            @Override
            public int getCount() {

                return PAGES;
            }
        }


    }
