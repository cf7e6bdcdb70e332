package com.obdelin.tabandroid.diziizle.items;

import android.graphics.drawable.Drawable;

/**
 * Not Parcelable, and icon holds a Drawable object, not a resource id.
 */
public class Information {
    public Drawable icon;
    public String title;
}
