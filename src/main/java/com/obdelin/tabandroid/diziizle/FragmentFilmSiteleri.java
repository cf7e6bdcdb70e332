/*
 * Lists film sites in a grid using a two-step lookup. A link is read from the bundled asset
 * filmsitelerilinkler.txt, that link's body is downloaded to get the JSON endpoint, and the
 * "siteler" array is then fetched through the shared Volley queue. The parsed items fill
 * filmSiteleriList, which the adapter shows and onSaveInstanceState stores under "FSL". The tagged
 * request is cancelled in onStop and onDestroy, and onStart reruns onViewCreated when a cancelled
 * request left the list empty. A tap stores the site's name and genel_id in preferences and opens
 * ActivityInner.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.FilmSiteleriAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.FilmlerSiteItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFilmSiteleri extends Fragment implements ClickListener {

    private AutofitRecyclerView recyclerView;
    private FilmSiteleriAdapter mAdapter;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private SharedPrefSet sharedPrefSet;
    private RetryPolicy retryPolicy;
    private JsonObjectRequest jsObjRequest;
    /**
     * Bound to the main looper, so toasts posted from the background Runnable or from the
     * listeners appear on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<FilmlerSiteItems> filmSiteleriList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        // Timeout and retry settings come from VolleySingleton rather than being built in this
        // fragment.
        retryPolicy = volleySingleton.getPolicy();
        sharedPrefSet = new SharedPrefSet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.film_siteleri, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewFilmSiteleri);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        mAdapter = new FilmSiteleriAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // An empty saved list (its request was cancelled before the answer) is fetched again.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("FSL").isEmpty()) {
            // The link is downloaded off the UI thread; Volley hands the answer back on it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = getActivity().getAssets().open("filmsitelerilinkler.txt");
                        // The asset is read into a buffer sized by available() and decoded with
                        // the default charset. The text is then used unchanged as the URL.
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String link = new String(buffer);
                        URL url = new URL(link);
                        URLConnection yc = url.openConnection();
                        // Lines are joined without separators, so the body must contain only the
                        // URL.
                        BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            builder.append(inputLine);
                        }
                        // With a null body this request is a GET. Volley delivers the listener
                        // calls on the main thread.
                        jsObjRequest = new JsonObjectRequest(builder.toString(), null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // The list is cleared before parsing. If any entry lacks
                                        // one of the five keys, the loop stops, the list is left
                                        // without that batch, and connection_problem is shown.
                                        filmSiteleriList.clear();
                                        final List<FilmlerSiteItems> list = new ArrayList<>();
                                        try {
                                            JSONArray jsonArray = response.getJSONArray("siteler");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                FilmlerSiteItems filmlerSiteItems = new FilmlerSiteItems();
                                                filmlerSiteItems.setId(obj.getString("ID"));
                                                filmlerSiteItems.setSiteIsim(obj.getString("post_title"));
                                                filmlerSiteItems.setSiteResimLink(obj.getString("resim_link"));
                                                filmlerSiteItems.setSiteAciklama(obj.getString("biography"));
                                                filmlerSiteItems.setGenelId(obj.getString("genel_id"));
                                                list.add(filmlerSiteItems);
                                            }
                                            filmSiteleriList.addAll(list);
                                            // setMovieList receives the same list object that
                                            // onSaveInstanceState stores and itemClicked indexes.
                                            mAdapter.setMovieList(filmSiteleriList);
                                        } catch (JSONException e) {
                                            handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                                    }
                                });
                    } catch (Exception e) {
                        // Failures from reading the asset, opening the link or reading its body
                        // land here. The toast is skipped when the fragment is no longer attached.
                        if (isAdded())
                            handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                    }
                    // the request is missing when reading the link failed
                    if (jsObjRequest != null) {
                        jsObjRequest.setRetryPolicy(retryPolicy);
                        // The tag lets onStop and onDestroy cancel this request by name.
                        jsObjRequest.setTag("REQUEST_FRAG_FILMSITE");
                        requestQueue.add(jsObjRequest);
                    }
                }
            });
        } else {
            // Otherwise after recreation the saved "FSL" list is shown and no request is sent.
            filmSiteleriList = savedInstanceState.getParcelableArrayList("FSL");
            mAdapter.setMovieList(filmSiteleriList);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because the list is an ArrayList whether it was created in this class or
        // restored from the Bundle.
        outState.putParcelableArrayList("FSL", (ArrayList) this.filmSiteleriList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is kept while stopped, so a request that onStop cancelled before its answer
        // is made again here.
        if (jsObjRequest != null && jsObjRequest.isCanceled() && filmSiteleriList.isEmpty()) {
            // Passing null saved state forces the network path again, since the empty-list check
            // in onViewCreated is skipped.
            onViewCreated(getView(), null);
        }
    }

    @Override
    public void onStop() {
        if (requestQueue != null) {
            // Cancelling here keeps responses from being handled after the fragment stops;
            // onStart makes the request again if the list is still empty.
            requestQueue.cancelAll("REQUEST_FRAG_FILMSITE");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Cancels any request still pending so its listeners don't run after the fragment is
            // destroyed.
            requestQueue.cancelAll("REQUEST_FRAG_FILMSITE");
        }
        super.onDestroy();
    }

    @Override
    public void itemClicked(View v, int position) {
        Intent intent = new Intent(getActivity(), ActivityInner.class);
        // The site id and name travel as extras. The name is also stored in preferences, and
        // term_id there holds genel_id, not the id sent as an extra.
        String Id = filmSiteleriList.get(position).getId();
        String isim = filmSiteleriList.get(position).getSiteIsim();
        sharedPrefSet.putString("GELEN_ISIM", isim);
        intent.putExtra("term_id", Id);
        intent.putExtra("GELEN_ISIM", isim);
        sharedPrefSet.putString("term_id", filmSiteleriList.get(position).getGenelId());
        startActivity(intent);
    }
}
