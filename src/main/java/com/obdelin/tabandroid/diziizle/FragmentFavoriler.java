/*
 * Shows the signed-in user's favourite series in a grid and lets them open or remove entries. On a
 * fresh start, favorileriAl posts code "2" and the stored email with Volley. The success listener
 * parses the "posts" array into the static favoriListesi and hands it to the adapter. A tap
 * outside selection mode picks a season or episode sync task from the item's "tur" text. A long
 * press starts a contextual action mode in which taps toggle rows, and the remove action sends
 * every selected row in one background call. The static ISFAVORIACTIVE flag is raised in onStart,
 * lowered in onStop and onDestroy, and passed to each sync task.
 */
package com.obdelin.tabandroid.diziizle;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.obdelin.tabandroid.diziizle.adapters.FavorilerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.SyncBolumler;
import com.obdelin.tabandroid.diziizle.sync.SyncSezonlar;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;
import com.telly.mrvector.MrVector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the adapter's click listener and the RecyclerView's touch listener. Single taps
 * arrive through itemClicked, while long presses reach onListItemSelect through the gesture
 * detector.
 */
public class FragmentFavoriler extends Fragment implements ClickListener, RecyclerView.OnItemTouchListener {

    /**
     * Static, so it is shared by every instance. It is true between onStart and onStop and is
     * passed into each sync task created in itemClicked.
     */
    public static boolean ISFAVORIACTIVE;
    /**
     * Static, and read from preferences in onViewCreated with an empty default. Every fetch,
     * removal and sync task sends this value.
     */
    private static String email;
    private static ArrayList<DizilerItems> searchArray = new ArrayList<>();
    /**
     * This static list outlives any one fragment instance. Each successful fetch clears and
     * refills it, it is saved under "FL", and itemClicked reads rows from it by position.
     */
    private static List<DizilerItems> favoriListesi = new ArrayList<>();
    SearchView searchView;
    private SmoothProgressBar pd;
    private AutofitRecyclerView recyclerView;
    private FavorilerAdapter mAdapter;
    private GestureDetectorCompat gestureDetector;
    private RequestQueue requestQueue;
    private Handler handler;
    private SharedPrefSet sharedPrefSet;
    private ActionMode mActionMode;
    private VolleySingleton volleySingleton;
    /**
     * With a 15000 ms socket timeout and 0 retries, a fetch that gets no answer within 15 seconds
     * goes straight to the error listener.
     */
    private int socketTimeout = 15000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private Drawable drawableSearch;
    /**
     * Builds a new fragment on every call and keeps no instance.
     */
    public static FragmentFavoriler getInstance() {
        return new FragmentFavoriler();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volleySingleton = VolleySingleton.getInstance();
        // The queue is taken in onCreate so it already exists when onViewCreated issues the first
        // fetch.
        requestQueue = volleySingleton.getRequestQueue();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favoriler, container, false);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewFavoriler);
        // This fragment is registered as the click listener. onViewCreated later fills the adapter
        // either from the network or from saved state.
        mAdapter = new FavorilerAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        return view;
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every touch is fed to the detector only so it can spot long presses. Returning false
        // leaves the event to the RecyclerView, so taps and scrolling still work.
        gestureDetector.onTouchEvent(e);
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lifts StrictMode restrictions on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        handler = new Handler();
        sharedPrefSet = new SharedPrefSet(getActivity());
        email = sharedPrefSet.getString("email", "");
        drawableSearch = MrVector.inflate(getResources(), R.drawable.icon_search);
        ProgressBarUtil.smoothProgressBarCallBack(pd);
        // A fresh start fetches from the server with code "2". After recreation, the list saved
        // under "FL" is shown and no request is sent.
        if (savedInstanceState == null) {
            favorileriAl("", "2");
        } else {
            favoriListesi = savedInstanceState.getParcelableArrayList("FL");
            mAdapter.setMovieList(favoriListesi);
        }
        recyclerView.addOnItemTouchListener(this);
        // onInterceptTouchEvent feeds this detector, and RecyclerViewOnGestureListener turns its
        // long presses into row selections.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shared list so onViewCreated can restore it without a request. The cast holds
        // because the list is an ArrayList whether it was built in this class or restored from a
        // Bundle.
        outState.putParcelableArrayList("FL", (ArrayList) favoriListesi);
    }
    /**
     * Toggles one row, then keeps the action mode in step with the selection count. The first
     * selected row starts the mode, deselecting the last row finishes it, and the title shows the
     * count, for example "Seçilen 2" with two rows selected.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);
        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null)
            mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();
        if (mActionMode != null) {
            mActionMode.setTitle("Seçilen " + mAdapter.getSelectedCount());
        }
    }
    @Override
    public void itemClicked(View v, int position) {
        v.getId();
        String diziId = favoriListesi.get(position).getId();
        if (mActionMode == null) {
            String cat = favoriListesi.get(position).getTur();
            // The category text is searched for four markers, and the first match in the order
            // Tüm, Kore, Yerli, Animeler decides. For example, a tur containing both "Kore" and
            // "Tüm" goes to SyncSezonlar, and a tur with none of the markers does nothing.
            int k = cat.indexOf("Kore");
            int t = cat.indexOf("Tüm");
            int y = cat.indexOf("Yerli");
            int a = cat.indexOf("Animeler");
            if (t != -1) {
                // The seasons path passes the whole item. The episode paths below pass only its
                // id, with the kind string "kore", "yerli" or "anime".
                new SyncSezonlar(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), favoriListesi.get(position)).doInBackground(email);
            } else if (k != -1) {
                new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), "kore", null).doInBackground(diziId, email);
            } else if (y != -1) {
                new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), "yerli", null).doInBackground(diziId, email);
            } else if (a != -1) {
                new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(), getActivity(), "anime", null).doInBackground(diziId, email);
            }
        } else {
            onListItemSelect(position);
        }
    }
    /**
     * Sends all selected favourites in one removal call, using code "3" and a JSON object mapping
     * series id to name. A repeated id keeps only one entry. The call runs off the UI thread, and
     * the rows are removed only once the server confirms it.
     */
    private void secilenleriFavorilerdenCikart(final ActionMode mode) {
        // Selection is keyed by adapter position. The same SparseBooleanArray is captured so the
        // success path can remove exactly these rows.
        final SparseBooleanArray selected = mAdapter.getSelectedIds();
        final JSONObject jsonObject = new JSONObject();
        for (int i = (selected.size() - 1); i >= 0; i--) {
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
        // The helper is built here on the UI thread, so doInBackground uses only the captured
        // helper, JSON text and email.
        final HTMLoku htmLoku = new HTMLoku(getActivity());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Returns the server's raw reply text, which onPostExecute checks for null and
                // then for "true" or "false".
                return htmLoku.favIslem(jsonObject.toString(), email, "3");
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
                // The reply is judged by substring. Any "true" counts as success even if "false"
                // also appears, and a reply containing neither only closes the action mode.
                int controlTrue = control.indexOf("true");
                int controlFalse = control.indexOf("false");
                if (controlTrue != -1) {
                    // Keys are walked from highest to lowest, so later rows go first and the
                    // positions still waiting stay valid. For example, with rows 1 and 3 selected,
                    // row 3 is removed, then row 1.
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            // The item is read before remove so its name can still be shown in the
                            // toast.
                            DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                            mAdapter.remove(selected.keyAt(i));
                            String diziIsim = selectedItem.getDiziIsim();
                            Toast.makeText(getActivity(), diziIsim + getString(R.string.favori_silindi), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (controlFalse != -1) {
                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }
                // Finishing the mode clears the adapter selection through onDestroyActionMode.
                mode.finish();
            }
        }.execute();
    }
    @Override
    public void onDestroy() {
        pd.progressiveStop();
        // Lowered here as well as in onStop, so the flag is false once this instance is gone.
        ISFAVORIACTIVE = false;
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Raised each time the fragment starts; onStop and onDestroy lower it.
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
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_genel, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(drawableSearch);
        // The filter listener is not attached here. onOptionsItemSelected attaches it when the
        // search item is selected.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        super.onCreateOptionsMenu(menu, inflater);
    }
    int SDK_INT = android.os.Build.VERSION.SDK_INT;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                // Attaches the filter listener when the search item is selected. Until then, this
                // fragment sets no query listener on the view.
                searchView.setOnQueryTextListener(textChangeListener);
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;
    }
    /**
     * Filters on every text change and again on submit with the same text. The null check covers
     * calls made before onCreateView creates the adapter.
     */
    SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // this is your adapter that will be filtered
            if (null != mAdapter) {
                mAdapter.filter(newText);
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (null != mAdapter) {
                mAdapter.filter(query);
            }
            return true;
        }
    };
    public void favorileriAl(final String dizi_ismi, String code) {
        // The endpoint is read from preferences under the key "80", with an empty default.
        String url = sharedPrefSet.getString("80", "");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("email", email);
        // The request goes through the shared Volley queue with the 15-second, no-retry policy.
        // Parsed results arrive in the success listener and failures in the error listener.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, createRequestSuccessListener(dizi_ismi), createRequestErrorListener());
        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);
    }
    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown only while the fragment is still attached, since the error
                // can arrive after the user has left.
                if (handler != null && getActivity() != null && FragmentFavoriler.this.isAdded())
                    handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
            }
        };
    }
    private Response.Listener<JSONObject> createRequestSuccessListener(final String dizi_ismi) {
        // A new list is made for each favorileriAl call, so items from an earlier response are
        // never added again.
        final List<DizilerItems> list = new ArrayList<>();
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both lists are emptied before parsing. If parsing fails, favoriListesi stays
                // empty and setMovieList is not called.
                favoriListesi.clear();
                searchArray.clear();
                try {
                    // Each post needs all five keys. A missing "posts" array or a missing key
                    // throws JSONException, which drops the whole batch and shows the favori_bos
                    // message.
                    JSONArray jsonArray = response.getJSONArray("posts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        DizilerItems serilerItems = new DizilerItems();
                        serilerItems.setId(obj.getString("ID"));
                        serilerItems.setDiziIsim(obj.getString("post_title"));
                        serilerItems.setTur(obj.getString("tur"));
                        serilerItems.setResimLink(obj.getString("resim_link"));
                        serilerItems.setFav(obj.getString("fav"));
                        list.add(serilerItems);
                    }
                    favoriListesi.addAll(list);
                    mAdapter.setMovieList(favoriListesi);
                } catch (JSONException e) {
                    Activity activity = getActivity();
                    if (activity != null && FragmentFavoriler.this.isAdded()) {
                        String errormsg = getResources().getString(R.string.favori_bos);
                        Toast.makeText(activity, errormsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // Maps the press point to the row under it. A press between rows finds no view and
            // selects nothing.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                int idx = recyclerView.getChildPosition(view);
                onListItemSelect(idx);
            }
            super.onLongPress(e);
        }
    }
    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_fav, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the menu changes after onCreateActionMode builds
            // it.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean isSelected = true;
            switch (item.getItemId()) {
                case R.id.menu_fav_remove:
                    // The mode is not finished here. The removal task finishes it once the server
                    // answers or the request fails.
                    secilenleriFavorilerdenCikart(mode);
                    break;
                case R.id.unselect:
                    mode.finish();
                    break;
                default:
                    isSelected = false;
                    break;
            }
            return isSelected;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether by unselect, back or after a removal. It clears
            // the selection and resets mActionMode, so the next long press starts a new mode.
            mAdapter.removeSelection();
            mActionMode = null;
        }
    }
}
