/*
 * Startup runs in a fixed order. onCreate sets up the toolbar, drawer and sign-in button, then
 * requests the settings JSON. Only its success callback attaches the pager, registers for push and
 * shows a stored notice, so a failed request leaves the tabs empty with a toast. Sign-in and
 * sign-out write the account keys in SharedPrefSet and call recreate, which reruns the whole
 * sequence. Results from child screens are passed on to static methods of FragmentYeniSeriler.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.SignInStandIn;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obdelin.tabandroid.diziizle.gcm.RegisterApp;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.view.SlidingTabLayout;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The start: loads the server's link settings into SharedPrefSet, then shows the newest episodes,
 * series and film sites tabs under the toolbar, with the navigation drawer.
 */
public class MainActivity extends BaseFragmentActivity {

    private SharedPrefSet sharedPrefSet;
    private ViewPager mPager;
    private SlidingTabLayout mTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPrefSet = new SharedPrefSet(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The drawer fragment is declared in the layout, so it already exists after
        // setContentView; setUp is given the DrawerLayout and the toolbar.
        FragmentNavigationDrawerSade drawerFragment = (FragmentNavigationDrawerSade) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer_sade);
        drawerFragment.setUp(R.id.fragment_navigation_drawer_sade, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girisYap();
            }
        });

        mPager = (ViewPager) findViewById(R.id.pagerMain);
        mTabs = (SlidingTabLayout) findViewById(R.id.tabsMain);
        ayarlariYukle();
    }

    /** The tabs ask the server as their views are made, so they come only after the settings. */
    private void ayarlariYukle() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getString(R.string.ayarlar_link), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each top-level key is stored as a string. optString turns numbers and
                        // booleans into their text, so readers must parse them. Keys absent from a
                        // later response keep whatever SharedPrefSet already held.
                        Iterator<String> keys = response.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            sharedPrefSet.putString(key, response.optString(key));
                        }
                        // Volley delivers the response on the main thread. The tabs go up before
                        // push registration and before the notice dialog.
                        sekmeleriGoster();
                        kayitOl();
                        notuGoster();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing retries, and getPolicy allows no retries. The tabs stay
                        // unattached until the activity is created again.
                        Toast.makeText(MainActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                    }
                });
        request.setRetryPolicy(VolleySingleton.getInstance().getPolicy());
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    private void sekmeleriGoster() {
        // The response can arrive after the user has left; attaching fragments to a finishing
        // activity is skipped.
        if (isFinishing()) {
            return;
        }
        mPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(android.R.color.white);
            }

            @Override
            public int getDividerColor(int position) {
                // 0 is a fully transparent ARGB color, so the dividers between tabs are hidden
                // while every tab's indicator is white.
                return 0;
            }
        });
        mTabs.setViewPager(mPager);
    }

    private void girisYap() {
        Uri ayarlar = Uri.parse(getString(R.string.ayarlar_link));
        // The account is requested with the settings link's scheme and authority only, so any path
        // and query of that link are dropped.
        SignInStandIn.Account account = SignInStandIn.signIn(ayarlar.getScheme() + "://" + ayarlar.getAuthority());
        // kayitOl tests LOGIN after the next settings load, which follows from the recreate below.
        sharedPrefSet.putBoolean("LOGIN", true);
        sharedPrefSet.putString("email", account.getEmail());
        sharedPrefSet.putString("USER_NAME", account.getDisplayName());
        sharedPrefSet.putString("USER_RESIM_LINK", account.getPhotoUrl());
        // The drawer header reads the account as its view is made.
        recreate();
    }

    /** Registers this device for push messages once signed in. */
    private void kayitOl() {
        // Runs on every successful settings load while signed in, so registration is repeated on
        // each start. A missing email falls back to the empty string.
        if (sharedPrefSet.getBoolean("LOGIN", false)) {
            new RegisterApp(this, GoogleCloudMessaging.getInstance(this), GetVersion.getApplicationVersionCode(this),
                    sharedPrefSet.getString("email", ""), Build.MODEL, Build.VERSION.SDK_INT).execute();
        }
    }

    /** Shows the notice a push message stored, once. */
    private void notuGoster() {
        // The flag is cleared before the dialog is shown, so a rotation or a recreate does not
        // show the same notice again.
        if (sharedPrefSet.getBoolean("NOT-CHECK", false)) {
            sharedPrefSet.putBoolean("NOT-CHECK", false);
            new AlertDialog.Builder(this)
                    .setMessage(sharedPrefSet.getString("NOT", ""))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.son_yorumlar:
                startActivity(new Intent(this, ActivitySonYorumlar.class));
                return true;
            case R.id.cikis_yap:
                // Sign-out blanks the account strings rather than removing them; kayitOl reads
                // only LOGIN.
                sharedPrefSet.putBoolean("LOGIN", false);
                sharedPrefSet.putString("email", "");
                sharedPrefSet.putString("USER_NAME", "");
                sharedPrefSet.putString("USER_RESIM_LINK", "");
                FragmentYeniSeriler.cikisYapilmissaListeyiYenile();
                // The drawer header reads the account as its view is made.
                recreate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Result code 2 with data carries a list position and size for the comments; missing
        // extras default to 0. Code 0 is Activity.RESULT_CANCELED, which a screen closed with back
        // also returns.
        if (responseCode == 2 && intent != null) {
            FragmentYeniSeriler.yorumYenile(intent.getIntExtra("position", 0), intent.getIntExtra("size", 0));
        } else if (responseCode == 0) { // back from a player
            FragmentYeniSeriler.izlenmeIcinListeyiYenile(this);
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * A non-static inner class, so the titles are read through the activity's getString when
         * the adapter is made.
         */
        private final String[] tabs = {getString(R.string.ana_sayfa_tab_yeni),
                getString(R.string.ana_sayfa_tab_diziler), getString(R.string.ana_sayfa_tab_filmler)};

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 3, so only positions 0 to 2 occur; position 2 takes the default branch.
            switch (position) {
                case 0:
                    return new FragmentYeniSeriler();
                case 1:
                    return new FragmentDizilerGiris();
                default:
                    return new FragmentFilmSiteleri();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }
}
