/*
 * Callback contract handing the implementer the clicked view and its position.
 */
package com.obdelin.tabandroid.diziizle.communicators;

import android.view.View;

public interface ClickListener {
    void itemClicked(View v,int position);
}
