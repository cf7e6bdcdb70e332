package com.obdelin.tabandroid.diziizle;

import android.app.Activity;

/**
 * Base of the plain screens without an action bar (ActivityGetLink).
 */
public class BaseActivity extends Activity {
}
