/*
 * Shows the episodes of one season in a grid and routes taps on each row to playback alternatives,
 * comments or a watch-later request. The episode list, an access code and the season item arrive
 * as intent extras in onCreate and feed the adapter. Taps record the tapped position in a static
 * field, and onActivityResult later reads that position to post a view and, for logged-in users,
 * mark the episode watched. The running watched count is returned to the caller as result code 1
 * on back or home. Start, stop and destroy keep Alternatifler informed of whether this screen is
 * active.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.BolumlerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.communicators.ActivityWorking;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.BolumlerItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarItems;
import com.obdelin.tabandroid.diziizle.items.VideoItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.Alternatifler;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityBolumler extends BaseFragmentActivity implements ClickListener,ActivityWorking {
    private Toolbar toolbar;
    private AutofitRecyclerView recyclerView;
    private BolumlerAdapter mAdapter;
    private List<BolumlerItems> bolumlerList = new ArrayList<>();
    private List<VideoItems> alternatifList= new ArrayList<>();
    private SharedPrefSet sharedPrefSet;
    /**
     * Static, so the email read in onCreate is shared by every instance and used by the watched,
     * comment and watch-later requests.
     */
    private static String email;
    /**
     * Starts from the season's watched count and goes up by one per watched episode; it is sent
     * back to the caller under "izlenme-durum-sayisi".
     */
    public static int izlenmeDurumSayisi=0;
    private static boolean isGiris;
    /**
     * Index of the last tapped episode, kept static so onActivityResult can find the same row
     * after another screen returns.
     */
    private static int bolum_tik_position;
    private SezonlarItems sezonlarItems;
    private String code="";
    private SmoothProgressBar pd;
    private static  String videoIsmi;
    private StartAppAd startAppAd;
    int SDK_INT = Build.VERSION.SDK_INT;
    private  Handler handler =new Handler(Looper.getMainLooper());
    private  JsonObjectRequest jsObjRequest;
    private int socketTimeout = 15000; // 15 seconds
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Mirrors the value passed to active(); it is set in onStart and cleared in onStop and
     * onDestroy.
     */
    private boolean ISBOLUMLERACTIVE = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The thread policy is set to permit all operations before super.onCreate, so StrictMode
        // reports nothing on this thread from then on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolumler);

        StartAppSDK.init(this,"YOUR_DEVELOPER_ID","YOUR_APP_ID", true);
        startAppAd = new StartAppAd(this);
        sharedPrefSet = new SharedPrefSet(this);
        email=sharedPrefSet.getString("email","");
        pd = (SmoothProgressBar) findViewById(R.id.progressBar);
        ProgressBarUtil.smoothProgressBarCallBack(pd);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        recyclerView = (AutofitRecyclerView) findViewById(R.id.recyclerViewBolumler);

        mAdapter = new BolumlerAdapter(this,this);

        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The extras must be present: a null bundle throws here, and a missing "bolumler-listesi"
        // leaves the list null, which itemClicked would then dereference.
        Bundle bundle = getIntent().getExtras();


        bolumlerList = bundle.<BolumlerItems>getParcelableArrayList("bolumler-listesi");
        code = bundle.getString("code");

        sezonlarItems = bundle.getParcelable("sezonlar-items");
        if (sezonlarItems != null)
        {
            // The season's count is stored as text; a value that is not a whole number makes
            // parseInt throw a NumberFormatException and stops onCreate.
            izlenmeDurumSayisi= Integer.parseInt(sezonlarItems.getBolumIzlenmeSayisi());
        }

        mAdapter.setMovieList(bolumlerList);
        Tracker t = ((DizitabAPP) getApplication()).getTracker(
                DizitabAPP.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(this.getLocalClassName());
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Request code 0 refers to the episode at bolum_tik_position. A view is posted for
        // everyone, but the selected mark, the counter increment and the watched post happen only
        // when LOGIN is true.
        if (requestCode == 0) {
            new HTMLoku(this,this).postDataForViews(bolumlerList.get(bolum_tik_position).getId());
            isGiris=sharedPrefSet.getBoolean("LOGIN",false);

            if (isGiris) {
                bolumlerList.get(bolum_tik_position).setSelected(true);
                izlenmeDurumSayisi++;
                new HTMLoku(this,this).postDataForIzlenme(bolumlerList.get(bolum_tik_position).getId(),bolumlerList.get(bolum_tik_position).getIsim(),"1", email);
                mAdapter.notifyDataSetChanged();
            }



        }
        // Checks the result code rather than the request code. The comments screen is expected to
        // return 2 with the new comment total, for example position 3 and size 5, which sets the
        // fourth episode's total to "5".
        if (responseCode == 2) {
            if (intent!=null) {
                int size = intent.getIntExtra("size", 0);
                int position = intent.getIntExtra("position", 0);
                yorumYenile(position, size);
            }
        }

    }

    /**
     * Writes the count as a string onto the given row and redraws the grid; a position outside the
     * list throws IndexOutOfBoundsException.
     */
    public void yorumYenile(int position, int size){

        if (bolumlerList != null) {
            bolumlerList.get(position).setTotalComments(String.valueOf(size));
            mAdapter.notifyDataSetChanged();
        }




    }


    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
        ISBOLUMLERACTIVE = true;
        active(true);

    }

    @Override
    public void onStop() {

        super.onStop();
        ISBOLUMLERACTIVE = false;
        active(false);

    }
    /**
     * Result code 1 carries the updated watched count so the calling screen can refresh its season
     * totals before this one finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("izlenme-durum-sayisi", izlenmeDurumSayisi);
        setResult(1,intent);
        startAppAd.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {

        ISBOLUMLERACTIVE=false;
        active(false);
        super.onDestroy();
    }

    @Override
    public boolean  onOptionsItemSelected(MenuItem item) {


        boolean a=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same result as onBackPressed, so the count reaches the caller whether the user
                // leaves through the back key or the up arrow.
                Intent intent = new Intent();
                intent.putExtra("izlenme-durum-sayisi", izlenmeDurumSayisi);
                setResult(1,intent);
                finish();
                a=true;
                break;

            default:
                a = super.onOptionsItemSelected(item);

        }
        return a;

    }


    /**
     * Builds the request parameters from the episode id and the stored code, reads the "62"
     * preference with an empty default, and hands everything, with the progress bar, to the shared
     * Alternatifler instance.
     */
    public void SyncAlternatifleriAl(String bolumID,String bolum_baslik) {

        HashMap<String,String> params= new HashMap<>();
        params.put("bolum-id",bolumID);
        String isBeINVersion_62=sharedPrefSet.getString("62", "");
        params.put("bolum-id",bolumID);
        params.put("code",code);

        Alternatifler alternatifler=Alternatifler.getInstance();
        alternatifler.addParams(startAppAd,this,bolumID,bolum_baslik,isBeINVersion_62,params,pd);

    }


    @Override
    public void itemClicked(View view, int position) {

        int id = view.getId();
        bolum_tik_position = position;
        // Login is read fresh on each tap, so a login made elsewhere takes effect without
        // recreating the screen.
        boolean isGiris=sharedPrefSet.getBoolean("LOGIN", false);
        String bolum_ismi=bolumlerList.get(position).getIsim();
        String bolum_id=bolumlerList.get(position).getId();
        switch (id) {

            // Tapping the row and tapping the watch button both lead to the same alternatives
            // lookup.
            case R.id.bolumlerItemContainer:

                SyncAlternatifleriAl(bolum_id,bolum_ismi);


                break;
            case R.id.izle:
                SyncAlternatifleriAl(bolum_id,bolum_ismi);


                break;

            case R.id.yorumYap:
                Intent intent = new Intent(this,ActivityYorumlar.class);
                Bundle b = new Bundle();

                // Request code 2 is used, and the position travels with the extras, so the
                // comments screen can return it for yorumYenile.
                if (isGiris) {
                    b.putString("bolum-id", bolum_id);
                    b.putString("email", email);
                    b.putString("bolum-ismi", bolum_ismi);
                    b.putInt("position",position);
                    intent.putExtras(b);
                    startActivityForResult(intent,2);
                } else {
                    Toast.makeText(ActivityBolumler.this, getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imageButtonDahaSonraIzle:
                if (isGiris) {
                    new HTMLoku(this,this).dahaSonraIzleIslem(bolum_id,email,"1",bolum_ismi,"1");
                    Toast.makeText(this, getString(R.string.sonra_izle_eklendi), Toast.LENGTH_SHORT).show();
                    // Only the local row is marked "1" at once, so the icon changes without
                    // waiting for the server's reply.
                    bolumlerList.get(position).setDsi("1");
                    mAdapter.notifyDataSetChanged();
                } else {

                    Toast.makeText(ActivityBolumler.this, getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }
    }


    @Override
    public void active(boolean isActive) {
        Alternatifler.setBolumlerActive(isActive);
    }
}
