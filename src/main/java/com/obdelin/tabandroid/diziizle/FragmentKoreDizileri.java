/*
 * Shows a grid of series fetched as JSON from a link stored in shared preferences under key "75",
 * with the user's email and the stored term id as query parameters. Rows from the "posts" array
 * become DizilerItems in dizilerListesi, which KoreAdapter displays; the list survives rotation
 * through the saved-state bundle. A tap hands the item to SyncBolumler, unless selection mode is
 * active, in which case it toggles selection. A long press, allowed only when the LOGIN flag is
 * set, starts that selection mode, whose menu can send all selected items to HTMLoku.favIslem as
 * favourites. Static fields carry a favourite flag set through setFav back onto the last tapped
 * row when the fragment starts again.
 */
package com.obdelin.tabandroid.diziizle;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.obdelin.tabandroid.diziizle.adapters.KoreAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.SyncBolumler;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentKoreDizileri extends Fragment implements ClickListener, RecyclerView.OnItemTouchListener {


    private AutofitRecyclerView recyclerView;

    private KoreAdapter mAdapter;

    private List<DizilerItems> dizilerListesi = new ArrayList<>();

    private SmoothProgressBar pd;

    /**
     * Read from preferences in onViewCreated; used as the screen title, the analytics screen name
     * and to decide whether results are sorted by imdb.
     */
    private static String gelenIsim;

    /**
     * Static, so these values are shared by every instance; fav and isSezonlar are written only
     * through setFav and read in onStart.
     */
    private static String email = "", fav = "";
    private static boolean isSezonlar = false;
    private static String termId;

    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;

    private SharedPrefSet sharedPrefSet;

    private ActionMode mActionMode;

    private GestureDetectorCompat gestureDetector;

    /**
     * True between onStart and onStop and forced false in onDestroy; passed to SyncBolumler on
     * each tap.
     */
    public static boolean ISFAVORIACTIVE = false;

    int SDK_INT = Build.VERSION.SDK_INT;
    private int socketTimeout = 15000;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A 15000 ms timeout with zero retries, so a slow server fails after one attempt and the error
     * listener shows the connection toast.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,

            0,

            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Position of the most recent tap; onStart writes the pending favourite flag to the row at
     * this index.
     */
    static int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared queue is kept so onDestroy can cancel this fragment's requests by their
        // "REQUEST_FRAG_INNER" tag.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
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
        StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        ProgressBarUtil.smoothProgressBarCallBack(pd);

        mAdapter = new KoreAdapter(getActivity());

        mAdapter.setClickListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        sharedPrefSet = new SharedPrefSet(getActivity());
        // termId and email must be loaded before dizileriAl runs, because both go into its request
        // URL.
        termId = sharedPrefSet.getString("term_id", "");
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");

        email = sharedPrefSet.getString("email", "");

        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(gelenIsim);
        t.send(new HitBuilders.AppViewBuilder().build());

        getActivity().setTitle(gelenIsim);

        // A fresh start fetches from the network; a recreated fragment restores the list saved
        // under "DL" and makes no request.
        if (savedInstanceState == null) {
            dizileriAl();

        } else {

            dizilerListesi = savedInstanceState.getParcelableArrayList("DL");
            mAdapter.setMovieList(dizilerListesi);

        }

        recyclerView.addOnItemTouchListener(this);

        // The detector is fed by onInterceptTouchEvent and exists only to catch long presses.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());
        setHasOptionsMenu(true);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current list under "DL" so onViewCreated can restore it without refetching.
        outState.putParcelableArrayList("DL", (ArrayList) dizilerListesi);
    }

    /**
     * Toggles one row and keeps the action mode in step with the count: the first selected row
     * starts it, removing the last one finishes it, and otherwise the title shows the count, e.g.
     * "Seçilen 3" with three rows selected.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle("Seçilen " + mAdapter
                    .getSelectedCount());
    }

    @Override
    public void itemClicked(View v, int position) {

        mPosition = position;


        // The id is looked up in dizilerListesi by the adapter position, so the list and the
        // adapter must hold the same order.
        String diziId = dizilerListesi.get(position).getId();

        // With no action mode active the tap opens the series; during selection the same tap only
        // toggles the row.
        if (mActionMode == null) {
            new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), "kore", null).doInBackground(diziId, email);

        } else {
            onListItemSelect(position);
        }


    }

    @Override
    public void onDestroy() {
        pd.progressiveStop();
        // Cancels only requests tagged "REQUEST_FRAG_INNER", so a reply cannot arrive for a
        // destroyed view.
        if (requestQueue != null)
            requestQueue.cancelAll("REQUEST_FRAG_INNER");
        ISFAVORIACTIVE = false;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applies the flag only when the list is non-empty, fav is non-empty and isSezonlar is
        // true; fav is not cleared here, so each later start writes it again to the row at
        // mPosition.
        if (mAdapter != null && dizilerListesi.size() > 0 && !TextUtils.isEmpty(fav) && isSezonlar) {
            dizilerListesi.get(mPosition).setFav(fav);
            mAdapter.notifyDataSetChanged();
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
     * Static so another screen can set the favourite state before this fragment restarts; the
     * value takes effect in the next onStart.
     */
    public static void setFav(String fav, boolean isSezonlar) {
        FragmentKoreDizileri.fav = fav;
        FragmentKoreDizileri.isSezonlar = isSezonlar;
    }

    /**
     * Builds the request URL, e.g. link?email=a%40b.com&term_id=5 when logged in, or
     * link?email=&term_id=5 otherwise, and queues a JSON request whose reply replaces the list.
     */
    public void dizileriAl() {

        String link = sharedPrefSet.getString("75", "");
        pd.progressiveStart();

        String url;
        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        if (isGiris) {
            url = link + "?" + "email=" + Uri.encode(email) + "&" + "term_id=" + termId;
        } else {
            url = link + "?" + "email=" + "" + "&" + "term_id=" + termId;
        }
        // Making a request to url and getting response

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The list is emptied before parsing, and rows are first collected in a separate
                // list, so a JSONException on any row adds none of the rows parsed before it.
                dizilerListesi.clear();

                List<DizilerItems> list = new ArrayList<>();
                pd.progressiveStop();
                try {

                    // Getting JSON Array node
                    JSONArray jsonArray = response.getJSONArray("posts");

                    // looping through all posts
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);


                        DizilerItems serilerItems = new DizilerItems();
                        // Each post must contain all five keys ID, post_title, resim_link, imdb
                        // and fav; getString throws when one is missing, which ends up in the
                        // catch below.
                        serilerItems.setId(obj.getString("ID"));
                        serilerItems.setDiziIsim(obj.getString("post_title"));
                        serilerItems.setResimLink(obj.getString("resim_link"));
                        serilerItems.setImdb(obj.getString("imdb"));
                        serilerItems.setFav(obj.getString("fav"));

                        list.add(serilerItems);


                    }

                    dizilerListesi.addAll(list);

                    // Sorting applies only when the screen name equals the imdb string resource;
                    // the compare is on strings with arguments swapped for descending order, e.g.
                    // "8.5" comes before "7.9".
                    if (gelenIsim.equals(getString(R.string.imdb))) {
                        Collections.sort(dizilerListesi, new Comparator<DizilerItems>() {
                            public int compare(DizilerItems obj1, DizilerItems obj2) {
                                // Descending order by imdb string
                                return obj2.getImdb().compareTo(obj1.getImdb());
                            }
                        });
                    }

                    mAdapter.setMovieList(dizilerListesi);


                } catch (JSONException e) {
                    // Parse failures show the same connection toast as network errors.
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

        // Adding request to request queue

        jsObjRequest.setRetryPolicy(policy);

        // The tag matches the one cancelled in onDestroy.
        jsObjRequest.setTag("REQUEST_FRAG_INNER");
        requestQueue.add(jsObjRequest);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector only watches the event; returning false lets taps still reach the rows.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // Selection is open only to logged-in users; others get a toast and no row is
            // selected.
            boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);

            if (isGiris) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (view != null) {
                    // Maps the touched child view to its adapter position, which onListItemSelect
                    // uses as the selection index.
                    int idx = recyclerView.getChildPosition(view);
                    onListItemSelect(idx);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz_uzun), Toast.LENGTH_SHORT).show();
            }
            super.onLongPress(e);
        }
    }


    /**
     * Collects every selected row as an id-to-name pair in one JSON object, sends it in one
     * background call, and on success marks those rows as favourites; the action mode is finished
     * on every path.
     */
    private void secilenleriFavorilereEkle(final ActionMode mode) {

        final SparseBooleanArray selected = mAdapter
                .getSelectedIds();

        final String favEkle = "1";
        String diziIsim = "";
        String diziId = "";
        final JSONObject jsonObject = new JSONObject();
        // Walks the sparse array backwards and keeps only entries whose value is true; a key is an
        // adapter position, and rows with the same id share one JSON key, so the later one
        // overwrites the earlier.
        for (int i = (selected.size() - 1); i >= 0; i--) {

            if (selected.valueAt(i)) {
                DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                diziId = selectedItem.getId();
                diziIsim = selectedItem.getDiziIsim();

                try {
                    jsonObject.put(diziId, diziIsim);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The call runs off the UI thread; its reply is handled back on it.
        final HTMLoku htmLoku = new HTMLoku(getActivity());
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
                // A reply is treated as success when it contains "true" anywhere, checked before
                // "false"; a reply with neither only closes the mode.
                int controlTrue = control.indexOf("true");
                int controlFalse = control.indexOf("false");
                if (controlTrue != -1) {
                    // Repeats the selection walk so each confirmed row gets fav "1" and its own
                    // toast.
                    for (int i = (selected.size() - 1); i >= 0; i--) {

                        if (selected.valueAt(i)) {
                            DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                            String diziIsim = selectedItem.getDiziIsim();

                            selectedItem.setFav(favEkle);
                            Toast.makeText(getActivity(), diziIsim + (getString(R.string.favorite_added)), Toast.LENGTH_SHORT).show();
                        }


                    }
                } else if (controlFalse != -1) {
                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }

                mode.finish();
            }
        }.execute();

    }

    /**
     * Runs the selection-mode menu; closing the mode in any way clears the selection through
     * onDestroyActionMode.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_diziler, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Finishing the mode is left to secilenleriFavorilereEkle, which does it after the
                // server replies.
                case R.id.menu_fav_add:

                    secilenleriFavorilereEkle(mode);

                    return true;

                case R.id.unselect:

                    mode.finish();
                    return true;
                default:
                    return false;

            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.removeSelection(); // remove selection
            // Resetting to null lets the next long press start a new mode and lets taps open
            // series again.
            mActionMode = null;
        }
    }
}
