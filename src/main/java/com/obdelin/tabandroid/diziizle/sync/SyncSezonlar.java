/*
 * Loads the detail record of one series from a JSON endpoint and opens the seasons screen with it.
 * A caller builds an instance for the chosen series and then calls doInBackground with the user's
 * e-mail. The response listener copies the fields of each sezon-bilgi entry into a
 * SezonlarBilgiItems and calls onPostExecute. That method picks the large- or small-screen seasons
 * activity by screen size. It starts that activity for a result with the position, e-mail, series
 * item and parsed list. Network or JSON errors show a toast and stop the progress bar instead.
 */
package com.obdelin.tabandroid.diziizle.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdelin.tabandroid.diziizle.ActivitySezonlarBuyukEkran;
import com.obdelin.tabandroid.diziizle.ActivitySezonlarKucukEkran;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.Keys;
import com.obdelin.tabandroid.diziizle.items.SezonlarBilgiItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSezonlar {
    private int secilendiziPosition;
    private Context context;
    private Activity activity;
    /**
     * doInBackground sets this and onPostExecute reads it later, so it holds the e-mail from the
     * latest call.
     */
    private String email;
    private DizilerItems tumSerilerItems;
    private SmoothProgressBar pd;
    private boolean isActive;
    JsonObjectRequest jsObjRequest;
    Handler handler;
    private SharedPrefSet sharedPrefSet;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * This is recreated on each doInBackground call. The response fills it, and it is then passed
     * on whole.
     */
    List<SezonlarBilgiItems> sezonlarBilgiList;
    int socketTimeout = 15000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);


    public SyncSezonlar(boolean isActive, SmoothProgressBar pd, int secilendiziPosition,
                        Context context, Activity activity, DizilerItems tumSerilerItems) {
        this.secilendiziPosition = secilendiziPosition;
        this.context = context;
        this.activity = activity;
        this.pd = pd;
        this.isActive = isActive;
        this.tumSerilerItems = tumSerilerItems;
        // The handler is bound to the looper of the constructing thread, so the object must be
        // built on a thread that has one, such as the main thread.
        handler = new Handler();
        sharedPrefSet = new SharedPrefSet(context);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

    }

    /**
     * params[0] must be the e-mail. A call with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public void doInBackground(String... params) {
        sezonlarBilgiList = new ArrayList<SezonlarBilgiItems>();
        String link = sharedPrefSet.getString("77", "");
        // tumSerilerItems must be non-null, or getId throws before the request is built.
        String diziHostID = tumSerilerItems.getId();
        email = params[0];

        // Example: with id "42" and email "e" the URL becomes link + "?p=42&email=e". The e-mail is
        // encoded, so an address with "+", "&" or non-ASCII letters reaches the server as is.
        final String url = link + "?p=" + diziHostID + "&email=" + Uri.encode(email);
        pd.progressiveStart();

        // A null body makes this a GET request.
        jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Every key read below must exist in each entry. getString turns numbers into
                    // strings, but a missing key throws JSONException, which drops the whole list.
                    JSONArray jsonArray = jsonObject.getJSONArray("sezon-bilgi");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        SezonlarBilgiItems sezonlarBilgiItems = new SezonlarBilgiItems();
                        sezonlarBilgiItems.setDurum(obj.getString("durum"));
                        sezonlarBilgiItems.setUlke(obj.getString("ulke"));
                        sezonlarBilgiItems.setKanal(obj.getString("kanal"));
                        sezonlarBilgiItems.setBolumSure(obj.getString("bolum_sure"));
                        sezonlarBilgiItems.setFirstAirDate(obj.getString("first_air_date"));
                        sezonlarBilgiItems.setLastAirDate(obj.getString("last_air_date"));
                        sezonlarBilgiItems.setNumberOfEpisodes(obj.getString("number_of_episodes"));
                        sezonlarBilgiItems.setNumberOfSeasons(obj.getString("number_of_seasons"));
                        sezonlarBilgiItems.setHomepage(obj.getString("homepage"));
                        sezonlarBilgiItems.setImdbId(obj.getString("imdb_id"));
                        sezonlarBilgiItems.setTmdbId(obj.getString("tmdb_id"));
                        sezonlarBilgiItems.setOzet(obj.getString("post_content"));
                        sezonlarBilgiItems.setSezonlar(obj.getString("sezonlar"));
                        sezonlarBilgiItems.setOyuncular(obj.getString("oyuncular"));
                        sezonlarBilgiItems.setSezonlarTmdb(obj.getString("seasons_tmdb"));
                        sezonlarBilgiItems.setImdb(obj.getString("imdb"));
                        sezonlarBilgiItems.setTur(obj.getString("tur"));
                        sezonlarBilgiList.add(sezonlarBilgiItems);
                    }

                    // Only a fully parsed list opens the next screen. An empty sezon-bilgi array
                    // still opens it, with no entries.
                    onPostExecute(sezonlarBilgiList);

                } catch (JSONException e) {
                    handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
                    pd.progressiveStop();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
                // Unlike SyncBolumler, this stops the bar whatever isActive holds.
                pd.progressiveStop();
            }
        });
        jsObjRequest.setRetryPolicy(policy);
        // The tag lets other code drop this request with cancelAll("REQSEZONLARFC").
        jsObjRequest.setTag("REQSEZONLARFC");
        requestQueue.add(jsObjRequest);

    }

    protected void onPostExecute(List<SezonlarBilgiItems> result) {
        Intent intent;
        // The size bits of screenLayout are SMALL 1, NORMAL 2, LARGE 3 and XLARGE 4. A value of 3
        // or 4 picks the large-screen activity, and 1 or 2 picks the small one.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            intent = new Intent(context, ActivitySezonlarBuyukEkran.class);
        } else {
            // on a small screen device ...
            intent = new Intent(context, ActivitySezonlarKucukEkran.class);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("position", secilendiziPosition);
        bundle.putString("email", email);
        bundle.putParcelable("tum_seriler_items", tumSerilerItems);
        // The cast holds because doInBackground creates the list as an ArrayList.
        bundle.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<? extends Parcelable>) result);
        intent.putExtras(bundle);
        // The calling activity receives the outcome in onActivityResult under RESPONSE_SEZONLAR.
        activity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_SEZONLAR);
    }
}
