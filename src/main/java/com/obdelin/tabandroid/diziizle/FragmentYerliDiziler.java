/*
 * Loads a list of series as JSON for the term id stored in shared preferences and lets a logged-in
 * user long-press items, select several and add them to favourites on the server. On a fresh start
 * the list is fetched once through a Volley request; on recreation it comes from the saved state
 * bundle. A tap passes the series id to SyncBolumler unless a selection action mode is open, in
 * which case taps toggle selection instead. Long presses reach a gesture detector that is fed from
 * the recycler's touch interception. Static fields carry a pending favourite value set from
 * outside, which onStart applies to the last tapped item.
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
import com.obdelin.tabandroid.diziizle.adapters.YerliAdapter;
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

/**
 * Acts as both the adapter's click listener and the recycler's item touch listener, so plain taps
 * arrive through itemClicked and raw touches go to the gesture detector.
 */
public class FragmentYerliDiziler extends Fragment implements
        ClickListener,RecyclerView.OnItemTouchListener {


    /**
     * Backing list for the adapter, replaced from the saved bundle on recreation and cleared and
     * refilled on each successful fetch; it must stay an ArrayList because onSaveInstanceState
     * casts it to one.
     */
    private List<DizilerItems> dizilerListesi = new ArrayList<>();

    private SmoothProgressBar pd;

    private AutofitRecyclerView recyclerView;
    private YerliAdapter mAdapter;
    private SharedPrefSet sharedPrefSet;
    /**
     * Static, so they are shared by every instance of this fragment; each onViewCreated reloads
     * them from preferences.
     */
    private static String termId, gelenIsim, email = "";


    /**
     * True between onStart and onStop or onDestroy, and passed to SyncBolumler when an item is
     * tapped.
     */
    public static boolean ISFAVORIACTIVE = false;

    /**
     * Pending favourite value written by setFav. onStart applies it once to the item at mPosition,
     * only when isSezonlar is also true, then resets it to empty.
     */
    private static String fav = "";
    private static boolean isSezonlar = false;
    /**
     * Position of the last tapped item, which onStart uses as the target of a pending favourite
     * update.
     */
    int mPosition;

    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    int SDK_INT = Build.VERSION.SDK_INT;
    private int socketTimeout = 15000;// 15 seconds
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One attempt with a 15000 ms timeout and no retries, applied to the list request.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Non-null only while a selection mode is open; the callback's onDestroyActionMode sets it
     * back to null.
     */
    private ActionMode mActionMode;
    private GestureDetectorCompat gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onDestroy can cancel the list request by its tag.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_inner, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewDiziler);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartAppSDK.init(
                getActivity(),
                "YOUR_STARTAPP_DEV_ID", // StartApp developer ID
                "YOUR_STARTAPP_APP_ID", // StartApp app ID
                false
        );

        mAdapter = new YerliAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        sharedPrefSet = new SharedPrefSet(getActivity());
        // Missing keys fall back to empty strings, so the request then carries an empty term_id.
        termId = sharedPrefSet.getString("term_id", "");
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
        email = sharedPrefSet.getString("email", "");

        // Reports a screen view named after the title read from preferences.
        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(gelenIsim);
        t.send(new HitBuilders.AppViewBuilder().build());

        getActivity().setTitle(gelenIsim);

        // A fresh start fetches from the server; a recreation reuses the list saved under "DL"
        // with no network call.
        if(savedInstanceState == null)
            dizileriAl();
        else {
            dizilerListesi = savedInstanceState.getParcelableArrayList("DL");
            mAdapter.setMovieList(dizilerListesi);
        }

        // The detector only sees events passed to it by onInterceptTouchEvent, so this listener is
        // what makes long presses work.
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(),new RecyclerViewOnGestureListener());
        setHasOptionsMenu(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because the field is only ever assigned ArrayList instances.
        outState.putParcelableArrayList("DL", (ArrayList<? extends Parcelable>) dizilerListesi);
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        public void onLongPress(MotionEvent e) {
            // Only logged-in users can select items; others get a toast and nothing is selected.
            boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
            if (!isGiris) {
                Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz_uzun), Toast.LENGTH_SHORT).show();
            } else {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null) {

                    // Adapter position of the pressed child, used as the selection key.
                    int idx = recyclerView.getChildPosition(view);
                    onListItemSelect(idx);
                }
            }
            super.onLongPress(e);
        }
    }


    /**
     * Toggles one position and keeps the action mode in step with the selection count: the first
     * selected item starts the mode, and deselecting the last one finishes it. Example: selecting
     * positions 3 and 5 gives the title "Seçilen 2", and deselecting both ends the mode.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);

        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            mActionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle("Seçilen "
                    + mAdapter.getSelectedCount());
    }

    @Override
    public void itemClicked(View v, int position) {
        mPosition = position;
        final String diziId = dizilerListesi.get(position).getId();

        // With no action mode open, a tap passes the series id and the email to SyncBolumler.
        // Otherwise it toggles that item's selection, just like a long press.
        if(mActionMode == null)
            new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), "yerli", null).doInBackground(diziId, email);
        else
            onListItemSelect(position);
    }

    /**
     * Builds the contextual menu for the selection. Its destroy callback is the one place where
     * both the selection and mActionMode are reset.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_diziler, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu does not change after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_fav_add:
                    // The mode is not finished here; secilenleriFavorilereEkle finishes it after
                    // the server replies.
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
            // Clearing the selection and nulling mActionMode lets the next long press start a new
            // mode.
            mAdapter.removeSelection();
            mActionMode = null;
        }
    }

    /**
     * Sends every selected series in one request as a JSON object mapping id to name, such as
     * {"12":"A","7":"B"}, with code "1". On a reply containing "true", it marks the same items as
     * favourites locally. The same selected array is walked again in onPostExecute. The action
     * mode, whose destroy callback clears the selection, is finished only after that.
     */
    private void secilenleriFavorilereEkle(final ActionMode mode) {
        final SparseBooleanArray selected = mAdapter.getSelectedIds();
        final JSONObject jsonObject = new JSONObject();
        // Walks the entries from last to first, and only those whose value is true count as
        // selected.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                final String diziId = selectedItem.getId();
                final String diziIsim = selectedItem.getDiziIsim();

                try {
                    // A JSONException here leaves that item out, but the rest are still sent.
                    jsonObject.put(diziId, diziIsim);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The call runs off the UI thread; its reply is handled back on it. The returned body has
        // "\n" after each line.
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

                // "true" is tested first, so a body containing both words counts as success; a
                // body containing neither gives no toast and simply ends the mode.
                int controlTrue = control.indexOf("true");
                int controlFalse = control.indexOf("false");

                if(controlTrue!=-1) {
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                            String diziIsim = selectedItem.getDiziIsim();
                            // Shows one toast per added item, with its name followed by the
                            // favorite_added string.
                            selectedItem.setFav("1");
                            Toast.makeText(getActivity(), diziIsim + getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if(controlFalse!=-1){
                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }

                // Finishing the mode triggers onDestroyActionMode, which clears the selection.
                mode.finish();
            }
        }.execute();
    }

    @Override
    public void onDestroy() {

        pd.progressiveStop();
        if(requestQueue!=null){
            // Cancelling by tag stops delivery of the list request if it is still pending, so its
            // listeners do not run after destruction.
            requestQueue.cancelAll("REQUEST_FRAG_INNER");
        }

        ISFAVORIACTIVE = false;
        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();
        // Runs only once a list exists, since an empty list would make the lookup at mPosition
        // fail.
        if(mAdapter!=null && dizilerListesi.size()>0){
            // Applies a value left by setFav once, to the last tapped item; fav is then emptied
            // while isSezonlar keeps its value. Example: after setFav("1", true), returning here
            // sets that item's fav to "1" and redraws the list.
            if(!TextUtils.isEmpty(fav) && isSezonlar){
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
     * Static, so the value reaches whichever instance runs onStart next.
     */
    public static void setFav(String fav, boolean sezonlar){
        FragmentYerliDiziler.fav = fav;
        isSezonlar = sezonlar;
    }

    /**
     * Queues the list request and returns at once; the reply later replaces the list contents
     * through the listeners below.
     */
    public void dizileriAl(){
        String link = sharedPrefSet.getString("75", "");
        String url;

        pd.progressiveStart();

        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        if (isGiris) {
            url = link + "?email=" + Uri.encode(email) + "&term_id=" + termId;
        } else {
            // Logged-out users send an empty email parameter, such as "L?email=&term_id=7".
            url = link + "?email=" + "&term_id=" + termId;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The list is cleared as soon as a reply arrives. Items are parsed into a
                        // separate list first, so a malformed entry means nothing from this reply
                        // is added.
                        dizilerListesi.clear();
                        List<DizilerItems> list = new ArrayList<>();

                        pd.progressiveStop();
                        try {
                            // Each post needs ID, post_title, resim_link, imdb and fav; any
                            // missing key raises JSONException and aborts the whole parse.
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                DizilerItems serilerItems = new DizilerItems();
                                serilerItems.setId(obj.getString("ID"));
                                serilerItems.setDiziIsim(obj.getString("post_title"));
                                serilerItems.setResimLink(obj.getString("resim_link"));
                                serilerItems.setImdb(obj.getString("imdb"));
                                serilerItems.setFav(obj.getString("fav"));
                                list.add(serilerItems);

                            }
                            dizilerListesi.addAll(list);
                            // Only the screen whose title equals the imdb string sorts, highest
                            // first. The comparison is on strings, so "8.5" comes before "7.9",
                            // but "10" comes after "9.1" because '1' sorts below '9'.
                            if (gelenIsim.equals(getString(R.string.imdb))) {
                                Collections.sort(dizilerListesi, new Comparator<DizilerItems>() {
                                    public int compare(final DizilerItems obj1, final DizilerItems obj2) {
                                        return obj2.getImdb().compareTo(obj1.getImdb());
                                    }
                                });
                            }
                            mAdapter.setMovieList(dizilerListesi);
                        } catch (JSONException e) {
                            // On a parse error the toast is posted and the list stays empty.
                            handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
                            pd.progressiveStop();

                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on a network failure or a timeout, after the single attempt the
                        // retry policy allows.
                        handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
                        pd.progressiveStop();
                    }
                });

        // The tag matches the one cancelled in onDestroy.
        jsObjRequest.setRetryPolicy(policy);
        // Set the tag on the request.
        jsObjRequest.setTag("REQUEST_FRAG_INNER");
        requestQueue.add(jsObjRequest);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every touch on the list goes to the detector so it can spot long presses. Returning
        // false leaves the events to the children, so taps still reach the adapter's click
        // handling.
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
