/*
 * Shows one category of series as a grid. On view creation it reads the email, term_id and sort
 * name from SharedPrefSet and takes cat_id and cat_name from the arguments. It then either
 * restores the list saved under "DL" or loads it with dizileriAl through the shared Volley queue.
 * A tap opens the next screen through SyncSezonlar or SyncBolumler, chosen by term_id, and a long
 * press by a logged-in user starts a contextual action mode whose selection lives in the adapter.
 * Its favourite action sends the selected ids and names through HTMLoku.favIslem, and the static
 * fav and isSezonlar, set through setFav, let onStart mark the row at mPosition.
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
import com.obdelin.tabandroid.diziizle.adapters.TurlerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.SyncBolumler;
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
 * Serves as the adapter's click listener and as a RecyclerView touch listener; the touch side only
 * forwards events to the gesture detector so long presses can be recognised.
 */
public class FragmentTur extends Fragment implements ClickListener, RecyclerView.OnItemTouchListener {


    private AutofitRecyclerView recyclerView;
    private TurlerAdapter mAdapter;
    /**
     * Handed to the adapter with setMovieList and indexed by adapter position in itemClicked and
     * onStart. It is cleared and refilled on each successful load and replaced when state is
     * restored.
     */
    private List<DizilerItems> dizilerListesi = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment; only setFav
     * changes it.
     */
    private static boolean isSezonlar = false;
    private String catName;
    private String catId;
    private GestureDetectorCompat gestureDetector;
    private android.support.v7.view.ActionMode mActionMode;
    private SmoothProgressBar pd;
    private SharedPrefSet sharedPrefSet;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * Set true in onStart and false in onStop and onDestroy, then passed to the sync classes when
     * an item is tapped.
     */
    public static boolean ISFAVORIACTIVE ;
    private String termId;
    private String yer;
    private static String email="";
    /**
     * Holds a favourite value pushed in through setFav until onStart applies it and resets it to
     * empty.
     */
    private static String fav="";
    private String yab;
    private String kore;
    private String anim;

    /**
     * Compared with R.string.imdb after a load to decide whether the list is sorted by rating.
     */
    private static String gelenIsim;
    int SDK_INT = Build.VERSION.SDK_INT;
    private int socketTimeout = 15000;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A 15000 ms timeout with zero retries, so a request that times out reaches the error listener
     * after a single attempt.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout , 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is taken here, before any view exists, so that onDestroy can cancel the tagged
        // requests even if loading never finished.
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

        StartAppSDK.init(getActivity(), "YOUR_DEV_ID", "YOUR_APP_ID", false);

        mAdapter = new TurlerAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);
        ProgressBarUtil.smoothProgressBarCallBack(pd);
        sharedPrefSet = new SharedPrefSet(getActivity());
        // All three preferences default to an empty string; a termId that matches none of the four
        // values checked in itemClicked makes a normal tap do nothing.
        termId  = sharedPrefSet.getString("term_id","") ;
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM","");
        email = sharedPrefSet.getString("email","");
        Bundle bundle = getArguments();
        // Without arguments catId and catName stay null and the toolbar title is left unchanged.
        if (bundle != null) {
            catId = bundle.getString("cat_id");

            // Toolbar başlığını güncelliyoruz.
            catName = bundle.getString("cat_name");
            getActivity().setTitle(catName);

        }

        //Analytics
        Tracker t = ((DizitabAPP) getActivity().getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        // Set screen name.
        // Where path is a String representing the screen name.
        t.setScreenName(catName);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());


        // A fresh start hits the network. A recreated fragment takes the list it saved under "DL"
        // in onSaveInstanceState, so rotating the screen does not reload it.
        if(savedInstanceState == null)
            dizileriAl();
        else{
            dizilerListesi = savedInstanceState.getParcelableArrayList("DL");
            mAdapter.setMovieList(dizilerListesi);
        }
        recyclerView.addOnItemTouchListener(this);
        // create a GestureDetector
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());

        // Lets the fragment take part in the options menu.
        setHasOptionsMenu(true);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because dizilerListesi is only ever assigned an ArrayList, either the
        // field initialiser or getParcelableArrayList.
        outState.putParcelableArrayList("DL", (ArrayList) dizilerListesi);
    }

    /**
     * The first selection opens the action mode and clearing the last one finishes it. Finishing
     * runs onDestroyActionMode, which nulls mActionMode. For example, selecting two rows shows
     * "Seçilen 2", and deselecting one changes it to "Seçilen 1".
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;//Check if any items are already selected or not

        if (hasCheckedItems && mActionMode == null)
            //there are some selected items, start the actionMode
            mActionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            //there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle("Seçilen " +mAdapter.getSelectedCount());


    }

    /**
     * While the action mode is open a tap toggles the row's selection instead of opening it. The
     * position is kept in mPosition so onStart can later update that row.
     */
    @Override
    public void itemClicked(View v, int position) {


        mPosition = position;

        String diziId = dizilerListesi.get(position).getId();

        if (mActionMode == null) {
            // term_id "1" hands SyncSezonlar the whole item and the email. "183", "184" and "239"
            // hand SyncBolumler the series id, the email and the label "kore", "yerli" or "anime"
            // respectively.
            if(TextUtils.equals(termId,"1"))
                new SyncSezonlar(ISFAVORIACTIVE, pd,position, getActivity(), getActivity(), dizilerListesi.get(position)).doInBackground(email);
            else if(TextUtils.equals(termId,"183"))
                new SyncBolumler(ISFAVORIACTIVE, pd, position,  getActivity(),getActivity(),"kore",null).doInBackground(diziId,email);
            else if(TextUtils.equals(termId,"184"))
                new SyncBolumler(ISFAVORIACTIVE, pd, position,  getActivity(),getActivity(),"yerli",null).doInBackground(diziId,email);
            else if(TextUtils.equals(termId,"239"))
                new SyncBolumler(ISFAVORIACTIVE, pd, position,  getActivity(),getActivity(), "anime",null).doInBackground(diziId,email);

        } else {
                onListItemSelect(position);
        }
    }

    /**
     * Builds one JSON object whose keys are series ids and whose values are names, so a repeated
     * id keeps only its last name. Entries of the sparse array whose value is false are skipped.
     */
    private void secilenleriFavorilereEkle(final android.support.v7.view.ActionMode mode){

        final SparseBooleanArray selected = mAdapter.getSelectedIds();//Get selected ids

        final JSONObject jsonObject = new JSONObject();
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {

                DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                String diziId = selectedItem.getId();
                String diziIsim = selectedItem.getDiziIsim(); // Dizi adı
                try {
                    jsonObject.put(diziId,diziIsim);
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
                // Runs on the background thread; the result string is read in onPostExecute.
                return htmLoku.favIslem(jsonObject.toString(),email,"1");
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

                // The reply is checked by substring. If "true" appears anywhere, every selected
                // item gets fav "1" and its own toast, even when "false" also appears. A reply
                // with neither word shows nothing and only closes the mode.
                int controlTrue = control.indexOf("true");
                int controlFalse = control.indexOf("false");
                if(controlTrue !=-1) {

                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {

                            DizilerItems selectedItem = mAdapter.getItem(selected.keyAt(i));
                            String diziIsim = selectedItem.getDiziIsim(); // Dizi adı
                            selectedItem.setFav("1");

                            Toast.makeText(getActivity(), diziIsim + getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if(controlFalse != -1){
                    Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }

                // Comes after the loop because finishing runs onDestroyActionMode, which calls
                // removeSelection on the adapter that the loop reads from.
                mode.finish();
            }
        }.execute();

    }



    /**
     * Supplies the contextual menu for multi-selection; the mode is started from onListItemSelect.
     */
    private final class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_diziler, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Returning false reports that the menu needed no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_fav_add:
                    secilenleriFavorilereEkle(mode);

                    return true;

                case R.id.unselect:
                    mode.finish();
                    return true;

                default:
                    // Unhandled items return false so other handlers can process them.
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Runs however the mode ends (the unselect item, a favourite request, the back key or
            // the last deselection), so the selection is always cleared and the next plain tap
            // opens an item again.
            mAdapter.removeSelection();  // remove selection
            mActionMode = null;
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Selection is only possible when the LOGIN preference is true; otherwise a toast explains
         * that. findChildViewUnder returns null when the press lands between cells, and then
         * nothing is selected.
         */
        public void onLongPress(MotionEvent e) {
            boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
            if(isGiris) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    int idx = recyclerView.getChildPosition(view);
                    onListItemSelect(idx);
                }
            }
            else
                Toast.makeText(getActivity(),getString(R.string.giris_yapmalisiniz_uzun),Toast.LENGTH_SHORT).show();
            super.onLongPress(e);

        }
    }



    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Each event is fed to the detector, and returning false leaves the RecyclerView and the
        // adapter's click handling to receive it too.
        gestureDetector.onTouchEvent(e);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onDestroy() {
        // The tag matches the one set in dizileriAl, so a pending load is cancelled and its
        // listeners are not called after the fragment is gone.
        pd.progressiveStop();
        if(requestQueue!=null){
            requestQueue.cancelAll("REQUEST_FRAG_INNER");
        }

        ISFAVORIACTIVE= false;
        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();

        // A value stored through setFav is applied to the row at mPosition only when the list is
        // not empty and isSezonlar is true, and then cleared.
        if(mAdapter!=null && dizilerListesi.size()>0){
            // For example, after setFav("1", true) is called elsewhere, returning here sets fav
            // "1" on the row at mPosition. Clearing fav makes the update apply once, while
            // isSezonlar stays true until setFav is called again.
            if(!TextUtils.isEmpty(fav) && isSezonlar == true) {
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

    int mPosition;
    /**
     * Static, so it can be called without a reference to the fragment; the values are applied in
     * the next onStart.
     */
    public static void setFav(String favContent,boolean isSezon ){
        fav = favContent;
        isSezonlar = isSezon;
    }


    /**
     * The base link comes from the preference stored under "75". For a logged-in user with the
     * email "a b@x" and catId 5, the URL becomes link + "?email=a%20b%40x&term_id=5". A guest
     * sends an empty email, and catId is appended without encoding.
     */
    public void dizileriAl(){

        String link = sharedPrefSet.getString("75", "");
        pd.progressiveStart();
        String url ="";
        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        if (isGiris)
            url = link +"?email="+ Uri.encode(email)+"&term_id="+catId;
        else
            url = link +"?email="+""+"&term_id="+catId;

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The list is cleared only on a successful response, so a failed request
                        // leaves the rows already shown.
                        dizilerListesi.clear();
                        DizilerItems serilerItems;
                        List<DizilerItems> items = new ArrayList<>();
                        pd.progressiveStop();
                        try {

                            // Each post needs ID, post_title, resim_link, imdb and fav. A missing
                            // key throws JSONException, which skips the rest of the items, the
                            // addAll and setMovieList, leaving the cleared list empty.
                            JSONArray jsonArray = response.getJSONArray("posts");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);
                                serilerItems = new DizilerItems();
                                serilerItems.setId(obj.getString("ID"));
                                serilerItems.setDiziIsim(obj.getString("post_title"));
                                serilerItems.setResimLink(obj.getString("resim_link"));
                                serilerItems.setImdb(obj.getString("imdb"));
                                serilerItems.setFav(obj.getString("fav"));


                                items.add(serilerItems);
                            }

                            dizilerListesi.addAll(items);
                            // Sorts in descending order of the imdb strings, so "8.7" comes before
                            // "7.9". With the default empty gelenIsim the server order is kept.
                            if (gelenIsim.equals(getString(R.string.imdb))) {
                                Collections.sort(dizilerListesi, new Comparator<DizilerItems>() {
                                    @Override
                                    public int compare(DizilerItems obj1, DizilerItems obj2) {

                                        return obj2.getImdb().compareTo(obj1.getImdb());
                                    }
                                });
                            }
                            mAdapter.setMovieList(dizilerListesi);


                        } catch (JSONException e) {
                            // Goes through the main-thread handler, the same way the error
                            // listener shows its toast.
                            handler.post(new ShowToast(getActivity().getString(R.string.connection_problem),getActivity()));
                            pd.progressiveStop();



                        }
                    }
                }, new Response.ErrorListener() {



                    @Override
                    public void onErrorResponse(VolleyError error) {

                        handler.post(new ShowToast(getActivity().getString(R.string.connection_problem),getActivity()));

                        pd.progressiveStop();
                    }
                });
        // The policy and the tag must be set before add; the tag is what onDestroy cancels by.
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_INNER");
        requestQueue.add(jsObjRequest);

    }

}
