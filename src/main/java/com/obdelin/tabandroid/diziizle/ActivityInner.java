/*
 * Shows one list screen chosen from stored preferences and routes search text to the adapter that
 * backs that list. onCreate reads term_id and GELEN_ISIM from SharedPrefSet and, on first creation
 * only, puts one fragment into contentFrameInner, tagged with gelenIsim. Selecting the search menu
 * item reloads gelenIsim, catId and isFilmlerTur from preferences and attaches textChangeListener
 * to the SearchView that onCreateOptionsMenu captured. The listener then calls filter on a
 * statically held adapter, chosen from gelenIsim and termId. Back presses copy the BACK_STACK
 * preference into GELEN_ISIM and the title, and result code 3 forwards a favourite to
 * FragmentYabanciDiziler.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.AnimelerAdapter;
import com.obdelin.tabandroid.diziizle.adapters.FilmlerAdapter;
import com.obdelin.tabandroid.diziizle.adapters.FilmlerTurAdapter;
import com.obdelin.tabandroid.diziizle.adapters.ImdbAdapter;
import com.obdelin.tabandroid.diziizle.adapters.KoreAdapter;
import com.obdelin.tabandroid.diziizle.adapters.TurlerAdapter;
import com.obdelin.tabandroid.diziizle.adapters.YabanciDizilerAdapter;
import com.obdelin.tabandroid.diziizle.adapters.YerliAdapter;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

public class ActivityInner extends BaseFragmentActivity {

    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private Drawable drawableRefresh;
    private Drawable drawableSearch;
    private boolean isFilmlerTur = false;
    private SharedPrefSet sharedPrefSet;
    /**
     * Set only in onCreateOptionsMenu, so the menu has to be built before the search item is
     * selected, which dereferences it.
     */
    SearchView searchView;
    /**
     * gelenIsim and catId are static, so every ActivityInner instance shares them; the search tap
     * re-reads them. termId is this screen's own, read in onCreate, so the search listener filters
     * this screen's list even after another ActivityInner has opened with another term_id.
     */
    private static String gelenIsim;
    private static String catId;
    private String termId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner);
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        fragmentManager = getSupportFragmentManager();
        sharedPrefSet = new SharedPrefSet(this);
        // Read once per instance, with an empty default; an empty value matches no branch below,
        // so no fragment is added and no adapter is filtered.
        termId = sharedPrefSet.getString("term_id", "");
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");

        drawableSearch = MrVector.inflate(getResources(), R.drawable.icon_search);
        drawableRefresh = MrVector.inflate(getResources(), R.drawable.icon_refresh);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final FragmentNavigationDrawerSade drawerFragment = (FragmentNavigationDrawerSade) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer_sade);
        drawerFragment.setUp(R.id.fragment_navigation_drawer_sade, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // On recreation the FragmentManager restores the fragment placed earlier, so the choice
        // runs only on first creation.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            if(TextUtils.equals(termId, "338")){
                // This branch takes term_id and GELEN_ISIM from the launching Intent rather than
                // from preferences, and hands them to FragmentFilmler as arguments.
                String filmSiteId = getIntent().getStringExtra("term_id");
                String filmSiteIsim = getIntent().getStringExtra("GELEN_ISIM");
                FragmentFilmler fragmentInner = new FragmentFilmler();
                args.putString("term_id", filmSiteId);
                args.putString("GELEN_ISIM", filmSiteIsim);
                fragmentInner.setArguments(args);
                // The tag is the GELEN_ISIM preference value, not the Intent extra passed as an
                // argument above.
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();

            }else if (TextUtils.equals(termId, "1") && !TextUtils.equals(gelenIsim, getString(R.string.imdb))) {
                FragmentYabanciDiziler fragmentInner = new FragmentYabanciDiziler();
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();
            } else if(TextUtils.equals(termId, "184")) {
                FragmentYerliDiziler fragmentInner = new FragmentYerliDiziler();
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();
            }else if(TextUtils.equals(termId, "239")) {
                FragmentAnimeDiziler fragmentInner = new FragmentAnimeDiziler();
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();
            }else if(TextUtils.equals(termId, "183")) {
                FragmentKoreDizileri fragmentInner = new FragmentKoreDizileri();
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();
            }else if(TextUtils.equals(termId, "183")) {
                FragmentKoreDizileri fragmentInner = new FragmentKoreDizileri();
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();
            }else if (TextUtils.equals(termId, "1")
                    && TextUtils.equals(gelenIsim, getString(R.string.imdb))) {
                FragmentImdb fragmentInner = new FragmentImdb();
                fragmentManager.beginTransaction().replace(R.id.contentFrameInner, fragmentInner, gelenIsim).commit();
            }

        }


    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3 with data is handled; IS_SEZONLAR defaults to false when the extra is
        // absent, and the favourite goes to a static setter rather than to a fragment instance.
        if (resultCode == 3 && data != null) {
            String fav = data.getStringExtra("fav");
            boolean isSezonlar = data.getBooleanExtra("IS_SEZONLAR", false);
            FragmentYabanciDiziler.setFav(fav, isSezonlar);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fragmentManager.popBackStack();
        // BACK_STACK is written back into GELEN_ISIM, so the next search tap reads this name; with
        // no stored value the title becomes empty.
        String backStack = sharedPrefSet.getString("BACK_STACK", "");
        sharedPrefSet.putString("GELEN_ISIM", backStack);
        setTitle(backStack);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_diziler, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(drawableSearch);
        // Kept so that onOptionsItemSelected can attach the listener later; until then typing in
        // this view filters nothing.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        MenuItem refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setIcon(drawableRefresh);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case R.id.action_search:
                gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
                catId = sharedPrefSet.getString("cat_id", "");
                isFilmlerTur = sharedPrefSet.getBoolean("FILMLER_TUR", false);
                // The listener is attached on each selection of the search item, after the static
                // names have been refreshed, so it matches against the latest stored values.
                searchView.setOnQueryTextListener(textChangeListener);
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }

    SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Names are tested before termId, so an imdb, tur or filmler_tur name wins over any
            // term; for example termId "184" with gelenIsim equal to R.string.tur filters
            // TurlerAdapter, not YerliAdapter.
            if (TextUtils.equals(gelenIsim, getString(R.string.imdb))) {
                ImdbAdapter.getAdapter().filter(newText);
            } else if (TextUtils.equals(gelenIsim, getString(R.string.tur))) {
                TurlerAdapter.getAdapter().filter(newText);
            } else if (TextUtils.equals(gelenIsim, getString(R.string.filmler_tur))) {
                FilmlerTurAdapter.getAdapter().filter(newText);
            } else if (TextUtils.equals(termId, "338")) {
                FilmlerAdapter.getAdapter().filter(newText);
            } else if (TextUtils.equals(termId, "1")) {
                YabanciDizilerAdapter.getAdapter().filter(newText);
            } else if(TextUtils.equals(termId, "184")) {
                YerliAdapter.getAdapter().filter(newText);
            }else if(TextUtils.equals(termId, "239")) {
                AnimelerAdapter.getAdapter().filter(newText);
            }else if(TextUtils.equals(termId, "183")) {
                KoreAdapter.getAdapter().filter(newText);
            }


            // Returns true even when no branch matched, so the text is consumed whether or not a
            // list was filtered.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Here termId is tested first, in another order than onQueryTextChange. For example
            // termId "338" with the filmler_tur name filters FilmlerAdapter on submit, while
            // typing filters FilmlerTurAdapter.
            if(TextUtils.equals(termId, "338")){
                FilmlerAdapter.getAdapter().filter(query);
            } else if (TextUtils.equals(termId, "1") &&
                    !TextUtils.equals(gelenIsim, getString(R.string.imdb)) &&
                    !TextUtils.equals(gelenIsim, getString(R.string.tur))) {
                YabanciDizilerAdapter.getAdapter().filter(query);
            } else if(TextUtils.equals(termId, "184")){
                YerliAdapter.getAdapter().filter(query);
            } else if(TextUtils.equals(termId, "239")){
                AnimelerAdapter.getAdapter().filter(query);
            }else if(TextUtils.equals(termId, "183")){
                KoreAdapter.getAdapter().filter(query);
            }else if (TextUtils.equals(termId, "1") &&
                    TextUtils.equals(gelenIsim, getString(R.string.imdb))) {
                ImdbAdapter.getAdapter().filter(query);
            }else if (TextUtils.equals(gelenIsim, getString(R.string.tur))) {
                TurlerAdapter.getAdapter().filter(query);
            }
            // Returning true tells SearchView that the listener handled the submit, so its default
            // submit action is not run.
            return true;
        }
    };


}
