/*
 * Shows the biography and image of one person, whose id and name come from the launching Intent.
 * SyncOyuncu posts the id as parameter "p" to the URL stored under preference key "60". The
 * success listener stores the "biography" and "profile_path" fields and places them in two
 * fragments through addResim and addBiyo. Both strings are saved in the instance state, so a
 * recreation reuses them instead of refetching. Requests are tagged REQOYUNCUFRAG: onStop and
 * onDestroy cancel them, and onRestart sends the request again while biyo is still null.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOyuncu extends BaseFragmentActivity {
    private Toolbar toolbar;
    /**
     * Bound to the main looper, so the toast posted from the error listener runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SharedPrefSet sharedPrefSet;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private int socketTimeout = 15000;
    /**
     * 15000 ms timeout with zero retries, so each request is attempted once before the error
     * listener runs.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private FragmentManager fragmentManager;
    private Fragment oyuncuBilgi;
    private Fragment oyuncuResim;
    private String biyo = null;
    private String resimlink = null;
    private String oyuncuName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oyuncu);

        // Sends one screen-view hit per onCreate, named after this activity's local class name.
        Tracker t = ((DizitabAPP) getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());

        sharedPrefSet = new SharedPrefSet(this);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        String oyuncuId = intent.getStringExtra("id");
        // Used both as the title and as the name argument given to FragmentOyuncuResim.
        oyuncuName = intent.getStringExtra("name");
        this.setTitle(oyuncuName);

        fragmentManager = getSupportFragmentManager();
        // A fresh start hits the network, and so does a recreation before a response arrived
        // (onStop cancelled that request). Otherwise the saved strings are reused.
        if(savedInstanceState == null || savedInstanceState.getString("biyo") == null) {
            SyncOyuncu(oyuncuId);
        }else{
            biyo = savedInstanceState.getString("biyo");
            resimlink = savedInstanceState.getString("resim_link");
            addBiyo(biyo);
            addResim(resimlink);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both strings are null when no response has arrived yet, and a null biyo makes the next
        // onCreate fetch again.
        outState.putString("biyo", biyo);
        outState.putString("resim_link", resimlink);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }

    @Override
    public void onStop(){
        super.onStop();
        if(requestQueue != null){
            // Cancels every queued request carrying the tag that SyncOyuncu sets, so a response
            // cannot arrive while the activity is stopped.
            requestQueue.cancelAll("REQOYUNCUFRAG");
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // The request cancelled in onStop before its response came is sent again.
        if(biyo == null){
            SyncOyuncu(getIntent().getStringExtra("id"));
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(requestQueue != null){
            requestQueue.cancelAll("REQOYUNCUFRAG");
        }
    }

    private void SyncOyuncu(String id) {
        String url = sharedPrefSet.getString("60", "");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("p", id);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                createRequestSuccessListener(), createRequestErrorListener());
        jsObjRequest.setRetryPolicy(policy);
        // This tag is what onStop and onDestroy cancel by; a request added without it would
        // outlive the screen.
        jsObjRequest.setTag("REQOYUNCUFRAG");
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No retry is made here; biyo stays null, so a later onRestart issues the request
                // again.
                handler.post(new ShowToast(getString(R.string.connection_problem), ActivityOyuncu.this));
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Iterator<String> keys= response.keys();
                    // An empty object has no first key; getString below then reports it.
                    if(keys.hasNext())
                        keys.next();
                    // getString throws JSONException for a missing key, which the empty catch
                    // swallows. If biography is absent nothing is shown and biyo stays null. If
                    // only profile_path is absent, biyo is set but neither fragment is added.
                    biyo = response.getString("biography");
                    resimlink = response.getString("profile_path");
                    addResim(resimlink);
                    addBiyo(biyo);

                } catch (JSONException ignored) {

                }
            }
        };
    }

    /**
     * Uses replace with a fixed tag, so a repeated fetch or a restore swaps the image fragment
     * instead of stacking another one.
     */
    private void addResim(String resimLink){
        oyuncuResim = new FragmentOyuncuResim();
        Bundle args = new Bundle();
        args.putString("resim_link", resimLink);
        args.putString("name", oyuncuName);
        oyuncuResim.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.contentFrameResim, oyuncuResim, "OR").commit();

    }

    /**
     * The parameter shadows the field; callers pass the field value, and the fragment receives it
     * through its "biyo" argument.
     */
    private void addBiyo(String biyo){
        oyuncuBilgi = new FragmentOyuncuBilgi();
        Bundle args = new Bundle();
        args.putString("biyo", biyo);
        oyuncuBilgi.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.contentFrameBiyo, oyuncuBilgi, "OB").commit();
    }
}
