/*
 * Takes a link, either typed in or shared from another app as plain text, and accepts it only if
 * it parses as an http or https URL. An accepted link goes in a parameter map under "link" and is
 * passed to the Alternatifler singleton. The call also carries the host link from preferences key
 * "86", the ad object and the progress bar. Pause and resume are forwarded to StartAppAd. Through
 * active(), Alternatifler's static get-link flag follows the visible lifecycle.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.communicators.ActivityWorking;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.Alternatifler;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ActivityGetLink extends BaseActivity implements ActivityWorking {
    private StartAppAd startAppAd;
    private SharedPrefSet sharedPrefSet;
    private VolleySingleton volleySingleton;
    private JsonObjectRequest jsObjRequest;
    private RequestQueue requestQueue;
    int socketTimeout = 15000;
    private SmoothProgressBar mPd;
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkcek);
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        startAppAd = new StartAppAd(this);
        sharedPrefSet = new SharedPrefSet(this);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        mPd = (SmoothProgressBar) findViewById(R.id.progressBar);
        final EditText editText = (EditText) findViewById(R.id.linkEditText);
        Intent intent = getIntent();
        String getAction = intent.getAction();
        String getType = intent.getType();
        // Only an ACTION_SEND intent of type text/plain with a non-null EXTRA_TEXT pre-fills the
        // field. Any other intent leaves it empty.
        if (Intent.ACTION_SEND.equals(getAction) && getType != null) {
            if ("text/plain".equals(getType)) {
                String link = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (link != null) {
                    editText.setText(link);
                }
            }
        }
        ProgressBarUtil.smoothProgressBarCallBack(mPd);
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read on each click, so a change to the preference applies without reopening the
                // screen.
                final String myhostlink = sharedPrefSet.getString("86", "");
                final String link = editText.getText().toString();
                try {
                    // Text with no scheme, such as a bare host and path, throws
                    // MalformedURLException and ends up in the catch. A well-formed ftp URL parses
                    // but fails the protocol check below.
                    URL linkUrl = new URL(link);
                    final String protocol = linkUrl.getProtocol();
                    if (!TextUtils.equals("http", protocol) && !TextUtils.equals("https", protocol)) {
                        Toast.makeText(ActivityGetLink.this, getResources().getString(R.string.get_link_crash), Toast.LENGTH_LONG).show();
                    } else {
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("link", link);
                        Alternatifler alternatifler = Alternatifler.getInstance();
                        // The request runs inside Alternatifler, which receives the progress bar
                        // to show its progress.
                        alternatifler.addParams(startAppAd, ActivityGetLink.this, "", link, myhostlink, params, mPd);
                    }
                } catch (MalformedURLException e) {
                    Toast.makeText(ActivityGetLink.this, getResources().getString(R.string.get_link_crash), Toast.LENGTH_LONG).show();
                }
            }
        });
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
        // The static flag in Alternatifler is true only between onStart and onStop.
        active(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        active(false);
    }

    @Override
    public void onDestroy() {
        mPd.progressiveStop();
        // Clears the flag here too, so it is false even if onStop did not run before destruction.
        active(false);
        super.onDestroy();
    }

    /**
     * Implements ActivityWorking by forwarding the flag to Alternatifler's static setter.
     */
    @Override
    public void active(boolean isActive) {
        Alternatifler.setGetLinkActive(isActive);
    }
}
