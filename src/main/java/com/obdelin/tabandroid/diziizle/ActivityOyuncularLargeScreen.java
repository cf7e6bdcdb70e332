/*
 * Shows a cast list parsed from a JSON string in the launching intent and, when a row is tapped,
 * fetches that person's details and shows them in two panes on this same screen. SyncOyuncular
 * parses the string on a background thread, and onPostExecute fills both oyuncularList and the
 * adapter. itemClicked stores the tapped name in oyuncuName and calls SyncOyuncu, which POSTs the
 * person's id. The success listener reads "biography" and "profile_path" and calls addResim and
 * then addBiyo, which swap new fragments into their frames; addResim reads oyuncuName, so it shows
 * the name from the latest tap. Every request is tagged "REQOYUNCUFRAG", so onStop and onDestroy
 * can cancel any still pending.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdelin.tabandroid.diziizle.adapters.OyuncularListesiAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.OyuncularItems;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOyuncularLargeScreen extends BaseFragmentActivity implements ClickListener {

    private OyuncularListesiAdapter mAdapter;
    private RecyclerView recyclerView;
    private List<OyuncularItems> oyuncularList = new ArrayList<>();
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    /**
     * Bound to the main looper so code on the AsyncTask's worker thread can post toasts to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String oyuncularJsonList;
    private Fragment oyuncuResim, oyuncuBilgi;
    private SharedPrefSet sharedPrefSet;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * Text shown until the first tap; itemClicked overwrites it before each request, and addResim
     * reads it when the response arrives.
     */
    private String oyuncuName = "---";
    private String biyo = null, resimlink = null;
    private int socketTimeout = 15000;
    /**
     * A 15000 ms timeout with zero retries, so a slow or failed request reaches the error listener
     * after a single attempt.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oyuncular_large_screen);

        Tracker t = ((DizitabAPP)getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();

        sharedPrefSet = new SharedPrefSet(this);

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

        // The intent must carry extras, or getExtras() returns null and this call throws; the list
        // string itself may be absent, and then nothing is loaded.
        oyuncularJsonList = getIntent().getExtras().getString("oyuncular_json_list");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewOyuncularLargeScreen);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OyuncularListesiAdapter(this);
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Only a first creation parses the JSON; after recreation the list saved in
        // onSaveInstanceState comes back from the bundle, so the parse is not repeated.
        if (savedInstanceState == null){
            if(oyuncularJsonList != null){
                new SyncOyuncular(this).execute(oyuncularJsonList);
            }
        }else{
            oyuncularList = savedInstanceState.getParcelableArrayList("oyuncular_list");
            mAdapter.setMovieList(oyuncularList);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The cast holds because oyuncularList is always an ArrayList, either the field's initial
        // value or the one getParcelableArrayList returned.
        outState.putParcelableArrayList("oyuncular_list", (ArrayList<OyuncularItems>) oyuncularList);
    }

    public class SyncOyuncular extends AsyncTask<String, List<OyuncularItems>, List<OyuncularItems>> {
        private Context context;

        public SyncOyuncular(Context context) {
            this.context = context;
        }

        /**
         * Each array element needs string fields character, id, name and profile_path; getString
         * throws on a missing one, which ends the loop early. For example, if the second of three
         * elements has no "id", only the first item is returned and a toast is shown.
         */
        protected List<OyuncularItems> doInBackground(String... params) {
            String json = params[0];

            List<OyuncularItems> list = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(json);

                if (jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String character = jsonObject.getString("character");
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String profile_path = jsonObject.getString("profile_path");

                        OyuncularItems oyuncularItems = new OyuncularItems();

                        oyuncularItems.setCharacter(character);
                        oyuncularItems.setId(id);
                        oyuncularItems.setName(name);
                        oyuncularItems.setResimLink(profile_path);

                        list.add(oyuncularItems);
                    }
                }

            } catch (JSONException e) {
                // This runs on the worker thread, so the toast is posted through the main-thread
                // handler rather than shown directly.
                handler.post(new ShowToast(getResources().getString(R.string.connection_problem), context));
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<OyuncularItems> items) {
            // itemClicked looks up taps by position in oyuncularList, so it must hold the same
            // items, in the same order, as the adapter receives here.
            oyuncularList.addAll(items);
            mAdapter.setMovieList(items);
            super.onPostExecute(items);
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter; it maps to the right person only because
        // oyuncularList matches the adapter's items.
        String oyuncuId = oyuncularList.get(position).getId();
        oyuncuName = oyuncularList.get(position).getName();

        SyncOyuncu(oyuncuId);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Dropping tagged requests that are still queued or in flight keeps their listeners from
        // swapping fragments after the screen has stopped.
        if (requestQueue != null)
            requestQueue.cancelAll("REQOYUNCUFRAG");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.cancelAll("REQOYUNCUFRAG");
    }

    private void SyncOyuncu(String id){
        // The endpoint comes from a stored setting; if nothing is stored under that key, the URL
        // is an empty string.
        String url = sharedPrefSet.getString("60", "");
        HashMap<String, String> params = new HashMap<>();
        // The person's id is sent as the single POST parameter "p".
        params.put("p", id);
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                createRequestSuccessListener(),
                createRequestErrorListener());
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQOYUNCUFRAG");
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(getString(R.string.connection_problem), ActivityOyuncularLargeScreen.this));
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Iterator<?> key = response.keys();

                    key.next();
                    biyo = response.getString("biography");
                    resimlink = response.getString("profile_path");
                    // The picture pane is filled before the biography pane, and both use the
                    // values just read from this response.
                    addResim(resimlink);
                    addBiyo(biyo);

                }catch (JSONException e){

                }
            }
        };
    }

    private void addResim(String resimLink){
        oyuncuResim = new FragmentOyuncuResim();
        Bundle args = new Bundle();
        args.putString("resim_link", resimLink);
        args.putString("name", oyuncuName);

        oyuncuResim.setArguments(args);

        // replace with the tag "OR" removes the picture fragment from any earlier tap, so only one
        // person's picture is shown at a time.
        fragmentManager.beginTransaction().replace(R.id.contentFrameResim, oyuncuResim, "OR")
                .commit();
    }
    private void addBiyo(String biyo){
        oyuncuBilgi = new FragmentOyuncuBilgi();
        Bundle args = new Bundle();
        args.putString("biyo", biyo);
        oyuncuBilgi.setArguments(args);
        // The biography pane is likewise replaced under the tag "OB" on every successful response.
        fragmentManager.beginTransaction().replace(R.id.contentFrameBiyo, oyuncuBilgi, "OB")
                .commit();
    }
}
