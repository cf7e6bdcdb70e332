/*
 * Lists the most recent comments page by page and lets the user filter them or open the post they
 * belong to. SyncLastComments builds a GET URL from a stored prefix plus the page number and
 * queues it on the shared Volley queue. The success listener parses the "comment" array, appends
 * it to yorumlarList and hands that list to the adapter. An endless scroll listener asks for each
 * next page, the refresh item clears the list and starts again from page 1, and the search box
 * filters through the adapter. The list and the last page number are saved so a recreated screen
 * can be rebuilt without a new fetch.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.SonYorumlarAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.YorumlarItems;
import com.obdelin.tabandroid.diziizle.listener.EndlessRecyclerOnScrollListener;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySonYorumlar extends BaseFragmentActivity implements ClickListener {


    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private RecyclerView recyclerView;
    private List<YorumlarItems> yorumlarList=new ArrayList<>();
    private List<YorumlarItems> yorumlarListMore=new ArrayList<>();
    private SharedPrefSet sharedPrefSet;
    private JsonObjectRequest jsObjRequest;
    private SmoothProgressBar pd;
    private ImageLoader imageLoader;
    private Toolbar toolbar;
    private String link;
    private Drawable drawableRefresh,drawableSearch;
    private Handler handler;
    private int position;
    // The last page asked for, so a recreated screen goes on from the page after it (on a turn,
    // an answer still on its way lands in the same list).
    private int sayfa = 1;
    private SonYorumlarAdapter mAdapter;
    SearchView searchView;

    int SDK_INT= Build.VERSION.SDK_INT;
    int socketTimeout = 15000;
    /**
     * One attempt with a 15-second timeout. With zero retries, the backoff multiplier never
     * applies.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,   DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * comment_date must be in year-month-day hour:minute:second form. Any other shape throws
     * ParseException in onResponse.
     */
    private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.son_yorumlar);
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);

        // Sends one screen view under this activity's local class name on every onCreate,
        // recreation included.
        Tracker t = ((DizitabAPP) getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());

        sharedPrefSet=new SharedPrefSet(this);

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        imageLoader = volleySingleton.getImageLoader();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pd = (SmoothProgressBar) findViewById(R.id.progressBar);
        // The menu icons are inflated once here and attached in onCreateOptionsMenu.
        drawableRefresh= MrVector.inflate(getResources(), R.drawable.icon_refresh);
        drawableSearch= MrVector.inflate(getResources(), R.drawable.icon_search);
        handler=new Handler(Looper.getMainLooper());

        // A fresh start fetches page 1. After recreation the saved "yl" list is reused without a
        // new request, unless it is empty because page 1 had not arrived yet.
        if(savedInstanceState==null){
        SyncLastComments(1);
    } else {

        // sayfa falls back to 1 when the saved state holds no page number.
        yorumlarList=savedInstanceState.getParcelableArrayList("yl");
        sayfa=savedInstanceState.getInt("sayfa",1);
        if(yorumlarList.isEmpty()){
            // A new list, so an answer still on its way to the old screen does not land in it.
            yorumlarList=new ArrayList<>();
            SyncLastComments(1);
        }


    }


        recyclerView=(RecyclerView) findViewById(R.id.recyclerViewYorumlarList);
        mAdapter=new SonYorumlarAdapter(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // On a fresh start the adapter first gets data from onResponse. After recreation it is
        // given the restored list at once.
        if(savedInstanceState!=null)
            mAdapter.setMovieList(yorumlarList);
        // The listener starts counting from sayfa. Each page it asks for is stored in sayfa before
        // the request, so onSaveInstanceState records it.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager, sayfa) {


            @Override
            public void onLoadMore(int current_page) {
                sayfa=current_page;
                SyncLastComments(current_page);
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // yorumlarList only ever holds an ArrayList (its initializer, getParcelableArrayList or
        // new ArrayList), so this cast holds.
        outState.putParcelableArrayList("yl", (ArrayList<? extends Parcelable>) yorumlarList);
        outState.putInt("position",position);
        outState.putInt("sayfa",sayfa);
        super.onSaveInstanceState(outState);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_son_yorumlar, menu);
        final MenuItem refresh=menu.findItem(R.id.refresh);
        refresh.setIcon(drawableRefresh);
        final MenuItem searchD=menu.findItem(R.id.action_search);
        searchD.setIcon(drawableSearch);
        // searchView is the search item's action view. Its query listener is attached only after
        // that item is selected.
        searchView = (SearchView) MenuItemCompat.getActionView(searchD);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled=false;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                handled=true;
                break;
            case R.id.refresh:
                // Refresh drops every loaded comment and asks for page 1 again.
                yorumlarList.clear();
                SyncLastComments(1);
                handled=true;
                break;
            case R.id.action_search:
                searchView.setOnQueryTextListener(textChangeListener);
                handled=true;
                break;

            default:handled=super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }

    /**
     * The URL is the string stored under key "87" with the page number appended, so page 3 asks
     * for that string followed by "3".
     */
    public void SyncLastComments(int currentPage){
        link=sharedPrefSet.getString("87","");
        link=link+currentPage;

        final CustomRequest jsObjRequest = new CustomRequest(Request.Method.GET,link, null,
                createRequestSuccessListener(), createRequestErrorListener());
        jsObjRequest.setRetryPolicy(policy);
        // The tag marks these requests in the shared queue, so Volley's cancelAll can remove them
        // together.
        jsObjRequest.setTag("REQYORUMLAR");
        requestQueue.add(jsObjRequest);

    }


    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The list and adapter are left unchanged, so the pages already loaded stay on
                // screen.
                handler.post(new ShowToast(getString(R.string.connection_problem), ActivitySonYorumlar.this));

            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        // This runs when SyncLastComments builds the request, not when the answer arrives. The bar
        // therefore starts at request time, and onResponse stops it.
        pd.progressiveStart();
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Items are gathered in ly and added to the shared list only after the whole page
                // has parsed.
                List<YorumlarItems> ly=new ArrayList<>();

                pd.progressiveStop();
                // Each page is added to yorumlarList, the list the adapter shows; only refresh
                // clears it.

                try {

                    // A response without a "comment" array goes to the JSONException branch: the
                    // list stays as it was and the "ilk_yorum_yazan" toast is shown.
                    JSONArray jsonArray=response.getJSONArray("comment");

                    for(int i=0;i<jsonArray.length();i++){

                        final JSONObject obj=jsonArray.getJSONObject(i);
                        final YorumlarItems yorumlarItems=new YorumlarItems();

                        // getString throws JSONException for any missing field. One incomplete
                        // item therefore also sends the whole page to the JSONException branch.
                        yorumlarItems.setComment_ID(obj.getString("comment_ID"));
                        yorumlarItems.setComment_post_ID(obj.getString("comment_post_ID"));
                        yorumlarItems.setComment_author(obj.getString("comment_author"));
                        // One unparsable date aborts the whole page. Items already collected in ly
                        // are dropped.
                        yorumlarItems.setComment_date(dateFormat.parse(obj.getString("comment_date")));
                        yorumlarItems.setComment_content(obj.getString("comment_content"));
                        yorumlarItems.setUser_id(obj.getString("user_id"));
                        yorumlarItems.setResim_link(obj.getString("resim_link"));
                        yorumlarItems.setPostTitle(obj.getString("post_title"));

                        ly.add(yorumlarItems);
                    }

                    yorumlarList.addAll(ly);
                    yorumlarListMore.addAll(yorumlarList);
                    mAdapter.setMovieList(yorumlarList);

                } catch (JSONException e) {
                    // The adapter is still handed the unchanged list, so earlier pages remain
                    // shown.
                    mAdapter.setMovieList(yorumlarList);
                    handler.post(new ShowToast(getString(R.string.ilk_yorum_yazan), ActivitySonYorumlar.this));
                    pd.progressiveStop();
                }

                catch (ParseException e) {
                    // Unlike the JSONException branch, this branch does not update the adapter.
                    handler.post(new ShowToast(getString(R.string.date_problem), ActivitySonYorumlar.this));
                    pd.progressiveStop();
                }

            }
        };
    }


    @Override
    public void itemClicked(View view, int position) {

        boolean isGiris=sharedPrefSet.getBoolean("LOGIN", false);
        // Reads the tapped comment's post title and post ID so ActivityYorumlar opens that post,
        // with -1 sent as its position.
        final String bolumIsim=yorumlarList.get(position).getPostTitle();
        final String bolumId=yorumlarList.get(position).getComment_post_ID();
        final Intent intent=new Intent(this,ActivityYorumlar.class);
        final Bundle bundle=new Bundle();
        // When the LOGIN preference is not true, only a toast is shown and nothing opens.
        if(isGiris){
            bundle.putString("bolum-id",bolumId);
            bundle.putString("bolum-ismi", bolumIsim);
            bundle.putInt("position",-1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else {
            Toast.makeText(this,getString(R.string.giris_yapmalisiniz),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Typing and submitting both pass the query to the adapter's filter. Returning true tells
     * SearchView the event was handled.
     */
    SearchView.OnQueryTextListener textChangeListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {

            if(mAdapter!=null)
                mAdapter.filter(s);

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            if(mAdapter!=null)
                mAdapter.filter(s);
            return true;
        }
    };
}
