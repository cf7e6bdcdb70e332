/*
 * Stand-in for the StartApp ad SDK (not served here): init does nothing; no ad is ever shown.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
