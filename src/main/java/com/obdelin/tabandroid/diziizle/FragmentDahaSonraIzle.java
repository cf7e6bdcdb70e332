/*
 * Loads a per-user list of items from a server with a Volley POST, shows it in a recycler view
 * through SonraIzleAdapter, and routes taps on each row's buttons to follow-up requests or another
 * screen. The list, adapter, email and last tapped position are static, so the static refresh
 * methods called from other code can update the visible list without holding the fragment.
 * itemClicked has to run before izlenmeIcinListeyiYenile so that bolum_tik_position points at the
 * intended row. The lifecycle callbacks keep ISDAHASONRAIZLEACTIVE and the Alternatifler active
 * state in step and cancel pending requests tagged REQUEST_FRAG_DSI.
 */
package com.obdelin.tabandroid.diziizle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.melnykov.fab.FloatingActionButton;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.SonraIzleAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ActivityWorking;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.YeniSerilerItems;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.Alternatifler;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDahaSonraIzle extends Fragment implements ClickListener, ActivityWorking {

    private static String email;
    /**
     * Row index of the most recent tap, read later by izlenmeIcinListeyiYenile; it stays 0 until
     * the first tap.
     */
    private static int bolum_tik_position = 0;
    //kontrol icin
    public static boolean ISDAHASONRAIZLEACTIVE = false;
    /**
     * Always assigned an ArrayList, either here or from getParcelableArrayList, which is what lets
     * onSaveInstanceState cast it to ArrayList.
     */
    private static List<YeniSerilerItems> dahaSonraIzleListesi = new ArrayList<>();
    private AutofitRecyclerView recyclerView;
    private static SonraIzleAdapter mAdapter;
    private Handler handler;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private int socketTimeout = 15000;
    /**
     * Each attempt waits 15000 ms and there are 0 retries, so a slow request fails after a single
     * timeout and is not resent.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private SharedPrefSet sharedPrefSet;
    /**
     * Used by the success listener to read post_date; a value in any other layout throws
     * ParseException and ends parsing.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SmoothProgressBar pd;
    private FloatingActionButton floatingActionButton;
    private StartAppAd startAppAd;

    public static FragmentDahaSonraIzle getInstance() {
        return new FragmentDahaSonraIzle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bolumler, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewYeniSeriler);
        // A new adapter is made for each view, and the static field is replaced with it, so the
        // static refresh methods notify the adapter that is on screen now.
        mAdapter = new SonraIzleAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.favFab);
        floatingActionButton.setVisibility(View.GONE);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartAppSDK.init(getActivity(), "YOUR_DEV_ID", "YOUR_APP_ID", true);
        startAppAd = new StartAppAd(getActivity());
        ProgressBarUtil.smoothProgressBarCallBack(pd);
        handler = new Handler();
        sharedPrefSet = new SharedPrefSet(getActivity());
        email = sharedPrefSet.getString("email", "");
        // On a fresh start the list is fetched from the server; after recreation it is restored
        // from the bundle key DSIL and no request is sent.
        if (savedInstanceState == null) {
            this.dahaSonraIzleAl();
        } else {
            dahaSonraIzleListesi = savedInstanceState.getParcelableArrayList("DSIL");
            mAdapter.setMovieList(dahaSonraIzleListesi);
        }
    }


    public static void izlenmeIcinListeyiYenile(Activity activity) {
        //giris yapilmis mi
        boolean isGiris = new SharedPrefSet(activity).getBoolean("LOGIN", false);
        // An empty list means there is no row to act on, so nothing is posted; without this guard
        // get(bolum_tik_position) would throw.
        if (dahaSonraIzleListesi.size() != 0) {
            // The views post is sent on every call with a non-empty list, while the status change
            // below is sent only for a logged-in user; the row is marked "1" locally before the
            // post and the adapter is then refreshed.
            new HTMLoku(activity, activity).postDataForViews(dahaSonraIzleListesi.get(bolum_tik_position).getId());
            if (isGiris) {
                dahaSonraIzleListesi.get(bolum_tik_position).setIzlenmeDurumu("1");
                new HTMLoku(activity, activity).postDataForIzlenme(dahaSonraIzleListesi.get(bolum_tik_position).getId(), dahaSonraIzleListesi.get(bolum_tik_position).getDiziBolumIsim(), "1", email);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * position must be a valid index into the list; size is stored as text, so a size of 5 becomes
     * the comment count "5".
     */
    public static void yorumYenile(int position, int size) {
        if (dahaSonraIzleListesi != null) {
            dahaSonraIzleListesi.get(position).setCommentCount(String.valueOf(size));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under DSIL so that onViewCreated can restore the same list without refetching it.
        outState.putParcelableArrayList("DSIL", (ArrayList<? extends Parcelable>) dahaSonraIzleListesi);
    }

    @Override
    public void onStart() {
        super.onStart();
        ISDAHASONRAIZLEACTIVE = true;
        active(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        ISDAHASONRAIZLEACTIVE = false;
        if (requestQueue != null) {
            // Cancels only requests carrying this tag, which dahaSonraIzleAl sets, so no callback
            // for the list arrives after the fragment stops.
            requestQueue.cancelAll("REQUEST_FRAG_DSI");
        }
        active(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        pd.progressiveStop();
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onDestroy() {
        pd.progressiveStop();
        ISDAHASONRAIZLEACTIVE = false;
        active(false);
        if (requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_DSI");
        }
        super.onDestroy();
    }

    private void dahaSonraIzleAl() {
        // The endpoint URL is read from shared preferences under key "81", and the body carries
        // code "2" and the stored email.
        String url = sharedPrefSet.getString("81", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "2");
        params.put("email", email);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, createRequestDahaSonraIzleSuccessListener(), createRequestErrorListener());
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_DSI");
        requestQueue.add(jsObjRequest);
    }


    private Response.Listener<JSONObject> createRequestDahaSonraIzleSuccessListener() {
        // One list per listener; since dahaSonraIzleAl builds a new listener for each request,
        // entries do not pile up across reloads.
        final List<YeniSerilerItems> list = new ArrayList<>();
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //liste temizleniyor
                dahaSonraIzleListesi.clear();
                // Entries are collected in the local list and copied into the static list only
                // once all of them parse, so a missing posts array or a bad field leaves the
                // static list empty and a toast is shown.
                try {
                    JSONArray jsonArray = response.getJSONArray("posts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        YeniSerilerItems dahaSonraIzleItems = new YeniSerilerItems();
                        dahaSonraIzleItems.setId(obj.getString("ID"));
                        dahaSonraIzleItems.setDiziBolumIsim(obj.getString("post_title"));
                        dahaSonraIzleItems.setTarih(dateFormat.parse(obj.getString("post_date")));
                        dahaSonraIzleItems.setResimLink(obj.getString("resim_link"));
                        dahaSonraIzleItems.setDiziIsmi(obj.getString("dizi_isim"));
                        dahaSonraIzleItems.setTerm_id(obj.getString("term_id"));
                        dahaSonraIzleItems.setCommentCount(obj.getString("comment_count"));
                        dahaSonraIzleItems.setViews(obj.getString("views"));
                        list.add(dahaSonraIzleItems);
                    }
                    dahaSonraIzleListesi.addAll(list);
                    mAdapter.setMovieList(dahaSonraIzleListesi);
                } catch (JSONException e) {
                    // A JSONException, for example when the posts array is missing, shows the
                    // dsi_bos message, while a date that does not parse shows date_problem.
                    handler.post(new ShowToast(getString(R.string.dsi_bos), getActivity()));
                } catch (ParseException e) {
                    handler.post(new ShowToast(getActivity().getString(R.string.date_problem), getActivity()));
                }
            }
        };
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including the 15000 ms timeout, shows the connection_problem
                // toast through the handler.
                handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
            }
        };
    }

    public void SyncAlternatifleriAl(final String bolumID, String term_id, String isim) {
        HashMap<String, String> params = new HashMap<>();
        String url;
        // Term id "338" sends film_id with code "film" to the URL stored under "64"; every other
        // id sends bolum-id to the URL stored under "55".
        if (TextUtils.equals(term_id, "338")) {
            params.put("film_id", bolumID);
            params.put("code", "film");
            url = sharedPrefSet.getString("64", "");
        } else {
            params.put("bolum-id", bolumID);
            url = sharedPrefSet.getString("55", "");
        }

        // Only the listed pairs set code here; for example, "189" gives "yerli". An id in no pair
        // keeps its earlier value, so "338" still sends "film", while another unlisted id sends no
        // code at all.
        if (TextUtils.equals(term_id, "2") || TextUtils.equals(term_id, "193")) {
            // yabanci dizi
            params.put("code", "yabanci");
        } else if (TextUtils.equals(term_id, "185") || TextUtils.equals(term_id, "189")) {
            //yerli dizi
            params.put("code", "yerli");
        } else if (TextUtils.equals(term_id, "241") || TextUtils.equals(term_id, "240")) {
            // anime
            params.put("code", "anime");
        } else if (TextUtils.equals(term_id, "327") || TextUtils.equals(term_id, "337")) {
            //kore
            params.put("code", "kore");
        }
        Alternatifler alternatifler = Alternatifler.getInstance();
        // The rest of the work is handed to the Alternatifler singleton together with the ad
        // object and the progress bar, so it can use both.
        alternatifler.addParams(startAppAd, getActivity(), bolumID, isim, url, params, pd);
    }

    @Override
    public void itemClicked(View v, int position) {
        // Stored before the size check, so a tap on an empty list still updates the position that
        // izlenmeIcinListeyiYenile will read.
        bolum_tik_position = position;
        int itemId = v.getId();
        if (dahaSonraIzleListesi.size() > 0) {
            //giris yapilmis mi
            sharedPrefSet.getBoolean("LOGIN", false);
            String bolumIsim = dahaSonraIzleListesi.get(position).getDiziBolumIsim();
            String bolumId = dahaSonraIzleListesi.get(position).getId();
            String termId = dahaSonraIzleListesi.get(position).getTerm_id();
            String isim = dahaSonraIzleListesi.get(position).getDiziIsmi();
            // The row's term id is written to preferences under term_id before any branch runs,
            // whichever button was tapped.
            sharedPrefSet.putString("term_id", termId);
            Intent intent;
            switch (itemId) {
                // The izle button and a tap on the row container take the same path, and both pass
                // the row's bolum name rather than its dizi name.
                case R.id.izle:
                    SyncAlternatifleriAl(bolumId, termId, bolumIsim);
                    break;
                case R.id.yorumYap:
                    intent = new Intent(getActivity(), ActivityYorumlar.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bolum-id", bolumId);
                    bundle.putString("email", email);
                    bundle.putString("bolum-ismi", bolumIsim);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    // Request code 2; the row position travels in the bundle together with the id,
                    // email and name.
                    startActivityForResult(intent, 2);
                    break;
                case R.id.imageButtonDahaSonraIzle:
                    // Sends action "3" and type "dizi" with the id and email, then shows the toast
                    // and removes the row from the adapter at once, without waiting for any server
                    // reply.
                    new HTMLoku(getActivity(), getActivity()).dahaSonraIzleIslem(bolumId, email, "3", "dizi", null);
                    Toast.makeText(getActivity(), isim + getString(R.string.sonra_izleden_silindi), Toast.LENGTH_SHORT).show();
                    mAdapter.remove(position);
                    break;
                case R.id.yeniSerilerItemContainer:
                    SyncAlternatifleriAl(bolumId, termId, bolumIsim);
                    break;
            }
        }
    }

    @Override
    public void active(boolean active) {
        // Forwards the flag to Alternatifler; it is set to true in onStart and to false in onStop
        // and onDestroy.
        Alternatifler.setSonraIzleActive(active);
    }
}
