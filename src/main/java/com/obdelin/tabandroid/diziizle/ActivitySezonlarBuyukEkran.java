/*
 * Hosts three season fragments, A, B and C, in separate frames of one layout, each given the same
 * series item, season list, position and email from the launching intent. When a child screen
 * opened with request code 1 returns result code 1, its watch count is passed on through a static
 * setter on FragmentBSezonlar. The favourite state set through the static setClickFav goes back to
 * the caller with result code 3 when the user leaves by back or up.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.communicators.CommunicatorSezonlar;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarBilgiItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.List;

public class ActivitySezonlarBuyukEkran extends BaseFragmentActivity implements CommunicatorSezonlar {

    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private SharedPrefSet sharedPrefSet;
    /**
     * Static fields, so values set through setClickFav are shared by every instance; a new
     * instance empties fav and isSezonlar in onCreate.
     */
    private static String fav;
    private static String email;
    private static boolean isSezonlar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sezonlar);
        // A new screen hands back only its own star change, not one an earlier screen left here.
        if (savedInstanceState == null) {
            fav = null;
            isSezonlar = false;
        }

        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);

        Tracker t = ((DizitabAPP) getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 if "position" is absent; email is kept in a static field, so it
        // outlives this instance.
        int position = bundle.getInt("position");
        email = bundle.getString("email");
        DizilerItems tumSerilerItems = bundle.getParcelable("tum_seriler_items");
        List<SezonlarBilgiItems> sezonlarBilgiList = bundle.getParcelableArrayList("sezonlar_bilgi_list");

        fragmentManager = getSupportFragmentManager();

        sharedPrefSet = new SharedPrefSet(this);

        // Each fragment gets its own Bundle holding the same four values; because replace runs on
        // every onCreate, a recreated activity also gets new fragment instances in all three
        // frames.
        Fragment fragmentA = new FragmentASezonlar();
        Bundle argsA = new Bundle();
        argsA.putParcelable("tum_seriler_items", tumSerilerItems);
        argsA.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<SezonlarBilgiItems>) sezonlarBilgiList);
        argsA.putInt("position", position);
        argsA.putString("email", email);
        fragmentA.setArguments(argsA);
        fragmentManager.beginTransaction().replace(R.id.contentFrameSezonlarFragmentA, fragmentA, "SFA")
                .commit();

        Fragment fragmentB = new FragmentBSezonlar();
        Bundle argsB = new Bundle();
        argsB.putParcelable("tum_seriler_items", tumSerilerItems);
        argsB.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<SezonlarBilgiItems>) sezonlarBilgiList);
        argsB.putInt("position", position);
        argsB.putString("email", email);
        fragmentB.setArguments(argsB);
        fragmentManager.beginTransaction().replace(R.id.contentFrameSezonlarFragmentB, fragmentB, "SFB")
                .commit();

        Fragment fragmentC = new FragmentCSezonlar();
        Bundle argsC = new Bundle();
        argsC.putParcelable("tum_seriler_items", tumSerilerItems);
        argsC.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<SezonlarBilgiItems>) sezonlarBilgiList);
        argsC.putInt("position", position);
        argsC.putString("email", email);
        fragmentC.setArguments(argsC);
        fragmentManager.beginTransaction().replace(R.id.contentFrameSezonlarFragmentC, fragmentC, "SFC")
                .commit();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Only request code 1 with result code 1 carries a watch count; if the extra is missing,
        // the count is 0.
        if(requestCode == 1 && resultCode == 1){
            interfaceIzlenmeDurumu(data.getIntExtra("izlenme-durum-sayisi", 0));
        }

        // super still runs, so results for requests the fragments started themselves are delivered
        // to them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                // Up returns result code 3 with only "fav", while back also adds "IS_SEZONLAR".
                Intent intent = new Intent();
                intent.putExtra("fav", fav);
                setResult(3, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void interfaceIzlenmeDurumu(int izlenmeDurumu) {
        // The count is passed to a static method of FragmentBSezonlar, not to the fragment
        // instance placed in the frame.
        FragmentBSezonlar.setIzlenmeDurumSayisi(izlenmeDurumu);
    }


    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, so the caller
        // receives "fav" and "IS_SEZONLAR".
        Intent intent = new Intent();
        intent.putExtra("fav", fav);
        intent.putExtra("IS_SEZONLAR", isSezonlar);
        setResult(3, intent);
        super.onBackPressed();
    }

    /**
     * Being static, this can be called without a reference to the activity; the values it stores
     * are what back and up return to the caller.
     */
    public static void setClickFav(String fav, boolean isSezonlar) {
        ActivitySezonlarBuyukEkran.fav = fav;
        ActivitySezonlarBuyukEkran.isSezonlar = isSezonlar;
    }

}
