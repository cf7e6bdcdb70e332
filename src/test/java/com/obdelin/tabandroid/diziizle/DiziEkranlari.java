package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers for the series, seasons and episodes tests: the ways a user walks from MainActivity. */
public abstract class DiziEkranlari extends SunuculuTest {

    /** MainActivity's series tab: taps the category tile and opens ActivityInner with its list. */
    protected ActivityInner kategori(int tile) {
        return kategori(diziSekmesi(), tile);
    }

    protected static ActivityInner kategori(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        final ActivityInner inner = ac(main, ActivityInner.class);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(liste(inner)) > 0;
            }
        });
        return inner;
    }

    protected static RecyclerView liste(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerViewDiziler);
    }

    /** The list kuzeyYildizi opened the series from. */
    protected ActivityInner inner;
    private static final Map<Activity, Object[]> ACAN = new HashMap<>();
    protected static final Map<Activity, ActivityController<?>> DENETCI = new HashMap<>();

    @Before
    public void ekranlariUnut() {
        ACAN.clear();
        DENETCI.clear();
    }

    /** Opens the screen the activity started, and keeps who opened it for geri. */
    protected static <T extends Activity> T ac(Activity from, Class<T> cls) {
        ActivityController<T> c = acilan(from, cls);
        ACAN.put(c.get(), new Object[]{from, c.getIntent()});
        DENETCI.put(c.get(), c);
        return c.get();
    }

    /** Presses Back and hands the result to the screen that opened this one. */
    protected static void geri(Activity activity) {
        activity.onBackPressed();
        Object[] acan = ACAN.get(activity);
        shadowOf((Activity) acan[0]).receiveResult((Intent) acan[1], shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    /** The intent the activity started last (an ACTION_VIEW or share is only started, never fetched). */
    protected static Intent baslatilan(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The foreign list's first series (Kuzey Yıldızı) opened on the seasons screen of this size. */
    protected <T extends Activity> T kuzeyYildizi(Class<T> cls) {
        inner = kategori(R.id.linearLayoutYabContainer);
        dokun(liste(inner), 0);
        return ac(inner, cls);
    }

    /** Taps the row at the position and waits until it is laid out first. */
    protected static void dokun(RecyclerView list, int position) {
        satir(list, position).performClick();
    }

    /** Presses the row and holds it past the long-press timeout. */
    protected static void uzunBas(RecyclerView list, int position) {
        View v = satir(list, position);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long t2 = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t2, MotionEvent.ACTION_CANCEL, x, y, 0));
    }

    protected static String metin(View root, int id) {
        TextView tv = (TextView) root.findViewById(id);
        assertNotNull(tv);
        return tv.getText().toString();
    }
}
