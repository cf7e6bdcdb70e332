/*
 * Shows a cast list parsed from a JSON string in the launching intent, and on a tap opens
 * ActivityOyuncu for that person instead of loading details on this screen. SyncOyuncular parses
 * the string off the main thread, and onPostExecute fills both oyuncularList and the adapter;
 * itemClicked later reads the id and name from that list.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.obdelin.tabandroid.diziizle.adapters.OyuncularListesiAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.OyuncularItems;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOyuncularListesi extends BaseFragmentActivity implements ClickListener {

    private RecyclerView recyclerView;
    private OyuncularListesiAdapter mAdapter;
    private List<OyuncularItems> oyuncularList = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * Main-looper handler used to post toasts from the background parse.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String oyuncularJsonList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oyuncular_listesi);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewOyuncular);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OyuncularListesiAdapter(this);
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Extras must be present; a missing list string simply leaves the list empty.
        oyuncularJsonList = getIntent().getExtras().getString("oyuncular_json_list");


        // A fresh start parses the JSON; a recreated activity restores the already parsed list
        // from its saved state instead.
        if (savedInstanceState == null){
            if(oyuncularJsonList != null){
                new SyncOyuncular(this).execute(oyuncularJsonList);
            }
        }else{
            oyuncularList = savedInstanceState.getParcelableArrayList("oyuncular_list");
            mAdapter.setMovieList(oyuncularList);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Valid cast, since oyuncularList is always an ArrayList, whether it is the initial field
        // value or the restored list.
        outState.putParcelableArrayList("oyuncular_list", (ArrayList<OyuncularItems>) oyuncularList);
    }

    public class SyncOyuncular extends AsyncTask<String, List<OyuncularItems>, List<OyuncularItems>> {
        private Context context;

        public SyncOyuncular(Context context) {
            this.context = context;
        }

        /**
         * Each element must supply character, id, name and profile_path as strings; the first
         * element missing one stops parsing, and the items gathered so far are still returned.
         */
        protected List<OyuncularItems> doInBackground(String... params) {
            String json = params[0];

            List<OyuncularItems> list = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(json);

                if (jsonArray.length() > 0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String character = jsonObject.getString("character");
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String profile_path = jsonObject.getString("profile_path");

                        OyuncularItems oyuncularItems = new OyuncularItems();

                        oyuncularItems.setCharacter(character);
                        oyuncularItems.setId(id);
                        oyuncularItems.setName(name);
                        oyuncularItems.setResimLink(profile_path);

                        list.add(oyuncularItems);
                    }
                }

            } catch (JSONException e) {
                // The parse failure is reported on the UI thread through the handler, because this
                // method runs on a worker thread.
                handler.post(new ShowToast(getResources().getString(R.string.connection_problem), context));
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<OyuncularItems> items) {
            // Both the field and the adapter get the same items in the same order, which
            // itemClicked relies on when it indexes by position.
            oyuncularList.addAll(items);
            mAdapter.setMovieList(items);
            super.onPostExecute(items);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void itemClicked(View view, int position) {
        String oyuncuId = oyuncularList.get(position).getId();
        String oyuncuName = oyuncularList.get(position).getName();

        // The chosen person's id and name travel as the "id" and "name" extras for the detail
        // screen to read.
        Intent args = new Intent(this, ActivityOyuncu.class);
        args.putExtra("id", oyuncuId);
        args.putExtra("name", oyuncuName);
        startActivity(args);
    }

}
