/*
 * Robolectric tests that run with the "large" qualifier, so large-screen resources are used. Each
 * test signs in when it needs to and opens a series screen. It uses bekle to wait until the stub
 * server's answers on port 8089 reach the views, then compares view texts by id. The first test
 * follows a watched count from the episode list back to the seasons row. The second follows a "see
 * all" click through to an actor's biography.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Issue 7 on a large screen: ActivitySezonlarBuyukEkran side by side, ActivityOyuncularLargeScreen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class SezonlarBuyukEkranTest extends DiziEkranlari {

    /** J22-J24: info, seasons and episode guide side by side; the season's count comes back. */
    @Test
    public void ucBolumYanYanaVeSayiGeriGelir() {
        // The signed-in flags have to be in shared preferences before the screen is built, because
        // the screen reads them when it loads.
        girisYapilmis();
        final ActivitySezonlarBuyukEkran a = kuzeyYildizi(ActivitySezonlarBuyukEkran.class);
        final View ekran = a.getWindow().getDecorView();
        assertEquals("Kanal Mavi", metin(ekran, R.id.kanal_text_view));
        // The episode name arrives from the server later, so bekle idles the main looper in 50 ms
        // steps until the text is non-empty, and fails after 15 s.
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metin(ekran, R.id.text_view_bolum_isim).length() > 0;
            }
        });
        assertEquals("Kuzey Yıldızı 1. Sezon 1. Bölüm", metin(ekran, R.id.text_view_bolum_isim));

        // No pager page is selected first, because on this screen the seasons list is expected to
        // be found directly.
        RecyclerView sezonlar = (RecyclerView) a.findViewById(R.id.recyclerViewSezonlar);
        // Before any mark is made, the first season reports 2 episodes in total.
        assertEquals("2", metin(satir(sezonlar, 0), R.id.toplam));
        dokun(sezonlar, 0);
        ActivityBolumler bolumler = ac(a, ActivityBolumler.class);
        RecyclerView list = (RecyclerView) bolumler.findViewById(R.id.recyclerViewBolumler);
        // Ticking both of the first season's episodes should give watched 2 and unwatched 2 - 2 =
        // 0 once the screen is left with Back.
        satir(list, 0).findViewById(R.id.izlenmeCheckBox).performClick();
        satir(list, 1).findViewById(R.id.izlenmeCheckBox).performClick();
        geri(bolumler);
        // satir looks the row up again, so the assertions read the row as it is drawn after Back.
        assertEquals("2", metin(satir(sezonlar, 0), R.id.izlendi));
        assertEquals("0", metin(satir(sezonlar, 0), R.id.izlenmedi));
    }

    /** J25: "see all" opens the list and the actor side by side (key 60). */
    @Test
    public void oyuncularYanYana() {
        // No sign-in here: the cast and biography are expected to load without one.
        ActivitySezonlarBuyukEkran a = kuzeyYildizi(ActivitySezonlarBuyukEkran.class);
        a.findViewById(R.id.hepsini_gor_button).performClick();
        final ActivityOyuncularLargeScreen o = ac(a, ActivityOyuncularLargeScreen.class);
        RecyclerView list = (RecyclerView) o.findViewById(R.id.recyclerViewOyuncularLargeScreen);
        dokun(list, 0);
        // The biography view is not found until the actor's details are shown, so the wait checks
        // for a non-null view.
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return o.findViewById(R.id.text_view_biyografi) != null;
            }
        });
        assertTrue(metin(o.getWindow().getDecorView(), R.id.text_view_biyografi).startsWith("Deniz Aksoy 1985"));
        assertEquals("Deniz Aksoy", metin(o.getWindow().getDecorView(), R.id.text_view_isim));
    }
}
