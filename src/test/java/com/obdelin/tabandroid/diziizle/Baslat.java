/*
 * Runs MainActivity against the test server through diziSekmesi, then prints the activity title,
 * each tab title of the main pager, the text of each laid-out row of the new-series list, and the
 * text of the four category tiles. metin turns a view tree into one line of text so each row or
 * tile prints as one line.
 */
package com.obdelin.tabandroid.diziizle;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start command (README): runs the server replacement and MainActivity under Robolectric, waits
 * until the tabs have loaded, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat extends SunuculuTest {

    @Test
    public void baslat() {
        final MainActivity activity = diziSekmesi();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerMain);
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("[sekme] " + pager.getAdapter().getPageTitle(i));
        }
        RecyclerView yeni = (RecyclerView) activity.findViewById(R.id.recyclerViewYeniSeriler);
        // getChildCount counts only the rows the RecyclerView has laid out, so adapter items off
        // screen are not printed.
        for (int i = 0; i < yeni.getChildCount(); i++) {
            System.out.println("  " + metin(yeni.getChildAt(i)));
        }
        // Needs at least two pages in the pager, since page 1's title heads the tile section.
        System.out.println("[" + pager.getAdapter().getPageTitle(1) + "]");
        for (int id : new int[]{R.id.linearLayoutYab, R.id.linearLayoutYer, R.id.linearLayoutAnim, R.id.linearLayoutKore}) {
            // An id not found gives null, and metin(null) returns "" because null is no TextView
            // or ViewGroup.
            System.out.println("  " + metin(activity.findViewById(id)));
        }
    }

    /**
     * Walks depth-first: a TextView gives its text, a ViewGroup joins its children's non-empty
     * texts with " | ", and anything else gives "". For example, a group holding TextViews "A" and
     * "B" with an ImageView between them gives "A | B".
     */
    private static String metin(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String s = metin(group.getChildAt(i));
                if (s.length() > 0) {
                    // The separator goes in only after text is already there, so empty children
                    // leave no leading or doubled " | ".
                    sb.append(sb.length() > 0 ? " | " : "").append(s);
                }
            }
        }
        return sb.toString();
    }
}
