/*
 * Loads the episode list of one season from a JSON endpoint and opens the episode screen with it.
 * A caller builds one instance per request and then calls doInBackground with the season id and
 * e-mail. The Volley response listener parses each entry into a BolumlerItems and calls
 * onPostExecute. That method packs the list, the series position, the code and the optional season
 * item into a Bundle and starts ActivityBolumler for a result. JSON, date and network failures
 * show a toast and open nothing.
 */
package com.obdelin.tabandroid.diziizle.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdelin.tabandroid.diziizle.ActivityBolumler;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.BolumlerItems;
import com.obdelin.tabandroid.diziizle.items.Keys;
import com.obdelin.tabandroid.diziizle.items.SezonlarItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBolumler {

    private int secilendiziPosition;
    private Context context;
    private Activity activity;
    private SharedPrefSet sharedPrefSet;
    private String code;
    private JsonObjectRequest jsObjRequest;
    private SezonlarItems sezonlarItems;
    private SmoothProgressBar pd;
    /**
     * This is set once in the constructor. The listeners stop the progress bar only when it is
     * true.
     */
    private boolean isActive;
    private RequestQueue mRequestQueue;
    private Handler handler;
    int socketTimeout = 15000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private VolleySingleton volleySingleton;
    /**
     * post_date is parsed in the device's default time zone. A value in any other layout throws
     * ParseException.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SyncBolumler(boolean isActive, SmoothProgressBar pd, int secilendiziPosition, Context context, Activity activity, String code, SezonlarItems sezonlarItems) {
        this.secilendiziPosition = secilendiziPosition;
        this.context = context;
        this.activity = activity;
        this.code = code;
        this.pd = pd;
        this.isActive = isActive;
        volleySingleton = VolleySingleton.getInstance();
        mRequestQueue = volleySingleton.getRequestQueue();
        handler = new Handler(Looper.getMainLooper());
        sharedPrefSet = new SharedPrefSet(context);
        this.sezonlarItems = sezonlarItems;
    }

    /**
     * params must hold at least two entries, season id first and e-mail second. Otherwise indexing
     * throws ArrayIndexOutOfBoundsException before any request is made.
     */
    public void doInBackground(String... params) {
        List<BolumlerItems> list = new ArrayList<BolumlerItems>();
        String sezonId = params[0];
        String email = params[1];

        // Example: base B, season 7 and e-mail a+b@c give B?sp=7&email=a%2Bb%40c. The season id is
        // appended without encoding.
        String url = sharedPrefSet.getString("82", "");
        // The e-mail is encoded, so an address with "+", "&" or non-ASCII letters reaches the
        // server as is.
        url = url + "?sp=" + sezonId + "&email=" + Uri.encode(email);

        pd.progressiveStart();
        // With a null body, this constructor makes Volley send a GET.
        jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The bar is stopped before parsing, so it is already stopped if parsing
                        // later fails.
                        if (isActive)
                            pd.progressiveStop();
                        try {
                            JSONArray jsonArray = response.getJSONArray("bolumler");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                BolumlerItems bolumlerItems = new BolumlerItems();
                                bolumlerItems.setId(obj.getString("ID"));
                                bolumlerItems.setIsim(obj.getString("post_title"));
                                bolumlerItems.setIzlenmeSayisi(obj.getString("views"));
                                // An entry with a missing key or a bad date aborts the whole loop,
                                // so no partial list is shown.
                                bolumlerItems.setTarih(dateFormat.parse(obj.getString("post_date")));
                                bolumlerItems.setTotalComments(obj.getString("total_comments"));
                                bolumlerItems.setDsi(obj.getString("dsi"));
                                // Only the exact string "1" selects the item; any other value
                                // leaves it unselected.
                                if (obj.getString("izlenme_durumu").equals("1"))
                                    bolumlerItems.setSelected(true);
                                else bolumlerItems.setSelected(false);
                                list.add(bolumlerItems);
                            }
                            onPostExecute(list);
                        } catch (JSONException e) {
                            handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
                            if (isActive)
                                pd.progressiveStop();
                        } catch (ParseException e) {
                            // When isActive is true, the bar was already stopped at the top of
                            // onResponse, so only the date message is shown here.
                            handler.post(new ShowToast(context.getString(R.string.date_problem), context));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(activity.getString(R.string.connection_problem), activity));
                if (isActive)
                    pd.progressiveStop();
            }
        });
        jsObjRequest.setRetryPolicy(policy);
        // The request is added without a tag, so cancelAll by tag elsewhere does not remove it.
        mRequestQueue.add(jsObjRequest);
    }

    protected void onPostExecute(List<BolumlerItems> result) {
        Intent intent = new Intent(context, ActivityBolumler.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", secilendiziPosition);
        if (sezonlarItems!=null)
            bundle.putParcelable("sezonlar-items", sezonlarItems);
        bundle.putString("code", code);
        // The cast holds because doInBackground passes an ArrayList. The items travel through the
        // Bundle as Parcelables.
        bundle.putParcelableArrayList("bolumler-listesi", (ArrayList<? extends Parcelable>) result);
        intent.putExtras(bundle);
        // The calling activity receives the outcome in onActivityResult under RESPONSE_BOLUMLER.
        activity.startActivityForResult(intent, Keys.ResponseCode.RESPONSE_BOLUMLER);
    }
}
