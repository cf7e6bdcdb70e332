/*
 * Runnable that holds a text and a context and shows them as a short toast each time run is
 * called.
 */
package com.obdelin.tabandroid.diziizle.bildirimler;

import android.content.Context;
import android.widget.Toast;

public class ShowToast implements Runnable{

    private String       mText;
    private Context mContext;

    public ShowToast(String text,Context context) {
        mText = text;
        mContext = context;
    }

    public void run(){
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
    }
}
