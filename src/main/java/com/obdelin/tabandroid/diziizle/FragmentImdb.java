/*
 * Shows a list of series fetched as JSON from a URL kept in shared preferences, sorted by the imdb
 * field from high to low, and lets a logged-in user long-press rows to multi-select them and add
 * them to favorites. Row data lives in dizilerListesi, which is handed to ImdbAdapter, saved under
 * "DL" on rotation and restored instead of fetching again. A plain tap hands the row to
 * SyncSezonlar, and the tapped position is kept so a later setFav call can update that row in
 * onStart. Static fields carry the login email, term id and a pending favorite value between
 * instances and other classes.
 */
package com.obdelin.tabandroid.diziizle;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.ImdbAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.SyncSezonlar;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ClickListener to receive adapter taps and OnItemTouchListener so every touch reaches
 * the gesture detector that detects long presses.
 */
public class FragmentImdb extends Fragment implements ClickListener, RecyclerView.OnItemTouchListener {

    /**
     * Static, so the screen name, term id and email read in onViewCreated are shared by every
     * instance of this fragment.
     */
    private static String gelenIsim;
    private AutofitRecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    /**
     * The same list object is passed to the adapter, so clearing or sorting it changes what the
     * adapter shows.
     */
    private List<DizilerItems> dizilerListesi = new ArrayList<>();
    private ImdbAdapter mAdapter;
    private ActionMode mActionMode;
    private static String termId;
    private static String email = "";
    private static String fav = "";
    /**
     * Written only by setFav and read in onStart; together with fav it decides whether a returned
     * favorite value is applied.
     */
    private static boolean isSezonlar = false;
    /**
     * True from onStart until onStop or onDestroy, and passed to SyncSezonlar when a row is
     * tapped.
     */
    public static boolean ISFAVORIACTIVE = false;
    private SmoothProgressBar pd;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private SharedPrefSet sharedPrefSet;
    private Handler handler;
    int SDK_INT = Build.VERSION.SDK_INT;
    /**
     * Field initializers run in textual order, so this must stay above policy, or policy would be
     * built with a timeout of 0.
     */
    private int socketTimeout = 15000;
    /**
     * Index of the last tapped row, used in onStart to find the row whose fav value changes.
     */
    int mPosition;

    public FragmentImdb() {
        // Bound to the main looper, so toasts posted from request callbacks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inner, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewDiziler);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);

        return view;
    }

    /**
     * A 15000 ms timeout and 0 retries: a slow server fails once, after 15 seconds, with no second
     * attempt.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // STARTAPP START
        StartAppSDK.init(getActivity(), "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", false);
        // STARTAPP END

        ProgressBarUtil.smoothProgressBarCallBack(pd);

        mAdapter = new ImdbAdapter(getActivity());

        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        sharedPrefSet = new SharedPrefSet(getActivity());
        termId = sharedPrefSet.getString("term_id", "");
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
        email = sharedPrefSet.getString("email", "");

        // GOOGLE ANALYTICS
        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(gelenIsim);
        t.send(new HitBuilders.AppViewBuilder().build());
        // GOOGLE ANALYTICS

        getActivity().setTitle(gelenIsim);

        // A fresh start fetches from the network; after recreation the list saved in
        // onSaveInstanceState is reused and no request is sent.
        if (savedInstanceState == null)
            dizileriAl();
        else {
            dizilerListesi = savedInstanceState.getParcelableArrayList("DL");
            mAdapter.setMovieList(dizilerListesi);
        }

        recyclerView.addOnItemTouchListener(this);
        // Created after the listener is added, but touch events only arrive once the view is on
        // screen, so the detector exists by then.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());

        setHasOptionsMenu(true);
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public void onLongPress(MotionEvent e) {

            // Selection requires the LOGIN flag; users who are not logged in get a toast and
            // nothing is selected.
            boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
            if (isGiris) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    int idx = recyclerView.getChildPosition(view);

                    onListItemSelect(idx);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz_uzun), Toast.LENGTH_SHORT).show();
            }
            super.onLongPress(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because the list is created as an ArrayList and restored through
        // getParcelableArrayList.
        outState.putParcelableArrayList("DL", (ArrayList<? extends Parcelable>) dizilerListesi);
    }

    // Diziler listesindeki kullanicinin yaptigi basmaya gore gerekli fonksiyonu cagirir
    @Override
    public void itemClicked(View v, int position) {

        // Stored so onStart can write the returned fav value back to this row.
        mPosition = position;

        // While the contextual bar is open, a tap toggles the row's selection instead of opening
        // it.
        if (mActionMode == null) {

            if (dizilerListesi.size() > 0) {
                // position YOLLA!
                SyncSezonlar syncSezonlar = new SyncSezonlar(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), dizilerListesi.get(position));

                syncSezonlar.doInBackground(email);
            }

        } else {
            onListItemSelect(position);
        }

    }

    /**
     * Toggles one row, then opens the contextual bar when the first row becomes selected and
     * finishes it when the last one is cleared; finishing runs onDestroyActionMode, which sets
     * mActionMode to null, so the title update below is skipped in that case.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);
        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // Yeni bir ContextualActionBar
            mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // ContextualActionBar'a son bir selectedItem'dan sonra ulasilamayacagi icin mActionMode finish ediliyor
            mActionMode.finish();

        // With three rows selected, for example, the title becomes "Seçilen 3".
        if (mActionMode != null)
            mActionMode.setTitle("Seçilen " + mAdapter.getSelectedCount());
    }

    /**
     * Builds one JSON object that maps each selected series id to its name and sends it with the
     * email and "1" through HTMLoku.favIslem. A duplicate id would overwrite the earlier entry. On
     * a reply containing "true", every selected row gets fav "1".
     */
    private void secilenleriFavorilereEkle(final ActionMode mode) {

        final SparseBooleanArray selected = mAdapter.getSelectedIds();

        final JSONObject jsonObject = new JSONObject();
        for (int i = selected.size() - 1; i >= 0; i--) {
            // Entries whose value is false are skipped, so only rows that are currently checked
            // are sent.
            if (selected.valueAt(i)) {
                DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));

                String diziId = selectedItem.getId();
                String diziIsim = selectedItem.getDiziIsim();
                try {
                    jsonObject.put(diziId, diziIsim);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        final HTMLoku htmLoku = new HTMLoku(getActivity());
        // The call runs off the UI thread; its reply is handled back on it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return htmLoku.favIslem(jsonObject.toString(), email, "1");
            }

            @Override
            protected void onPostExecute(String control) {
                // The screen may have been left while the request ran.
                if (!isAdded()) return;
                // favIslem returns null when the request fails
                if (control == null) {
                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                    mode.finish();
                    return;
                }
                // Matching is by substring; a reply such as {"ok":true} gives a controlTrue of 0
                // or more. If both words appear, the "true" branch wins, and a reply with neither
                // word only closes the bar.
                int controlTrue = control.indexOf("true");
                int controlFalse = control.indexOf("false");

                // islem basarili ise
                if (controlTrue != -1) {
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                            String diziIsim = selectedItem.getDiziIsim();
                            selectedItem.setFav("1");
                            Toast.makeText(getActivity(), diziIsim + getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else if (controlFalse != -1) {
                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }

                // Closing the bar runs onDestroyActionMode, which clears the adapter's selection
                // after the reply is handled.
                mode.finish();
            }
        }.execute();

    }

    /**
     * Drives the contextual bar that is opened by long presses and shows the add-to-favorites and
     * unselect actions.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_diziler, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnValue = true;
            switch (item.getItemId()) {
                case R.id.menu_fav_add:
                    secilenleriFavorilereEkle(mode);
                    break;
                case R.id.unselect:
                    mode.finish();
                    break;
                default:
                    // Unknown items return false so that other handlers can process them.
                    returnValue = false;
                    break;
            }
            return returnValue;
        }

        /**
         * Resetting mActionMode lets the next long press open a new bar.
         */
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.removeSelection();
            mActionMode = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending list request by the tag set in dizileriAl, so its callbacks do not
        // run once the fragment is gone.
        pd.progressiveStop();
        if (requestQueue != null)
            requestQueue.cancelAll("REQUEST_FRAG_INNER");
        ISFAVORIACTIVE = false;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the fav value passed to setFav to the row at mPosition, but only when isSezonlar
        // is true and fav is not empty, and then clears it.
        if (mAdapter != null) {
            if (dizilerListesi.size() > 0) {
                if (!TextUtils.isEmpty(fav)) {
                    if (isSezonlar) {
                        // For example, if row 4 was tapped and setFav("1", true) was called, row 4
                        // shows fav "1" here; clearing fav means the value is applied only once.
                        dizilerListesi.get(mPosition).setFav(fav);
                        fav = "";
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        ISFAVORIACTIVE = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        ISFAVORIACTIVE = false;
        pd.progressiveStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static, so it can be called without a fragment instance; the values wait until the next
     * onStart.
     */
    public static void setFav(String fav, boolean isSezonlar) {
        FragmentImdb.fav = fav;
        FragmentImdb.isSezonlar = isSezonlar;
    }

    //1. VOLLEY ILE DIZILERI AL
    public void dizileriAl() {
        // The base URL comes from shared preferences and is empty if it was never stored.
        String link = sharedPrefSet.getString("79", "");

        pd.progressiveStart();
        // JSOBJREQ VOLLEY CALISMA PRENSIBI
        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        String url;

        if (isGiris)
            url = link + "?email=" + Uri.encode(email) + "&term_id=" + termId;
        else
            url = link + "?email=&term_id=" + termId;

        // A null body makes this a GET request.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Clearing first means each response replaces the list rather than adding to it.
                // Rows are built in a separate list, so a missing key in any post leaves
                // dizilerListesi empty instead of half-filled.
                dizilerListesi.clear();

                List<DizilerItems> items = new ArrayList<>();
                pd.progressiveStop();
                try {
                    JSONArray array = response.getJSONArray("posts");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        DizilerItems serilerItems = new DizilerItems();
                        serilerItems.setId(obj.getString("ID"));
                        serilerItems.setDiziIsim(obj.getString("post_title"));
                        serilerItems.setResimLink(obj.getString("resim_link"));
                        serilerItems.setImdb(obj.getString("imdb"));
                        serilerItems.setFav(obj.getString("fav"));
                        items.add(serilerItems);
                    }

                    dizilerListesi.addAll(items);
                    // Sorts descending by the imdb strings, compared as text; for example, "7.2",
                    // "9.1" and "8.5" are ordered as "9.1", "8.5", "7.2".
                    Collections.sort(dizilerListesi, new Comparator<DizilerItems>() {
                        @Override
                        public int compare(DizilerItems obj1, DizilerItems obj2) {
                            return obj2.getImdb().compareTo(obj1.getImdb());
                        }
                    });
                    mAdapter.setMovieList(dizilerListesi);
                } catch (JSONException ignored) {
                    // Any missing field or missing "posts" array ends here with the same
                    // connection toast as a network error.
                    handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
                    pd.progressiveStop();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
                pd.progressiveStop();
            }
        });

        jsObjRequest.setRetryPolicy(policy);
        // This tag is the one that onDestroy cancels.
        jsObjRequest.setTag("REQUEST_FRAG_INNER");
        requestQueue.add(jsObjRequest);
        // JSOBJREQ VOLLEY CALISMA PRENSIBI
    }

    /**
     * Not called, because onInterceptTouchEvent never returns true.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeds each event to the long-press detector and returns false, so the RecyclerView still
        // handles scrolling and the adapter's own clicks.
        gestureDetector.onTouchEvent(e);
        return false;
    }
}
