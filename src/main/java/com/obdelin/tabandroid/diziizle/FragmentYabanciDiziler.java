/*
 * Shows a grid of series fetched as JSON, opens seasons for a tapped row, and lets a logged-in
 * user long-press rows to select several and add them to favourites. onViewCreated reads the
 * screen name, term id and email from shared preferences, then either requests the list through
 * Volley in dizileriAl or restores the list saved under "DL". A tap outside selection mode hands
 * the row to SyncSezonlar, while inside selection mode it toggles the row. The static setFav
 * stores a favourite value and a flag, which onStart writes into the last tapped row (mPosition).
 * ISFAVORIACTIVE is true from onStart until onStop or onDestroy.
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
import com.obdelin.tabandroid.diziizle.adapters.YabanciDizilerAdapter;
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
 * Serves as the adapter's click listener and as an item touch listener on the RecyclerView,
 * passing touches to a gesture detector so long presses can start multi-selection.
 */
public class FragmentYabanciDiziler extends Fragment implements ClickListener, RecyclerView.OnItemTouchListener {

    private AutofitRecyclerView recyclerView;
    private YabanciDizilerAdapter mAdapter;
    /**
     * Rows currently shown. It always holds an ArrayList, from this initializer or from
     * getParcelableArrayList, which is why onSaveInstanceState can cast it.
     */
    private List<DizilerItems> dizilerListesi = new ArrayList<>();
    private SharedPrefSet sharedPrefSet;
    private String gelenIsim, termId;
    private SmoothProgressBar pd;
    private GestureDetectorCompat gestureDetector;
    private ActionMode mActionMode;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;

    /**
     * Static, so setFav can write fav without an instance; the values are shared by every instance
     * of this fragment.
     */
    private static String email = "", fav = "";
    int SDK_INT = android.os.Build.VERSION.SDK_INT;
    private int socketTimeout = 15000;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Passed to SyncSezonlar on each tap; onStart sets it true, and onStop and onDestroy set it
     * false.
     */
    public static boolean ISFAVORIACTIVE;

    private static boolean isSezonlar = false;
    /**
     * Allows 15000 ms and zero retries, so a request that times out reaches the error listener
     * after a single attempt.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Index of the last tapped row; onStart writes the pending fav value into this row.
     */
    int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue is fetched once per fragment creation; onDestroy cancels every request tagged
        // "REQUEST_FRAG_INNER" on it.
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

        StartAppSDK.init(getActivity(), "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
        mAdapter = new YabanciDizilerAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        ProgressBarUtil.smoothProgressBarCallBack(pd);

        sharedPrefSet = new SharedPrefSet(getActivity());
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
        termId = sharedPrefSet.getString("term_id", "");
        email = sharedPrefSet.getString("email", "");

        // Analitics
        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(gelenIsim);
        t.send(new HitBuilders.AppViewBuilder().build());

        getActivity().setTitle(gelenIsim);

        // On first creation the list comes from the network; on recreation the list saved in
        // onSaveInstanceState is shown and no request is made.
        if (savedInstanceState == null) {
            dizileriAl();
        } else {

            dizilerListesi = savedInstanceState.getParcelableArrayList("DL");
            mAdapter.setMovieList(dizilerListesi);
        }

        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(),
                new RecyclerViewOnGestureListener());

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the rows are saved, under the key that onViewCreated reads back.
        outState.putParcelableArrayList("DL", (ArrayList<DizilerItems>) dizilerListesi);
    }

    /**
     * Toggles the row, then keeps the action mode in step with the count: it starts on the first
     * selection and finishes when the count drops to zero. The title shows the count, so two
     * selected rows give "Seçilen 2".
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);

        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            mActionMode = ((ActionBarActivity) getActivity())
                    .startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle("Se\u00e7ilen "
                    + mAdapter.getSelectedCount());
    }

    @Override
    public void itemClicked(View v, int position) {

        mPosition = position;
        dizilerListesi.get(position).getId();
        // With no action mode, a tap opens season syncing for the row; during selection the tap
        // only toggles that row.
        if (mActionMode == null) {

            new SyncSezonlar(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), dizilerListesi.get(position)).doInBackground(email);

        } else {
            onListItemSelect(position);
        }
    }

    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_diziler, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // True marks the item as handled; any other id returns false so it can be handled
            // elsewhere.
            boolean ret = true;
            switch (item.getItemId()) {

                case R.id.menu_fav_add:
                    secilenleriFavorilereEkle(mode);
                    break;

                case R.id.unselect:
                    mode.finish();
                    break;

                default:
                    ret = false;
                    break;
            }

            return ret;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, whether from a menu action or from the count dropping
            // to zero. Nulling mActionMode lets the next long press start a new mode.
            mAdapter.removeSelection();
            mActionMode = null;
        }

    }

    /**
     * Builds a JSON object that maps each selected series id to its name, so a repeated id
     * overwrites the earlier entry. It then sends the object with the email and "1" through
     * favIslem and, on success, marks each selected row with fav "1". Every path past the isAdded
     * check finishes the mode.
     */
    private void secilenleriFavorilereEkle(final ActionMode mode) {
        String diziId, diziIsim;
        final SparseBooleanArray selected = mAdapter.getSelectedIds();

        final JSONObject jsonObject = new JSONObject();

        // Walks the selection from its last index down and skips entries whose value is false.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                DizilerItems selecteditem = mAdapter.getItem(selected.keyAt(i));
                diziId = selecteditem.getId();
                diziIsim = selecteditem.getDiziIsim();
                try {
                    jsonObject.put(diziId, diziIsim);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Created on the UI thread, then used only inside doInBackground.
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
                // The reply is matched by substring, so "true" wins if both words appear. If
                // neither appears, no toast is shown and nothing is marked.
                int controlTrue = control.indexOf("true");
                int controlFalse = control.indexOf("false");
                if (controlTrue != -1) {

                    // Reuses the selection captured before the request and shows one toast for
                    // each selected row.
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            DizilerItems selecteditem = mAdapter.getItem(selected.keyAt(i));
                            String diziIsim = selecteditem.getDiziIsim();
                            selecteditem.setFav("1");

                            Toast.makeText(getActivity(), diziIsim + getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (controlFalse != -1) {

                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }

                // Finishing the mode calls onDestroyActionMode, which clears the selection and
                // resets mActionMode.
                mode.finish();
            }
        }.execute();

    }

    /**
     * A long press selects a row only when the "LOGIN" preference is true; otherwise a toast asks
     * the user to sign in.
     */
    private class RecyclerViewOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {

            boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);

            if (isGiris == true) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (view != null) {
                    // The child under the touch point gives the adapter position passed to
                    // onListItemSelect. If the press lands between items, view is null and nothing
                    // is selected.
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
    public void onDestroy() {
        // Cancelling by tag stops Volley from delivering replies to this fragment's listeners
        // after it is destroyed.
        pd.progressiveStop();
        if (requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_INNER");
        }
        ISFAVORIACTIVE = false;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // fav is cleared once written to the row at mPosition, so it is applied once, to the list
        // it came back to.
        if (mAdapter != null && dizilerListesi.size() > 0) {

            // Applies only when setFav supplied a non-empty value with the flag set true;
            // notifyDataSetChanged redraws the grid with the new value.
            if (!TextUtils.isEmpty(fav) && isSezonlar == true) {
                dizilerListesi.get(mPosition).setFav(fav);
                fav = "";
                mAdapter.notifyDataSetChanged();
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
     * Stores the value and flag in static fields, so they wait for the next onStart of any
     * instance of this fragment.
     */
    public static void setFav(String gelenfav, boolean issezonlar) {
        fav = gelenfav;
        isSezonlar = issezonlar;
    }

    public void dizileriAl() {

        String link = sharedPrefSet.getString("75", "");

        pd.progressiveStart();
        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        final String jsonUrl;

        if (isGiris == true) {

            jsonUrl = link + "?email=" + Uri.encode(email) + "&term_id=" + termId;
        } else {

            jsonUrl = link + "?email=&term_id=" + termId;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(jsonUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Clearing first means a reply replaces the list instead of appending to
                        // it. Rows are gathered in diziList and added only after the whole loop
                        // succeeds, so a parse error leaves the list empty rather than half
                        // filled.
                        dizilerListesi.clear();
                        List<DizilerItems> diziList = new ArrayList<DizilerItems>();

                        pd.progressiveStop();
                        try {

                            // getting posts array
                            JSONArray posts = response.getJSONArray("posts");

                            // looping through all posts
                            for (int i = 0; i < posts.length(); i++) {

                                JSONObject obj = posts.getJSONObject(i);

                                DizilerItems serilerItems = new DizilerItems();
                                // Each field is read with getString, so a post missing any of
                                // these keys throws and ends parsing for the whole reply.
                                serilerItems.setId(obj.getString("ID"));
                                serilerItems.setDiziIsim(obj.getString("post_title"));
                                serilerItems.setResimLink(obj.getString("resim_link"));
                                serilerItems.setImdb(obj.getString("imdb"));
                                serilerItems.setFav(obj.getString("fav"));
                                diziList.add(serilerItems);

                            }

                            dizilerListesi.addAll(diziList);

                            // Sorts only on the screen whose name equals the imdb string. The imdb
                            // values are compared as strings with the arguments swapped, giving a
                            // descending order by characters, so "8.5" comes before "7.9".
                            if (gelenIsim.equals(getString(R.string.imdb))) {
                                Collections.sort(dizilerListesi, new Comparator<DizilerItems>() {
                                    @Override
                                    public int compare(final DizilerItems object1,
                                                       final DizilerItems object2) {
                                        return object2.getImdb().compareTo(object1.getImdb());
                                    }
                                });
                            }
                            mAdapter.setMovieList(dizilerListesi);

                        } catch (JSONException e) {

                            // Posted through the main-looper handler, which shows the toast on the
                            // UI thread.
                            handler.post(new ShowToast(getActivity().getString(
                                    R.string.connection_problem), getActivity()));

                            pd.progressiveStop();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                handler.post(new ShowToast(getActivity().getString(
                        R.string.connection_problem), getActivity()));

                pd.progressiveStop();
            }
        });
        jsObjRequest.setRetryPolicy(policy);
        // The tag ties this request to the cancelAll call in onDestroy.
        jsObjRequest.setTag("REQUEST_FRAG_INNER");
        requestQueue.add(jsObjRequest);

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        // Every touch goes to the gesture detector to catch long presses. Returning false leaves
        // taps and scrolling to the RecyclerView and the adapter's click listener.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
