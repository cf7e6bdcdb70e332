/*
 * Holds a static reference to itself, set in onCreate, so code without a Context can reach the
 * application context. Calling getAppContext before onCreate has run would find sInstance null.
 * Trackers are made lazily on first request and cached by name.
 */
package com.obdelin.tabandroid.diziizle;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obdelin.tabandroid.diziizle.items.Keys;

import java.util.HashMap;

/**
 * The app's Application: keeps the application context for VolleySingleton and hands out one
 * analytics Tracker per TrackerName.
 */
public class DizitabAPP extends Application {
    private static DizitabAPP sInstance;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static DizitabAPP getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Synchronized so that the containsKey check and the put happen under one lock, and two
     * threads asking at once get the same tracker. Every TrackerName gets a tracker for the same
     * Keys.ResponseCode.ANALYTICS id.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(Keys.ResponseCode.ANALYTICS));
        }
        return mTrackers.get(trackerId);
    }
}
