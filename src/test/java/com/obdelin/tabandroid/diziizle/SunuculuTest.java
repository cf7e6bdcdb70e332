package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the server replacement for each test, and waits for what the screens load from it. */
public abstract class SunuculuTest {
    protected static final String EMAIL = "izleyici@localhost";
    protected StubServer server;

    @Before
    public void sunucuyuBaslat() {
        server = StubServer.start(8089);
    }

    @After
    public void sunucuyuDurdur() {
        server.stop();
    }

    /**
     * Runs the main looper (Volley delivers there), moving its clock on for delayed posts, until the
     * condition holds, 15 s at most.
     */
    public static void bekle(Callable<Boolean> kosul) {
        long son = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (kosul.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < son);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one of that class, and starts it as the system would. */
    protected static <T extends Activity> ActivityController<T> acilan(final Activity from, Class<T> cls) {
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The row view at that position, once the list has laid it out. */
    protected static View satir(final RecyclerView list, final int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) list.scrollToPosition(position);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int satirSayisi(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The screen's saved state as a new process reads it back: through a Parcel. */
    protected static Bundle kayitliDurum(ActivityController<?> c) {
        Bundle b = new Bundle();
        c.saveInstanceState(b);
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle kopya = p.readBundle(SunuculuTest.class.getClassLoader());
        p.recycle();
        return kopya;
    }

    protected void girisYapilmis() {
        SharedPrefSet prefs = new SharedPrefSet(RuntimeEnvironment.getApplication());
        prefs.putBoolean("LOGIN", true);
        prefs.putString("email", EMAIL);
        prefs.putString("USER_NAME", "Yerel İzleyici");
    }

    /** The last started MainActivity's controller: after a recreate() it hands the new screen. */
    protected ActivityController<MainActivity> anaDenetci;

    /** MainActivity as a user starts it, once its tabs and the first two tabs' lists have loaded. */
    protected MainActivity anaEkran() {
        anaDenetci = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = anaDenetci.get();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerMain);
                RecyclerView yeni = (RecyclerView) activity.findViewById(R.id.recyclerViewYeniSeriler);
                return pager.getAdapter() != null && yeni != null && satirSayisi(yeni) > 0;
            }
        });
        return activity;
    }

    /** MainActivity once its series tab has shown the category tiles too. */
    protected MainActivity diziSekmesi() {
        return diziSekmesi(anaEkran());
    }

    protected static MainActivity diziSekmesi(final MainActivity main) {
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView sayi = (TextView) main.findViewById(R.id.textViewYabSayi);
                return sayi != null && sayi.getText().length() > 0;
            }
        });
        return main;
    }
}
