package com.obdelin.tabandroid.diziizle;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the screens that set a Toolbar as their action bar. Fragments cast their host to
 * ActionBarActivity for startSupportActionMode. It sets no content view: several subclasses call
 * super.onCreate after their own setup.
 */
public class BaseFragmentActivity extends ActionBarActivity {
}
