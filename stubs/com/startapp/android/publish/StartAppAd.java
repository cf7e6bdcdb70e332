/*
 * Stand-in for the StartApp interstitial ad (not served here): every call is accepted and no ad is
 * loaded or shown.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public enum AdMode { FULLPAGE }

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void loadAd(AdMode mode) {
    }

    public boolean showAd() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
