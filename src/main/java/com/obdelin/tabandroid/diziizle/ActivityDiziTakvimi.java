/*
 * Loads a TV-series schedule as JSON from a link stored in shared preferences and shows it as a
 * list that can be searched by title or filtered by a picked date. SyncTakvimiAl calls
 * readFromJson off the UI thread and parses the "takvim" array into items. Its onPostExecute
 * refills two static lists: takvimListesi, which the adapter shows, and searchArray, which holds
 * every row from the last fetch. Both adapter filters clear the shown list and rebuild it from
 * searchArray, so searchArray must stay a separate list object. Rows whose start time equals
 * today's "year-month-day" string are highlighted. On recreation the list comes back from the
 * bundle under "dtl" and no fetch runs.
 */
package com.obdelin.tabandroid.diziizle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.items.DiziTakvimiItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dizi Takvimi Sayfasi
 */
public class ActivityDiziTakvimi extends BaseFragmentActivity {

    private ListView listView;
    private Toolbar toolbar;
    private SmoothProgressBar pd;
    /**
     * Static, so it outlives this activity instance. It is the list object the adapter shows, and
     * the filters clear and refill it in place.
     */
    private static List<DiziTakvimiItems> takvimListesi = new ArrayList<>();
    private boolean ISDIZITAKACTIVE;
    /**
     * Holds every row from the last fetch. Filters only read it, so clearing the shown list never
     * loses data.
     */
    private static ArrayList<DiziTakvimiItems> searchArray = new ArrayList<>();
    private ListAdapter mAdapter;
    /**
     * Built in onCreate as year, month and day with no zero padding. getView compares each row's
     * start time to it as an exact string.
     */
    private static String today = "";
    /**
     * Start as the current date and then hold the last date picked. The date dialog opens on them.
     */
    private int mYear, mMonth, mDay;
    static final int DATE_DIALOG_ID = 1;
    private Drawable drawableRefresh, drawableSearch, drawableCalender;
    private MenuItem refreshItem;
    int SDK_INT = android.os.Build.VERSION.SDK_INT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dizi_takvimi);
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
        pd = (SmoothProgressBar) findViewById(R.id.progressBar);
        ProgressBarUtil.smoothProgressBarCallBack(pd);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Tracker t = ((DizitabAPP) getApplication()).getTracker(DizitabAPP.TrackerName.APP_TRACKER);
        t.setScreenName(this.getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());
        listView = (ListView) findViewById(R.id.dizi_takvimi_list_view);
        // The adapter keeps the list object it is given here, so a restored takvimListesi is
        // handed to it too.
        mAdapter = new ListAdapter(this, takvimListesi);
        listView.setAdapter(mAdapter);
        // A fresh start fetches from the network. A recreated activity reuses the saved rows
        // instead.
        if (savedInstanceState == null) {
            SyncTakvimiAl syncAl = new SyncTakvimiAl(this);
            syncAl.execute();
        } else {
            // Replaces the static reference with the restored list. The adapter's field is
            // therefore pointed at the same object on the next line.
            takvimListesi = savedInstanceState.getParcelableArrayList("dtl");
            mAdapter._takvimListesi = takvimListesi;
            // After process death the search source is empty, so it starts from the restored rows.
            if (searchArray.isEmpty()) searchArray.addAll(takvimListesi);
        }
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        String mmday = null;
        // DAY_OF_MONTH is always in 1..31, so mmday always ends up as the day without padding. Day
        // 5 gives "5", not "05".
        for (int i = 1; i < 32; ++i) {
            if (TextUtils.equals(String.valueOf(i), String.valueOf(mDay))) {
                mmday = String.valueOf(mDay);
            }
        }
        drawableSearch = MrVector.inflate(getResources(), R.drawable.icon_search);
        drawableRefresh = MrVector.inflate(getResources(), R.drawable.icon_refresh);
        drawableCalender = MrVector.inflate(getResources(), R.drawable.icon_calendar_white);
        // Calendar months are zero-based, hence the +1. Row start times must use the same unpadded
        // form to be highlighted.
        today = mYear + "-" + (mMonth + 1) + "-" + mmday;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast holds because takvimListesi is always an ArrayList, whether it was created here
        // or restored from the bundle.
        outState.putParcelableArrayList("dtl", (ArrayList<? extends Parcelable>) takvimListesi);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dizi_takvimi, menu);
        refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setIcon(drawableRefresh);
        MenuItem callender = menu.findItem(R.id.calender);
        callender.setIcon(drawableCalender);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(drawableSearch);
        // Kept so that selecting the search item can attach the query listener to this view.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.refresh:
                SyncTakvimiAl syncTakvimiAl = new SyncTakvimiAl(this);
                syncTakvimiAl.execute();
                return true;
            case R.id.action_search:
                // The query listener is attached only when the search item is selected, not when
                // the menu is built.
                searchView.setOnQueryTextListener(textChangeListener);
                return true;
            case R.id.calender:
                // showDialog goes through onCreateDialog with this id to build the date picker.
                showDialog(DATE_DIALOG_ID);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog;
        switch (id) {
            case DATE_DIALOG_ID:
                // Opens on mYear, mMonth and mDay, which are the current date until a date is
                // picked.
                newDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            default:
                newDialog = null;
                break;
        }
        return newDialog;
    }

    /**
     * Stores the picked date and shows only rows whose start time equals it. The format matches
     * today's: month +1, no padding. Picking the first month, day 9 of year Y gives "Y-1-9".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String date = mYear + "-" + (mMonth + 1) + "-" + mDay;
            mAdapter.filterDate(date);
        }
    };

    /**
     * Posts notifyDataSetChanged to the UI thread, because an adapter must only be refreshed
     * there.
     */
    private void mAdapterCalistir(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows _takvimListesi, the same object as takvimListesi unless reassigned. filter and
     * filterDate rewrite it in place from searchArray and then refresh the list.
     */
    private class ListAdapter extends BaseAdapter {

        public ListAdapter(Context context, List<DiziTakvimiItems> takvimListesi) {
            this.context = context;
            this._takvimListesi = takvimListesi;
        }

        @Override
        public int getCount() {
            return _takvimListesi.size();
        }

        @Override
        public Object getItem(int position) {
            return _takvimListesi.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, which avoids repeated findViewById
            // lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dizi_takvimi_items, null, false);
                holder = new ViewHolder();
                holder.diziIsmiTV = (TextView) convertView.findViewById(R.id.diziIsmi);
                holder.tarihTV = (TextView) convertView.findViewById(R.id.tarih);
                holder.diziTakvimiItemsTV = (LinearLayout) convertView.findViewById(R.id.dizi_takvimi_items);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String diziIsim = _takvimListesi.get(position).getTitle();
            if (!TextUtils.isEmpty(diziIsim)) {
                holder.diziIsmiTV.setText(diziIsim);
            } else {
                holder.diziIsmiTV.setText("");
            }
            final String tarih = _takvimListesi.get(position).getStartTime();
            if (!TextUtils.isEmpty(tarih)) {
                holder.tarihTV.setText(tarih);
            } else {
                holder.tarihTV.setText("");
            }
            // A row whose start time equals today's string gets the accent background. Every other
            // row gets gray, which resets recycled rows.
            if (TextUtils.equals(_takvimListesi.get(position).getStartTime(), today)) {
                holder.diziTakvimiItemsTV.setBackgroundColor(getResources().getColor(R.color.accentColor));
            } else {
                holder.diziTakvimiItemsTV.setBackgroundColor(getResources().getColor(R.color.customBgGray));
            }
            return convertView;
        }

        class ViewHolder {
            TextView diziIsmiTV;
            TextView tarihTV;
            LinearLayout diziTakvimiItemsTV;
        }

        private Context context;
        private List<DiziTakvimiItems> _takvimListesi;

        /**
         * Case-insensitive substring match on titles. An empty query restores every row. "AB"
         * becomes "ab" and keeps a title like "xAby". The list is cleared first, so the order
         * always follows searchArray.
         */
        private void filter(String charText) {
            String s = charText.toLowerCase();
            _takvimListesi.clear();
            if (s.length() == 0) {
                _takvimListesi.addAll(searchArray);
            } else {
                for (DiziTakvimiItems wp : searchArray) {
                    if (wp.getTitle().toLowerCase().contains(s)) {
                        _takvimListesi.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Like filter, but it needs an exact (case-insensitive) match between the start time and
         * the date string.
         */
        private void filterDate(String charText) {
            String s = charText.toLowerCase();
            _takvimListesi.clear();
            if (s.length() == 0) {
                _takvimListesi.addAll(searchArray);
            } else {
                for (DiziTakvimiItems wp : searchArray) {
                    if (wp.getStartTime().toLowerCase().equals(s)) {
                        _takvimListesi.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Does a blocking GET, so it must run off the UI thread. Spaces are encoded as %20, the
     * connect timeout is 3 s and the read timeout is 5 s. The body is read into one string and
     * parsed. Returns null if the read fails or the text is not a JSON object.
     */
    public JSONObject readFromJson(String url) {
        String modified = url.replace(" ", "%20");
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpGet httpGet = new HttpGet(modified);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            BufferedReader reader = new BufferedReader
                    (new InputStreamReader(is, "UTF-8"), 8);
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine drops line breaks. JSON needs none, so joining the lines keeps the document
            // parseable.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
            // A failed read leaves no text, so no earlier call's answer is taken for this one.
            json = null;
            showToast();
        }
        // A parse error is swallowed, so callers see only null and must check for it.
        JSONObject jObj = null;
        try {
            if (json != null) {
                jObj = new JSONObject(json);
            } else {
                jObj = null;
            }
        } catch (JSONException e) {
        }
        return jObj;
    }

    private static InputStream is = null;
    private static String json = "";

    /**
     * readFromJson runs on a background thread, so the toast is posted to the UI thread.
     */
    private void showToast() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ActivityDiziTakvimi.this,
                        getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Android Listesine dizi takvimini ekler
     */
    private class SyncTakvimiAl extends AsyncTask<String, Void, List<DiziTakvimiItems>> {
        /**
         * Fetches and parses the schedule in the background. onPreExecute and onPostExecute start
         * and stop the progress bar around it.
         */
        private Context context;

        public SyncTakvimiAl(Context context) {
            this.context = context;
        }

        @Override
        protected List<DiziTakvimiItems> doInBackground(String... params) {
            // The schedule URL is read from shared preferences under key "13".
            final String link = new SharedPrefSet(context).getString("13", "");
            List<DiziTakvimiItems> takvimList = new ArrayList<DiziTakvimiItems>();
            JSONObject jsonObject = readFromJson(link);
            if (jsonObject != null) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("takvim");
                    // If the first element is the string "false" or "null", no rows are built. An
                    // empty array makes getString(0) throw, and the catch returns an empty list.
                    final String control = jsonArray.getString(0);
                    if (!TextUtils.equals(control, "false") && !TextUtils.equals(control, "null")) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JsonObject = jsonArray.getJSONObject(i);
                            String diziIsmi = JsonObject.getString("$t");
                            String startTime = JsonObject.getString("startTime");
                            String endTime = JsonObject.getString("endTime");
                            // The constructor takes the title, then endTime, then startTime. Note
                            // that the end time comes before the start time.
                            DiziTakvimiItems diziTakvimiItems = new DiziTakvimiItems(diziIsmi, endTime, startTime);
                            takvimList.add(diziTakvimiItems);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns a list even when nothing was read, possibly empty, so onPostExecute can call
            // size() on it.
            return takvimList;
        }

        @Override
        protected void onPreExecute() {
            pd.progressiveStart();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<DiziTakvimiItems> result) {
            // Both lists are cleared before the result is checked, so a failed refresh empties the
            // screen and the search source.
            takvimListesi.clear();
            searchArray.clear();
            if (result.size() > 0) {
                takvimListesi.addAll(result);
                searchArray.addAll(result);
            }
            // The adapter holds the same list object, so a refresh is enough to show the new rows.
            mAdapterCalistir(ActivityDiziTakvimi.this);
            pd.progressiveStop();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.ISDIZITAKACTIVE = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.ISDIZITAKACTIVE = false;
    }

    @Override
    public void onDestroy() {
        // Stops the bar in case a fetch is still running when the activity goes away.
        pd.progressiveStop();
        this.ISDIZITAKACTIVE = false;
        super.onDestroy();
    }
    /**
     * Filters on every keystroke and again on submit, using the same title match each time.
     */
    SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (mAdapter != null) {
                mAdapter.filter(newText);
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (mAdapter != null) {
                mAdapter.filter(query);
            }
            return true;
        }
    };
    SearchView searchView;

    @Override
    protected void onPause() {
        super.onPause();
    }
}
