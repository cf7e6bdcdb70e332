/*
 * Shows the films of one category in a grid, downloaded as JSON from a URL kept in shared
 * preferences, and opens a details dialog when an item is tapped. onCreate takes the shared Volley
 * queue, retry policy and image loader. onViewCreated reads the category id and name from the
 * arguments, wires the adapter, and either restores the saved list or calls SyncGetAllFilmsData. A
 * tap copies the item's id, name and image link into fields, SyncGetFilmBilgi fetches that film's
 * details into filmBilgiList, and aciklamaGoster builds the dialog from those fields and the first
 * detail entry. Both requests carry one tag, so the lifecycle callbacks can cancel them together,
 * and active reports the started or stopped state to Alternatifler.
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
import com.obdelin.tabandroid.diziizle.adapters.FilmlerTurAdapter;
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

@SuppressLint("DefaultLocale")
public class FragmentFilmlerTur extends Fragment implements ClickListener,ActivityWorking {
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * Retry policy taken from the shared singleton and set on every request this fragment sends.
     */
    private RetryPolicy policy;
    private AutofitRecyclerView recyclerView;
    private FilmlerTurAdapter mAdapter;
    private ImageLoader imageLoader;
    /**
     * Items shown in the grid. Only the list response and restored state write it, and itemClicked
     * reads it by adapter position, so it must hold the same items in the same order as the
     * adapter.
     */
    private List<DizilerItems> filmList = new ArrayList<>();
    /**
     * Detail entries of the last tapped film; aciklamaGoster reads only index 0.
     */
    private List<FilmBilgiItems> filmBilgiList = new ArrayList<>();
    /**
     * itemClicked sets filmId and isim, and aciklamaGoster sets imdb, tur, tarih and ozet from the
     * first detail entry. The dialog buttons read filmId and isim when they are pressed, not when
     * the dialog is built.
     */
    String isim, imdb, tur, tarih, ozet, filmId;
    String resimLink;
    private String catId;
    private String catName;
    /**
     * Static, so every instance shares it; it is read again from the preferences before each use.
     */
    private static String email;
    private SharedPrefSet sharedPrefSet;
    /**
     * Holds the most recently sent request, whether list or detail, so that onStart can see
     * whether it was cancelled.
     */
    private JsonObjectRequest jsObjRequest;
    /**
     * The last dialog shown. onPause, onStop and onDestroy dismiss it so it does not outlive the
     * screen.
     */
    private AlertDialog aciklamaAlertDialog;
    private SmoothProgressBar pd;
    private StartAppAd startAppAd;
    private String gelenIsim;
    private static boolean ISFILMACTIVE;
    private String filmSiteId;
    /**
     * Bound to the main looper; the error toasts are posted through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    int SDK_INT = android.os.Build.VERSION.SDK_INT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue, retry policy and image loader all come from one shared instance, so requests
        // and cached images are shared with the rest of the app.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        policy = volleySingleton.getPolicy();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The progress bar and grid found here are used by every later callback, so the requests
        // must not start before this runs.
        View view = inflater.inflate(R.layout.fragment_inner, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewDiziler);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartAppSDK.init(getActivity(), "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        // startAppAd is later driven by onPause and onResume and is passed to Alternatifler when
        // the user chooses to watch.
        startAppAd = new StartAppAd(getActivity());
        ProgressBarUtil.smoothProgressBarCallBack(pd);
        Bundle bundle = getArguments();
        // "cat_id" is sent as term_id in the list URL, and "cat_name" becomes the title and the
        // analytics screen name. With no arguments, both stay null.
        if (bundle != null) {
            catId = bundle.getString("cat_id");
            catName = bundle.getString("cat_name");

        }

        // A screen-view hit is sent under the category name each time the view is created.
        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(catName);
        t.send(new HitBuilders.AppViewBuilder().build());

        getActivity().setTitle(catName);
        email = sharedPrefSet.getString("email", "");
        gelenIsim = bundle != null ? bundle.getString("GELEN_ISIM") : null;
        mAdapter = new FilmlerTurAdapter(getActivity());

        // Taps on grid items come back to itemClicked with the adapter position.
        mAdapter.setClickListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // On a fresh start the list is downloaded. On recreation it is restored from the "FL"
        // entry written in onSaveInstanceState, and downloaded again only if it was saved empty.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("FL").isEmpty()) {
            SyncGetAllFilmsData(filmSiteId);
        } else {
            // The restored list replaces the field rather than being copied into it, so
            // itemClicked indexes the same items that the adapter was given.
            filmList = savedInstanceState.getParcelableArrayList("FL");
            mAdapter.setMovieList(filmList);
        }
        setHasOptionsMenu(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because filmList is always an ArrayList, either built in its initializer
        // or returned by getParcelableArrayList.
        outState.putParcelableArrayList("FL", (ArrayList<? extends Parcelable>) filmList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Alternatifler is told that the films screen has started; onStop and onDestroy report
        // false.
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
        if (requestQueue != null) {
            // Both the list request and the detail request carry this tag, so this cancels either
            // one still pending, and Volley then delivers no response for it; onStart sends the
            // list request again if the list is still empty.
            requestQueue.cancelAll("REQUEST_FRAG_FILMLER");
        }
        // The dialog is closed even when it is not showing, so a stopped screen keeps no open
        // dialog.
        if (aciklamaAlertDialog != null) {
            aciklamaAlertDialog.dismiss();
            aciklamaAlertDialog.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request cancelled in onStop delivers no response, so no listener would stop the bar;
        // it is stopped here instead.
        pd.progressiveStop();
        if (aciklamaAlertDialog != null && aciklamaAlertDialog.isShowing()) {
            aciklamaAlertDialog.dismiss();
            aciklamaAlertDialog.cancel();
        }
        // The ad object is kept in step with the fragment's pause and resume.
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onDestroy() {
        // Repeats the onStop cleanup. cancelAll on a tag with nothing pending, and stopping a bar
        // that is not running, have no further effect.
        pd.progressiveStop();
        ISFILMACTIVE = false;
        active(false);
        if (requestQueue != null) {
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
        // The URL is the base stored under key "75", followed by the URL-encoded email and the
        // category id. For example, base U, email "a b@c" and catId "7" give
        // U?email=a%20b%40c&term_id=7; catId is not encoded.
        String url = sharedPrefSet.getString("75", "");
        url = url + "?email=" + Uri.encode(email) + "&term_id=" + catId;
        getActivity().setTitle(catName);
        // Parsed items first go into this local list and join filmList only after the whole array
        // has parsed. A JSONException partway through therefore leaves filmList empty and skips
        // setMovieList.
        final List<DizilerItems> list = new ArrayList<>();
        // Every path through the two listeners stops the bar again.
        pd.progressiveStart();
        jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The list is cleared first, so a later response replaces the items rather
                        // than appending to them.
                        filmList.clear();
                        pd.progressiveStop();
                        try {
                            // The response must be an object with a "posts" array, and each entry
                            // needs ID, post_title, post_content and resim_link. A missing key
                            // makes getString throw, and the whole response is then reported as a
                            // connection problem.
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
                            mAdapter.setMovieList(filmList);
                        } catch (JSONException e) {
                            // Posted through the main-thread handler with the current activity as
                            // context.
                            handler.post(new ShowToast(getString(R.string.connection_problem),getActivity()));
                            pd.progressiveStop();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(getString(R.string.connection_problem),getActivity()));
                pd.progressiveStop();
            }
        });
        jsObjRequest.setRetryPolicy(policy);
        // This tag is what onStop and onDestroy cancel by.
        jsObjRequest.setTag("REQUEST_FRAG_FILMLER");
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void itemClicked(View v, int pos) {
        // Only an empty list is guarded against; pos is used directly as an index into filmList.
        if (filmList.size() > 0) {
            filmId = filmList.get(pos).getId();
            isim = filmList.get(pos).getDiziIsim();
            resimLink = filmList.get(pos).getResimLink();
            // The fields are set before the request, because both the response and the dialog
            // buttons read them later.
            SyncGetFilmBilgi();
        }

    }

    private void SyncGetFilmBilgi() {
        String url;
        url = sharedPrefSet.getString("78", "");
        // The details URL is the base stored under key "78" with the film id as p; for example, id
        // "123" gives base?p=123.
        url = url + "?p=" + filmId;
        final List<FilmBilgiItems> list = new ArrayList<>();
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
                                // Each entry needs tur, yil, imdb and post_content; yil is stored
                                // as tarih.
                                filmlerBilgiItems.setTur(obj.getString("tur"));
                                filmlerBilgiItems.setTarih(obj.getString("yil"));
                                filmlerBilgiItems.setImdb(obj.getString("imdb"));
                                filmlerBilgiItems.setOzet(obj.getString("post_content"));
                                list.add(filmlerBilgiItems);
                            }
                            filmBilgiList.addAll(list);
                            // The dialog opens only after a clean parse that holds at least one
                            // post, as it reads index 0.
                            if (!filmBilgiList.isEmpty()) aciklamaGoster();
                        } catch (JSONException e) {
                            handler.post(new ShowToast(getString(R.string.connection_problem),getActivity()));
                            pd.progressiveStop();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(getString(R.string.connection_problem),getActivity()));
                pd.progressiveStop();
            }
        });
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_FILMLER");
        requestQueue.add(jsObjRequest);

    }

    // Shows the film details dialog with watch, cancel and watch-later actions
    public void aciklamaGoster() {
        // A new dialog is built on each call, and the field is then pointed at it.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getResources().getString(R.string.filmHakkinda));
        // Inflated with no parent, because the dialog supplies the container through setView.
        View view = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.filmler_custom_alert, null);
        adb.setView(view);
        final TextView isimTV = (TextView) view.findViewById(R.id.isim);
        final TextView turTV = (TextView) view.findViewById(R.id.tur);
        final TextView imdbTV = (TextView) view.findViewById(R.id.imdb);
        final TextView tarihTV = (TextView) view.findViewById(R.id.tarih);
        final TextView ozetTV = (TextView) view.findViewById(R.id.ozet);
        final ImageView filmIV = (ImageView) view.findViewById(R.id.filmImage);

        // Only the first detail entry is shown; any further entries are ignored.
        imdb = filmBilgiList.get(0).getImdb();
        tur = filmBilgiList.get(0).getTur();
        tarih = filmBilgiList.get(0).getTarih();
        ozet = filmBilgiList.get(0).getOzet();

        // A null or empty value is shown as empty text in every field below.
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
            // Volley's ImageLoader may call onResponse first with isImmediate true and a null
            // bitmap when the image is not cached, then again once it loads. The first call leaves
            // the view blank until the bitmap arrives.
            imageLoader.get(resimLink, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    filmIV.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The same placeholder is used when loading fails or when there is no link at
                    // all.
                    filmIV.setImageResource(R.drawable.yok_300x450);
                }
            });
        } else {
            filmIV.setImageResource(R.drawable.yok_300x450);
        }

        adb.setPositiveButton(getResources().getString(R.string.izle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Watching sends film_id with code "film" and the URL under key "64" to
                // Alternatifler, together with the ad object, activity, name and progress bar.
                // Everything after that happens there.
                HashMap<String, String> params = new HashMap<>();
                params.put("film_id", filmId);
                params.put("code", "film");

                String url = sharedPrefSet.getString("64", "");
                Alternatifler alternatifler = Alternatifler.getInstance();
                alternatifler.addParams(startAppAd,getActivity(),filmId,isim,url,params,pd);

            }
        }).setNegativeButton(getResources().getString(R.string.iptal), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNeutralButton(getResources().getString(R.string.sonra_izle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Watch later" requires the stored LOGIN flag. The email is read again so that a
                // login made after the screen opened is used.
                boolean isGiris = sharedPrefSet.getBoolean("LOGIN",false);
                email = sharedPrefSet.getString("email","");
                if(isGiris){
                    new HTMLoku(getActivity(),getActivity()).dahaSonraIzleIslem(filmId,email,"1",isim,"0");
                    // The success toast is shown as soon as dahaSonraIzleIslem returns; this code
                    // checks no result from it.
                    Toast.makeText(getActivity(), getString(R.string.sonra_izle_eklendi),
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Kept in the field so that the lifecycle methods can dismiss it.
        aciklamaAlertDialog = adb.create();
        aciklamaAlertDialog.show();

    }

    @Override
    public void active(boolean isActive) {
        // Goes through a static setter, so the state is shared through Alternatifler rather than
        // held by this instance.
        Alternatifler.setFilmlerActive(isActive);
    }
}
