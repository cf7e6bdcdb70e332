/*
 * Loads the embed page for the given id with autoplay=1. The activity's pause, resume and destroy
 * are passed on to the WebView, so playback stops while the screen is hidden and the view is
 * released at the end.
 */
package com.obdelin.tabandroid.diziizle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video whose id is the extra "video_id", through its embed page in a WebView.
 */
public class YoutubePlayer extends BaseFragmentActivity {
    private static final String EMBED_LINK = "https://www.youtube.com/embed/";
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player);
        String videoId = getIntent().getStringExtra("video_id");

        webView = (WebView) findViewById(R.id.youtubeWebView);
        WebSettings settings = webView.getSettings();
        // The embed player needs JavaScript. Lifting the user-gesture requirement lets autoplay=1
        // start playback without a tap.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Links inside the player stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(EMBED_LINK + videoId + "?autoplay=1");
    }

    @Override
    protected void onPause() {
        // Pausing the WebView before super stops its media while the activity is in the
        // background.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // destroy is the last use of the WebView; the field must not be touched after this.
        webView.destroy();
        super.onDestroy();
    }
}
