/*
 * Fetches the alternative video sources for one title and lets the user pick one from a dialog.
 * The shared instance from getInstance stores the caller's activity, ids, ad object and progress
 * bar in addParams. It then posts a tagged POST request, but only while at least one of five
 * static screen flags is set. The success listener turns each key/value pair of the returned
 * objects into a name/link item and opens the dialog, and picking an item starts a Quality run
 * with that name and link. Clearing any flag through its static setter cancels every pending ALTER
 * request and stops the progress bar.
 */
package com.obdelin.tabandroid.diziizle.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.startapp.android.publish.StartAppAd;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.VideoItems;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alternatifler {

    private AlertDialog.Builder builderAlternatives;
    private AlertDialog alternativesAlert;
    private String[] alternativeNameList;
    private String[] alternativeLinkList;
    /**
     * Each time a success listener is built, this is replaced with a fresh ArrayList. The
     * immutable empty list is never added to.
     */
    private List<VideoItems> alternatifList = Collections.emptyList();
    private String videoIsmi;
    private Activity mActivity;
    private String iframeLink;
    private String mIsim;
    private String mId;
    /**
     * These are static so screens can toggle them without holding the instance. A request is sent,
     * and its dialog shown, only while at least one of them is true.
     */
    private static boolean mSonBolumlerIsActive;
    private static boolean mSonraIzleIsActive;
    private static boolean mBolumlerIsActive;
    private static boolean mFilmlerIsActive;
    private static boolean mGetLinkIsActive;
    /**
     * This is static and reassigned on every addParams call, so the setters stop whichever bar was
     * passed in last.
     */
    private static SmoothProgressBar mPd;
    private VolleySingleton volleySingleton;
    /**
     * This is static so the static setters can cancel requests. It is set only once the
     * constructor has run, which is why the setters check for null.
     */
    private static RequestQueue requestQueue;
    private StartAppAd startAppAd;
    private Handler handler = new Handler(Looper.getMainLooper());
    private   int socketTimeout = 15000;
    /**
     * Uses a 15000 ms socket timeout and zero retries, so each request is tried once.
     */
    private   RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    private static Alternatifler sInstance = null;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static Alternatifler getInstance() {

        if (sInstance == null) {
            sInstance = new Alternatifler();
        }
        // Return instance
        return sInstance;
    }


    public Alternatifler() {
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    public void addParams(StartAppAd add, Activity activity, String id, String isim, String url, HashMap<String, String> params, SmoothProgressBar pd) {
        this.mActivity = activity;
        this.mId = id;
        this.mIsim = isim;
        this.mPd = pd;
        this.startAppAd = add;

        // If every flag is false, nothing is sent and the bar is not started.
        if (mSonBolumlerIsActive || mSonraIzleIsActive || mBolumlerIsActive || mFilmlerIsActive | mGetLinkIsActive) {
            pd.progressiveStart();
            // Building the success listener here also resets alternatifList, so items from an
            // earlier call are dropped.
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, createRequestSuccessListener(), createRequestErrorListener());

            jsObjRequest.setRetryPolicy(policy);
            // The static setters cancel requests by this tag.
            jsObjRequest.setTag("ALTER");
            requestQueue.add(jsObjRequest);
        }

    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is posted through the main-looper handler. The bar is stopped so it
                // does not keep running after a timeout or HTTP error.
                handler.post(new ShowToast(mActivity.getString(R.string.connection_problem), mActivity));
                mPd.progressiveStop();
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {

        alternatifList = new ArrayList<VideoItems>();
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Example: {"video-isim":[{"A":"x","B":"y"},{"C":"z"}]} gives three items,
                    // A→x, B→y and C→z. A missing array or an element that is not an object throws
                    // JSONException.
                    JSONArray jsonArray = response.getJSONArray("video-isim");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Iterator<String> iterator = obj.keys();
                        while (iterator.hasNext()) {
                            String vidIsim = iterator.next();
                            String vidLink = obj.getString(vidIsim);
                            VideoItems videoItems = new VideoItems(vidIsim, vidLink);
                            alternatifList.add(videoItems);
                        }
                    }
                    mPd.progressiveStop();
                    alternativesListesiniAc();
                } catch (JSONException e) {
                    // Items parsed before the failure stay in alternatifList, but no dialog opens.
                    handler.post(new ShowToast(mActivity.getString(R.string.alternatif_yok), mActivity));
                    mPd.progressiveStop();
                }
            }
        };
    }

    private void alternativesListesiniAc() {
        // An empty array gives no items, so only the no-alternatives toast is shown.
        if (alternatifList.size() > 0) {

            alternativeNameList = new String[alternatifList.size()];
            alternativeLinkList = new String[alternatifList.size()];
            for (int i = 0; i < alternatifList.size(); i++) {
                alternativeNameList[i] = alternatifList.get(i).getIsim();
                alternativeLinkList[i] = alternatifList.get(i).getLink();
            }

            if (alternativeLinkList.length != 0) {
                builderAlternatives = new AlertDialog.Builder(mActivity);
                builderAlternatives.setTitle(mActivity.getString(R.string.alternatifler))
                        .setItems(alternativeNameList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row. The rows were built from alternatifList
                                // in the same order, so the index selects the matching name and
                                // link.
                                iframeLink = alternatifList.get(which).getLink();
                                videoIsmi = alternatifList.get(which).getIsim();
                                Quality quality = new Quality(startAppAd, mActivity, mIsim, mId, videoIsmi, iframeLink, mPd);
                                // doInBackground is called directly from the click listener, on
                                // the main thread.
                                quality.doInBackground();
                            }
                        })
                        .setNegativeButton(R.string.iptal, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alternativesAlert = builderAlternatives.create();
                // The flags are read again when the response arrives. If the screen was turned off
                // in the meantime, the dialog is built but not shown.
                if (mSonBolumlerIsActive || mSonraIzleIsActive || mBolumlerIsActive || mFilmlerIsActive | mGetLinkIsActive) {
                    alternativesAlert.show();
                }

            }
        } else handler.post(new ShowToast(mActivity.getString(R.string.alternatif_yok), mActivity));
    }

    /**
     * All five setters follow this pattern. Turning a flag off cancels every ALTER request, not
     * only this screen's, and stops the last bar; turning it on just sets the flag.
     */
    public static void setSonBolumlerActive(boolean isActive) {
        if (!isActive && requestQueue != null)
            requestQueue.cancelAll("ALTER");
        if (mPd != null && !isActive)
            mPd.progressiveStop();
        mSonBolumlerIsActive = isActive;
    }

    public static void setSonraIzleActive(boolean isActive) {
        if (!isActive && requestQueue != null)
            requestQueue.cancelAll("ALTER");
        if (mPd != null && !isActive)
            mPd.progressiveStop();
        mSonraIzleIsActive = isActive;
    }

    public static void setBolumlerActive(boolean isActive) {
        if (!isActive && requestQueue != null)
            requestQueue.cancelAll("ALTER");
        if (mPd != null && !isActive)
            mPd.progressiveStop();
        mBolumlerIsActive = isActive;
    }

    public static void setFilmlerActive(boolean isActive) {
        if (!isActive && requestQueue != null)
            requestQueue.cancelAll("ALTER");
        if (mPd != null && !isActive)
            mPd.progressiveStop();
        mFilmlerIsActive = isActive;
    }

    public static void setGetLinkActive(boolean isActive) {
        if (!isActive && requestQueue != null)
            requestQueue.cancelAll("ALTER");
        if (mPd != null && !isActive)
            mPd.progressiveStop();
        mGetLinkIsActive = isActive;
    }
}
