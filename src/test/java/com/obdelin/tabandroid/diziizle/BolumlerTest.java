/*
 * Tests the episodes screen reached from Kuzey Yıldızı's seasons screen. ikinciSezon walks there:
 * kuzeyYildizi opens the seasons screen, the pager moves to page 2, a row is tapped, and ac opens
 * the ActivityBolumler that was started. The signed-in test toggles the watched box, adds to watch
 * later, opens comments and opens the sources dialog, checking the server's stored sets for EMAIL
 * after each step. The signed-out test checks that the watched box shows a sign-in toast and
 * stores nothing.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Issue 7: the episodes screen (ActivityBolumler), reached from a season of Kuzey Yıldızı. */
@RunWith(RobolectricTestRunner.class)
public class BolumlerTest extends DiziEkranlari {

    /** Kuzey Yıldızı -> Seasons tab -> season 2 -> ActivityBolumler. */
    private RecyclerView ikinciSezon() {
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        ((ViewPager) a.findViewById(R.id.pagerSezonlar)).setCurrentItem(2);
        dokun((RecyclerView) a.findViewById(R.id.recyclerViewSezonlar), 1);
        // ac records the opening screen and intent, so geri could hand a result back to it.
        return (RecyclerView) ac(a, ActivityBolumler.class).findViewById(R.id.recyclerViewBolumler);
    }

    /** J26: the episodes; watched box (key 5), watch later (key 81), comments, play (key 62). */
    @Test
    public void bolumlerIzlendiSonraIzleYorumOynat() {
        girisYapilmis();
        RecyclerView list = ikinciSezon();
        // The list's context is the ActivityBolumler hosting it, used below for string resources
        // and started intents.
        final ActivityBolumler bolumler = (ActivityBolumler) list.getContext();
        // Index 2 is the third row, which the name check and the episode id 10123 used below both
        // refer to.
        View satir = satir(list, 2);
        assertEquals("Kuzey Yıldızı 2. Sezon 3. Bölüm", metin(satir, R.id.yeniSerilerIsim));
        assertEquals("120", metin(satir, R.id.izlenme));
        // Only the year is checked in the date text.
        assertTrue(metin(satir, R.id.yeniSerilerTarih).contains("2026"));

        satir.findViewById(R.id.izlenmeCheckBox).performClick();
        // One click stores the episode under EMAIL; the second click at 107 removes it again.
        assertEquals(Collections.singleton("10123"), server.izlenenler(EMAIL));
        assertEquals(1, ActivityBolumler.izlenmeDurumSayisi);
        satir(list, 2).findViewById(R.id.izlenmeCheckBox).performClick();
        assertTrue(server.izlenenler(EMAIL).isEmpty());
        // The static counter goes 1 then 0, following the two clicks.
        assertEquals(0, ActivityBolumler.izlenmeDurumSayisi);

        satir(list, 2).findViewById(R.id.imageButtonDahaSonraIzle).performClick();
        assertEquals(Collections.singleton("10123"), server.dahaSonraIzle(EMAIL));
        assertEquals(bolumler.getString(R.string.sonra_izle_eklendi), ShadowToast.getTextOfLatestToast());

        satir(list, 2).findViewById(R.id.yorumYap).performClick();
        // baslatilan fails if no activity was started, then returns that intent; the comment
        // screen receives the episode id as "bolum-id".
        assertEquals("10123", baslatilan(bolumler).getStringExtra("bolum-id"));

        satir(list, 2).findViewById(R.id.izle).performClick();
        // The dialog appears only after the sources load, so bekle polls until an AlertDialog
        // exists.
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog kaynaklar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bolumler.getString(R.string.alternatifler), shadowOf(kaynaklar).getTitle().toString());
        // The five sources must appear in exactly this order.
        assertEquals(Arrays.asList("VK", "MAIL", "HQ", "YTUBE", "BROWSER"), Arrays.asList(shadowOf(kaynaklar).getItems()));
    }

    /** Error path: the watched box while not signed in shows giris_yapmalisiniz, sends nothing and stays unticked. */
    @Test
    public void izlendiKutusuGirisIster() {
        // girisYapilmis is not called here, so no user is signed in.
        RecyclerView list = ikinciSezon();
        satir(list, 0).findViewById(R.id.izlenmeCheckBox).performClick();
        assertEquals(list.getContext().getString(R.string.giris_yapmalisiniz), ShadowToast.getTextOfLatestToast());
        // The box is looked up again after the click to read its state.
        assertFalse(((CheckBox) satir(list, 0).findViewById(R.id.izlenmeCheckBox)).isChecked());
        // Neither the signed-in address nor an empty address may have a stored watched episode.
        assertTrue(server.izlenenler(EMAIL).isEmpty() && server.izlenenler("").isEmpty());
    }
}
