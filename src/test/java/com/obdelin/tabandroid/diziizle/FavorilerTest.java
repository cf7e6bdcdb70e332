package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.adapters.FavorilerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Favourites and watch later (J35, J36), reached from the drawer once signed in. */
@RunWith(RobolectricTestRunner.class)
public class FavorilerTest extends SunuculuTest {

    private ActivityFavoriDahaSonraIzle ekran;

    /**
     * A tap that opens another screen leaves this screen's progress bar running (the system would
     * stop this screen); frames then come only as the clock moves on, not one after another at once.
     */
    @Before
    public void karelerSaatle() {
        ShadowChoreographer.setPaused(true);
    }

    /** Signs in, puts favourites and watch-later items in the server through the app's own calls, opens the screen. */
    private void ekraniAc() {
        girisYapilmis();
        MainActivity activity = anaEkran();
        new HTMLoku(activity).favIslem("{\"101\":\"Kuzey Yıldızı\",\"201\":\"Boğaziçi Sırları\",\"301\":\"Ejder Kalbi\",\"401\":\"Seul Geceleri\"}", EMAIL, "1");
        new HTMLoku(activity).dahaSonraIzleIslem("10123", EMAIL, "1", "Kuzey Yıldızı 2. Sezon 3. Bölüm", "dizi");
        new HTMLoku(activity).dahaSonraIzleIslem("5011", EMAIL, "1", "Son Işık", "film");
        DrawerTest.cekmeceSatiri(activity, 0);
        ekran = acilan(activity, ActivityFavoriDahaSonraIzle.class).get();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler).getChildCount() == 4
                        && liste(FragmentDahaSonraIzle.class, R.id.recyclerViewYeniSeriler).getChildCount() == 2;
            }
        });
    }

    private <T extends Fragment> T sekme(Class<T> cls) {
        for (Fragment f : ekran.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    private RecyclerView liste(Class<? extends Fragment> cls, int id) {
        return (RecyclerView) sekme(cls).getView().findViewById(id);
    }

    /** The favourites row showing that series. */
    private View favoriSatiri(String isim) {
        RecyclerView list = liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.textViewDizilerIsim);
            if (t.getText().toString().equals(isim)) return list.getChildAt(i);
        }
        throw new AssertionError(isim);
    }

    private View sonraIzleSatiri(String isim) {
        RecyclerView list = liste(FragmentDahaSonraIzle.class, R.id.recyclerViewYeniSeriler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.yeniSerilerIsim);
            if (t.getText().toString().equals(isim)) return list.getChildAt(i);
        }
        throw new AssertionError(isim);
    }

    private String sonrakiEkran() {
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(ekran).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(ekran).getNextStartedActivity().getComponent().getClassName();
    }

    private List<String> kaynaklar() {
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.getListView() != null;
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView l = d.getListView();
        List<String> adlar = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) adlar.add(String.valueOf(l.getAdapter().getItem(i)));
        d.dismiss();
        return adlar;
    }

    /** J35: a tap opens the series by its tur: "Tüm" the seasons screen, the others the episodes. */
    @Test
    public void favoriDokunusuTurunaGoreAcar() {
        ekraniAc();
        favoriSatiri("Kuzey Yıldızı").performClick();
        assertEquals(ActivitySezonlarKucukEkran.class.getName(), sonrakiEkran());
        favoriSatiri("Seul Geceleri").performClick();
        assertEquals(ActivityBolumler.class.getName(), sonrakiEkran());
        favoriSatiri("Boğaziçi Sırları").performClick();
        assertEquals(ActivityBolumler.class.getName(), sonrakiEkran());
    }

    /** Long-presses the row: it is selected, and the action mode's "remove" is handed back. */
    private View uzunBas(View satir) {
        RecyclerView list = liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler);
        long t = SystemClock.uptimeMillis();
        float x = satir.getLeft() + satir.getWidth() / 2f, y = satir.getTop() + satir.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View sil = ekran.findViewById(R.id.menu_fav_remove);
        assertTrue(sil != null);
        return sil;
    }

    /** Long-presses the row of that series, and taps the second one too: both are selected. */
    private View ikisiniSec(String isim, String ikinci) {
        View sil = uzunBas(favoriSatiri(isim));
        favoriSatiri(ikinci).performClick();
        return sil;
    }

    /** J35: a long press selects, "remove" deletes the selection from the server; search filters. */
    @Test
    public void secilenFavorilerSilinirVeAramaSuzer() {
        ekraniAc();
        RecyclerView list = liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler);
        ikisiniSec("Kuzey Yıldızı", "Ejder Kalbi").performClick();
        // The server's answer comes off the UI thread; each removed series is named.
        bekle(() -> ShadowToast.showedToast("Kuzey Yıldızı" + ekran.getString(R.string.favori_silindi))
                && ShadowToast.showedToast("Ejder Kalbi" + ekran.getString(R.string.favori_silindi)));
        assertEquals(new java.util.LinkedHashSet<>(Arrays.asList("201", "401")), server.favoriler(EMAIL));
        bekle(() -> satirSayisi(liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler)) == 2);

        shadowOf(ekran).clickMenuItem(R.id.action_search);
        sekme(FragmentFavoriler.class).searchView.setQuery("seul", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, satirSayisi(list));
        assertEquals("Seul Geceleri", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.textViewDizilerIsim)).getText().toString());
    }

    private static List<String> isimler(RecyclerView list) {
        FavorilerAdapter a = (FavorilerAdapter) list.getAdapter();
        List<String> adlar = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) adlar.add(a.getItem(i).getDiziIsim());
        return adlar;
    }

    /**
     * Issue 22: a reloaded, shorter list shows and searches without repeats; a favourite removed
     * from a search result leaves the list, and the others stay, once the search is emptied.
     */
    @Test
    public void yenilenenListeAramadaTekAramadanSilinenGeriGelmez() {
        ekraniAc();
        final RecyclerView list = liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler);
        final FavorilerAdapter adapter = (FavorilerAdapter) list.getAdapter();
        new HTMLoku(ekran).favIslem("{\"301\":\"Ejder Kalbi\"}", EMAIL, "3");
        sekme(FragmentFavoriler.class).favorileriAl("", "2");
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });

        shadowOf(ekran).clickMenuItem(R.id.action_search);
        SearchView arama = sekme(FragmentFavoriler.class).searchView;
        arama.setQuery("seul", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Seul Geceleri"), isimler(list));

        uzunBas(satir(list, 0)).performClick();
        bekle(() -> new java.util.LinkedHashSet<>(Arrays.asList("101", "201")).equals(server.favoriler(EMAIL)));
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 0;
            }
        });
        arama.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Boğaziçi Sırları"), isimler(list));
    }

    /** J35 error path: with the server out of reach, "remove" says so and keeps the rows. */
    @Test
    public void sunucuYokkenSilmeSatirlariTutar() {
        ekraniAc();
        new com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet(ekran).putString("80", "http://127.0.0.1:1/");
        ikisiniSec("Kuzey Yıldızı", "Ejder Kalbi").performClick();
        bekle(() -> ekran.getString(R.string.connection_problem).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, satirSayisi(liste(FragmentFavoriler.class, R.id.recyclerViewFavoriler)));
        assertEquals(4, server.favoriler(EMAIL).size());
    }

    /** J36: play opens the sources (key 55 for an episode, 64 for a film); back from the player posts the view. */
    @Test
    public void sonraIzleOynatVeDonusteIzlenmeGonderir() {
        ekraniAc();
        sonraIzleSatiri("Kuzey Yıldızı 2. Sezon 3. Bölüm").findViewById(R.id.izle).performClick();
        assertEquals(Arrays.asList("VK", "MAIL", "HQ", "YTUBE", "BROWSER"), kaynaklar());
        sonraIzleSatiri("Son Işık").findViewById(R.id.izle).performClick();
        assertEquals(Arrays.asList("ORJINAL", "VK"), kaynaklar());

        sonraIzleSatiri("Kuzey Yıldızı 2. Sezon 3. Bölüm").findViewById(R.id.izle).performClick();
        kaynaklar();
        int once = server.izlenme("10123");
        // The player closes with result 0 (back).
        ekran.onActivityResult(1, 0, null);
        assertEquals(once + 1, server.izlenme("10123"));
        assertTrue(server.izlenenler(EMAIL).contains("10123"));
    }

    /** J36: comments open the episode's comments; the close button removes the item from the server. */
    @Test
    public void sonraIzleYorumlarVeKaldir() {
        ekraniAc();
        sonraIzleSatiri("Kuzey Yıldızı 2. Sezon 3. Bölüm").findViewById(R.id.yorumYap).performClick();
        Intent yorumlar = shadowOf(ekran).getNextStartedActivity();
        assertEquals(ActivityYorumlar.class.getName(), yorumlar.getComponent().getClassName());
        assertEquals("10123", yorumlar.getStringExtra("bolum-id"));

        sonraIzleSatiri("Son Işık").findViewById(R.id.imageButtonDahaSonraIzle).performClick();
        assertFalse(server.dahaSonraIzle(EMAIL).contains("5011"));
        assertTrue(server.dahaSonraIzle(EMAIL).contains("10123"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, satirSayisi(liste(FragmentDahaSonraIzle.class, R.id.recyclerViewYeniSeriler)));
    }
}
