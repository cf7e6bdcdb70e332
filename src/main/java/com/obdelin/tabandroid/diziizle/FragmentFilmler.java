/*
 * Shows a grid of films for one category, fetched as JSON. A tap fetches that film's details and
 * shows them in a dialog with watch, cancel and watch-later buttons. The category id and title
 * come from the fragment arguments, and the endpoint URLs are read from shared preferences.
 * Requests go through a shared Volley queue and retry policy. A tap first stores the chosen film's
 * id, name and image link in fields. The detail response then fills filmBilgiList and builds the
 * dialog, whose buttons read those same fields; the parsed list survives recreation through the
 * saved instance state.
 */
package com.obdelin.tabandroid.diziizle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.FilmlerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ActivityWorking;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.FilmBilgiItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.Alternatifler;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's item click listener. It also reports its started or stopped state to
 * Alternatifler through active.
 */
@SuppressLint("DefaultLocale")
public class FragmentFilmler extends Fragment implements ClickListener, ActivityWorking {

    private static String email;
    /**
     * itemClicked sets filmId, isim and resimLink from the tapped row, and the detail request and
     * the dialog buttons read them later, so a newer tap overwrites them before an older detail
     * response arrives. ozet, tarih, tur and imdb are copied from the first detail entry each time
     * the dialog is built.
     */
    String filmId, isim, ozet, tarih, tur, imdb, resimLink;
    private static boolean ISFILMACTIVE;

    private String catId, filmSiteId, catName;
    /**
     * The parsed rows the adapter shows, saved under the FL key; itemClicked indexes into it by
     * position.
     */
    private List<DizilerItems> filmList = new ArrayList<DizilerItems>();
    /**
     * Entries from the latest detail response; only the first one reaches the dialog.
     */
    private List<FilmBilgiItems> filmBilgiList = new ArrayList<FilmBilgiItems>();
    private FilmlerAdapter mAdapter;
    private RequestQueue requestQueue;
    private RetryPolicy policy;
    /**
     * Holds whichever request was sent last, list or detail, so onStart's check looks at the most
     * recent one.
     */
    private JsonObjectRequest jsObjRequest;
    private AutofitRecyclerView recyclerView;
    /**
     * The latest detail dialog, kept so onPause, onStop and onDestroy can close it; each new
     * dialog replaces the reference.
     */
    private AlertDialog aciklamaAlertDialog;
    private SmoothProgressBar pd;
    private SharedPrefSet sharedPrefSet;
    private VolleySingleton volleySingleton;
    private String gelenIsim;
    private ImageLoader imageLoader;
    private StartAppAd startAppAd;
    int SDK_INT = Build.VERSION.SDK_INT;
    /**
     * Bound to the main looper, so the posted toasts run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Volley objects and preferences are set up here, before onViewCreated and the first
        // request use them.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        policy = volleySingleton.getPolicy();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inner, container, false);

        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewDiziler);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        // The ad object is created here, and onPause, onResume and the watch button all use it.
        startAppAd = new StartAppAd(getActivity());
        ProgressBarUtil.smoothProgressBarCallBack(pd);

        // Without arguments, filmSiteId and gelenIsim stay null. The title is then set to null and
        // the list request carries the text null as the category id.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            filmSiteId = bundle.getString("term_id");
            gelenIsim = bundle.getString("GELEN_ISIM");
        }
        getActivity().setTitle(gelenIsim);
        // Get tracker.
        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(gelenIsim);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        email = sharedPrefSet.getString("email", "");

        // The adapter calls back into itemClicked on taps because this fragment is registered as
        // its listener.
        mAdapter = new FilmlerAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Fetch on a first start. After recreation the list comes back from the "FL" key written
        // in onSaveInstanceState, and is fetched again only if it was saved empty.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("FL").isEmpty()) {
            SyncGetAllFilmsData(filmSiteId);
        } else {
            filmList = savedInstanceState.getParcelableArrayList("FL");
            mAdapter.setMovieList(filmList);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because filmList is only ever assigned an ArrayList, either by its
        // initializer or from the bundle.
        outState.putParcelableArrayList("FL", (ArrayList<? extends Parcelable>) filmList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        active(true);
        ISFILMACTIVE = true;
        // A list request that onStop cancelled before its answer is sent again.
        if (jsObjRequest != null && jsObjRequest.isCanceled() && filmList.isEmpty()) {
            SyncGetAllFilmsData(filmSiteId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ISFILMACTIVE = false;
        active(false);
        // Both the list and detail requests carry this tag, so this cancels both. Volley does not
        // deliver cancelled responses, so no listener touches the fragment after it stops;
        // onStart sends the list request again if the list is still empty.
        if(requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_FILMLER");
        }
        if(aciklamaAlertDialog != null ) {
            aciklamaAlertDialog.dismiss();
            aciklamaAlertDialog.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the progress animation while paused; a response that arrives later stops it again.
        pd.progressiveStop();
        if (aciklamaAlertDialog != null && aciklamaAlertDialog.isShowing()) {
            aciklamaAlertDialog.dismiss();
            aciklamaAlertDialog.cancel();
        }
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onDestroy() {
        // Repeats the pause and stop cleanup before super.onDestroy, so the requests, dialog and
        // active flag are settled while the fields are still set.
        pd.progressiveStop();
        ISFILMACTIVE = false;
        active(false);
        if(requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_FILMLER");
        }
        if (aciklamaAlertDialog != null && aciklamaAlertDialog.isShowing()) {
            aciklamaAlertDialog.dismiss();
            aciklamaAlertDialog.cancel();
        }
        super.onDestroy();
    }

    private void SyncGetAllFilmsData(String filmSiteId) {
        email = sharedPrefSet.getString("email", "");
        String url = sharedPrefSet.getString("63", "");
        url = url + "?site_cat_id=" + filmSiteId + "&email=" + Uri.encode(email);
        // Filled per request and copied into filmList only after every entry has parsed, so a bad
        // entry never leaves filmList half filled.
        final List<DizilerItems> list = new ArrayList<DizilerItems>();

        // The bar is stopped by either listener, and also by onPause and onDestroy.
        pd.progressiveStart();
        jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before parsing, so a response that fails to parse ends with
                        // filmList empty. For example, three posts where the second lacks
                        // resim_link clear the list, add nothing and show the connection toast.
                        filmList.clear();
                        pd.progressiveStop();
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                DizilerItems filmlerItems = new DizilerItems();
                                filmlerItems.setId(obj.getString("ID"));
                                filmlerItems.setDiziIsim(obj.getString("post_title"));
                                filmlerItems.setOzet(obj.getString("post_content"));
                                filmlerItems.setResimLink(obj.getString("resim_link"));
                                list.add(filmlerItems);
                            }
                            filmList.addAll(list);
                            // The adapter receives the same filmList object on every refresh.
                            mAdapter.setMovieList(filmList);
                        } catch (JSONException e) {
                            handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                            pd.progressiveStop();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure, including one after the shared retry policy gives up, shows
                // the same connection toast as a parse failure.
                handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                pd.progressiveStop();
            }
        });
        // The shared policy sets the timeout and retries, and the tag lets onStop and onDestroy
        // cancel this request.
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_FILMLER");
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void itemClicked(View view, int position) {
        if (filmList.size() > 0) {
            filmId = filmList.get(position).getId();
            isim = filmList.get(position).getDiziIsim();
            resimLink = filmList.get(position).getResimLink();

            SyncGetFilmBilgi();

        }
    }

    /**
     * Requests details for the film in filmId by appending it to the base stored under key 78 as
     * the p parameter, so id 42 gives base?p=42. Unlike the list request, it sends no email.
     */
    private void SyncGetFilmBilgi() {
        String url = sharedPrefSet.getString("78", "");

        url = url + "?p=" + filmId;

        // Local to this request, so entries from an earlier detail response never mix in.
        final List<FilmBilgiItems> list = new ArrayList<FilmBilgiItems>();
        pd.progressiveStart();
        jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        filmBilgiList.clear();
                        pd.progressiveStop();
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                FilmBilgiItems filmlerBilgiItems = new FilmBilgiItems();

                                filmlerBilgiItems.setTur(obj.getString("tur"));
                                filmlerBilgiItems.setTarih(obj.getString("yil"));
                                filmlerBilgiItems.setImdb(obj.getString("imdb"));
                                filmlerBilgiItems.setOzet(obj.getString("post_content"));

                                list.add(filmlerBilgiItems);
                            }
                            // The dialog is built only after a successful parse that holds an
                            // entry, and it reads only the first entry.
                            filmBilgiList.addAll(list);

                            if (!filmBilgiList.isEmpty()) aciklamaGoster();

                        } catch (JSONException e) {
                            handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                            pd.progressiveStop();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                pd.progressiveStop();
            }
        });
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_FILMLER");
        requestQueue.add(jsObjRequest);

    }

    /**
     * Builds and shows the detail dialog from the first entry of filmBilgiList, plus the name and
     * image link that itemClicked saved. Callers must make sure filmBilgiList is not empty, as the
     * response listener does before calling.
     */
    public void aciklamaGoster() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getResources().getString(R.string.filmHakkinda));
        LayoutInflater adbInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = adbInflater.inflate(R.layout.filmler_custom_alert, null);
        adb.setView(view);
        final TextView isimTV = (TextView) view.findViewById(R.id.isim);
        final TextView turTV = (TextView) view.findViewById(R.id.tur);
        final TextView imdbTV = (TextView) view.findViewById(R.id.imdb);
        final TextView tarihTV = (TextView) view.findViewById(R.id.tarih);
        final TextView ozetTV = (TextView) view.findViewById(R.id.ozet);
        final ImageView filmIV = (ImageView) view.findViewById(R.id.filmImage);

        imdb = filmBilgiList.get(0).getImdb();
        tur = filmBilgiList.get(0).getTur();
        tarih = filmBilgiList.get(0).getTarih();
        ozet = filmBilgiList.get(0).getOzet();

        // TextUtils.isEmpty is true for both null and empty text, so each missing value is shown
        // as empty text.
        if (!TextUtils.isEmpty(isim)) {
            isimTV.setText(isim);
        } else {
            isimTV.setText("");
        }
        if (!TextUtils.isEmpty(imdb)) {
            imdbTV.setText(imdb);
        } else {
            imdbTV.setText("");
        }
        if (!TextUtils.isEmpty(tur)) {
            turTV.setText(tur);
        } else {
            turTV.setText("");
        }
        if (!TextUtils.isEmpty(tarih)) {
            tarihTV.setText(tarih);
        } else {
            tarihTV.setText("");
        }
        if (!TextUtils.isEmpty(ozet)) {
            ozetTV.setText(ozet);
        } else {
            ozetTV.setText("");
        }

        if (!TextUtils.isEmpty(resimLink)) {
            // Volley's ImageLoader may call onResponse first with a null bitmap when the image is
            // not cached, then again with the loaded bitmap. Until the second call the view stays
            // blank.
            imageLoader.get(resimLink, new ImageLoader.ImageListener() {

                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    filmIV.setImageBitmap(response.getBitmap());
                }

                public void onErrorResponse(VolleyError volleyError) {
                    // A failed load and a missing link both fall back to the same placeholder
                    // drawable.
                    filmIV.setImageResource(R.drawable.yok_300x450);
                }
            });
        } else {
            filmIV.setImageResource(R.drawable.yok_300x450);
        }

        adb.setPositiveButton(
                getResources().getString(R.string.izle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The watch button hands the film id, name, the URL stored under key 64,
                        // these params, the ad object and the progress bar to the Alternatifler
                        // singleton, which carries the flow on.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("film_id", filmId);
                        params.put("code", "film");
                        String url = sharedPrefSet.getString("64", "");
                        Alternatifler alternatifler = Alternatifler.getInstance();
                        alternatifler.addParams(startAppAd, getActivity(), filmId, isim, url, params, pd);
                    }
                });
        adb.setNegativeButton(getResources().getString(R.string.iptal),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel only closes the dialog; no request is sent.
                        dialog.cancel();
                    }
                });

        adb.setNeutralButton(getResources().getString(R.string.sonra_izle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Login state and email are read when the button is pressed, not when the
                        // dialog was built.
                        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
                        email = sharedPrefSet.getString("email", "");

                        if (isGiris) {
                            HTMLoku htmLoku = new HTMLoku(getActivity(), getActivity());
                            htmLoku.dahaSonraIzleIslem(filmId, email, "1", isim, "0");
                            // The confirmation toast follows the call directly, with no result
                            // from it checked first.
                            Toast.makeText(getActivity(),
                                    getString(R.string.sonra_izle_eklendi), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.giris_yapmalisiniz),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Stored so the lifecycle methods can dismiss it later.
        aciklamaAlertDialog = adb.create();
        aciklamaAlertDialog.show();
    }

    @Override
    public void active(boolean isActive) {
        // Forwards the flag to Alternatifler's static setter. onStart passes true, and onStop and
        // onDestroy pass false.
        Alternatifler.setFilmlerActive(isActive);
    }

}
