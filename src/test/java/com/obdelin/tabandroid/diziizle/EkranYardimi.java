package com.obdelin.tabandroid.diziizle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


/** What the main screen and the comments screens show: rows, their texts and icons, the toolbar menu. */
public abstract class EkranYardimi extends SunuculuTest {

    protected static RecyclerView liste(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    protected static String yazi(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image button shows. */
    protected static int ikon(View v, int id) {
        Drawable d = ((ImageButton) v.findViewById(id)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /** The toolbar's menu as the user opens it (the activity's and its fragments' items). */
    protected static Menu menu(Activity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.app_bar)).getMenu();
    }

    protected static void sec(Activity a, int itemId) {
        menu(a).performIdentifierAction(itemId, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
