package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.obdelin.tabandroid.diziizle.adapters.ImdbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** Issue 6: the series tab's category tiles, the lists in ActivityInner, search, favourites, drawer. */
@RunWith(RobolectricTestRunner.class)
public class DizilerTest extends DiziEkranlari {

    private static String isim(RecyclerView list, int position) {
        return metin(satir(list, position), R.id.textViewDizilerIsim);
    }

    private static int renk(RecyclerView list, int position) {
        return ((ColorDrawable) satir(list, position).findViewById(R.id.relativeLayoutDizilerTextContainer)
                .getBackground()).getColor();
    }

    /** J10: tiles whose request a stop cut before its answer are asked for again. */
    @Test
    public void kesilenKutuIstegiYenidenGider() {
        // Frames come only as the clock moves on, so the screen stops as soon as the series tab
        // has sent its request, before any answer is handled.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        anaDenetci = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        long son = System.currentTimeMillis() + 15000;
        while (anaDenetci.get().findViewById(R.id.textViewYabSayi) == null && System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        anaDenetci.pause().stop();
        anaDenetci.restart().resume();
        assertEquals("3", metin(diziSekmesi(anaDenetci.get()).getWindow().getDecorView(), R.id.textViewYerSayi));
    }

    /** J10: the four tiles show the server's categories; a tile opens ActivityInner with its list. */
    @Test
    public void kategoriKutusuListeyiAcar() {
        MainActivity main = diziSekmesi();
        assertEquals("Yabancı Diziler", metin(main.getWindow().getDecorView(), R.id.textViewYab));
        assertEquals("Kore Dizileri", metin(main.getWindow().getDecorView(), R.id.textViewKore));
        assertEquals("3", metin(main.getWindow().getDecorView(), R.id.textViewYerSayi));
        assertEquals(0xff6a1b9a, ((ColorDrawable) main.findViewById(R.id.linearLayoutAnim).getBackground()).getColor());

        ActivityInner inner = kategori(main, R.id.linearLayoutYabContainer);
        assertEquals("Yabancı Diziler", inner.getTitle().toString());
        RecyclerView list = liste(inner);
        assertEquals(3, satirSayisi(list));
        assertEquals("Kuzey Yıldızı", isim(list, 0));
        assertEquals("Kahkaha Ofisi", isim(list, 2));
    }

    /** J11: a foreign series opens the seasons screen with the series' details (key 77). */
    @Test
    public void yabanciDiziSezonlariAcar() {
        ActivityInner inner = kategori(R.id.linearLayoutYabContainer);
        dokun(liste(inner), 1);
        ActivitySezonlarKucukEkran sezonlar = ac(inner, ActivitySezonlarKucukEkran.class);
        assertEquals("Gölge Şehir", sezonlar.getTitle().toString());
        assertEquals("Kanal Gri", metin(sezonlar.getWindow().getDecorView(), R.id.kanal_text_view));
    }

    /** J12: domestic and Korean series open their episodes (key 82). */
    @Test
    public void yerliVeKoreDizisiBolumleriAcar() {
        MainActivity main = diziSekmesi();
        ActivityInner yerli = kategori(main, R.id.linearLayoutYerContainer);
        dokun(liste(yerli), 0);
        ActivityBolumler bolumler = ac(yerli, ActivityBolumler.class);
        RecyclerView list = (RecyclerView) bolumler.findViewById(R.id.recyclerViewBolumler);
        assertEquals(2, satirSayisi(list));
        assertEquals("Boğaziçi Sırları 2. Bölüm", metin(satir(list, 1), R.id.yeniSerilerIsim));

        ActivityInner kore = kategori(main, R.id.linearLayoutKoreContainer);
        assertEquals("Han Nehri", isim(liste(kore), 1));
        dokun(liste(kore), 1);
        list = (RecyclerView) ac(kore, ActivityBolumler.class).findViewById(R.id.recyclerViewBolumler);
        assertEquals("Han Nehri 1. Bölüm", metin(satir(list, 0), R.id.yeniSerilerIsim));
    }

    /** J13: an anime opens its episodes; a long press opens the dialog that adds it to the favourites. */
    @Test
    public void animeBolumleriAcarUzunBasmaFavoriyeEkler() {
        girisYapilmis();
        ActivityInner inner = kategori(R.id.linearLayoutAnimContainer);
        RecyclerView list = liste(inner);
        dokun(list, 0);
        RecyclerView bolumler = (RecyclerView) ac(inner, ActivityBolumler.class).findViewById(R.id.recyclerViewBolumler);
        assertTrue(metin(satir(bolumler, 0), R.id.yeniSerilerIsim).startsWith("Ejder Kalbi"));

        uzunBas(list, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Ay Savaşçısı", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call runs off the UI thread; its answer marks the row.
        bekle(() -> inner.getResources().getColor(R.color.textBackgroundFav) == renk(list, 1));
        assertEquals(new HashSet<>(Arrays.asList("302")), server.favoriler(EMAIL));
    }

    /** J14: the toolbar search filters the list shown. */
    @Test
    public void aramaListeyiSuzer() {
        ActivityInner inner = kategori(R.id.linearLayoutYabContainer);
        shadowOf(inner).clickMenuItem(R.id.action_search);
        inner.searchView.setQuery("gölge", false);
        RecyclerView list = liste(inner);
        assertEquals(1, satirSayisi(list));
        assertEquals("Gölge Şehir", isim(list, 0));
    }

    /** Issue 20: a list screen opened after another, of another category, leaves the first one's search its own. */
    @Test
    public void ikinciListeEkraniIlkininAramasiniAlmaz() {
        MainActivity main = diziSekmesi();
        ActivityInner yabanci = kategori(main, R.id.linearLayoutYabContainer);
        kategori(main, R.id.linearLayoutYerContainer);
        shadowOf(yabanci).clickMenuItem(R.id.action_search);
        yabanci.searchView.setQuery("gölge", false);
        RecyclerView list = liste(yabanci);
        assertEquals(1, satirSayisi(list));
        assertEquals("Gölge Şehir", isim(list, 0));
    }

    /** J15: signed in, a long press starts the selection; "add" stores the selected series (key 80). */
    @Test
    public void cokluSecimFavorilereEkler() {
        girisYapilmis();
        ActivityInner inner = kategori(R.id.linearLayoutYabContainer);
        RecyclerView list = liste(inner);
        uzunBas(list, 0);
        dokun(list, 2);
        inner.getWindow().getDecorView().findViewById(R.id.menu_fav_add).performClick();
        // The call runs off the UI thread; its answer marks the rows.
        bekle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(new HashSet<>(Arrays.asList("101", "103")), server.favoriler(EMAIL));
        int fav = inner.getResources().getColor(R.color.textBackgroundFav);
        assertEquals(fav, renk(list, 0));
        assertEquals(inner.getResources().getColor(R.color.textBackground), renk(list, 1));
        assertEquals(fav, renk(list, 2));
    }

    /** J15 and J13 error paths: with the server out of reach, "add" says so and marks no row
     *  (foreign and Korean multi-select, the anime dialog). */
    @Test
    public void sunucuYokkenCokluSecimUyarir() {
        girisYapilmis();
        MainActivity main = diziSekmesi();
        for (int kutu : new int[]{R.id.linearLayoutYabContainer, R.id.linearLayoutKoreContainer, R.id.linearLayoutAnimContainer}) {
            ActivityInner inner = kategori(main, kutu);
            new com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet(inner).putString("80", "http://127.0.0.1:1/");
            RecyclerView list = liste(inner);
            ShadowToast.reset();
            uzunBas(list, 0);
            if (kutu == R.id.linearLayoutAnimContainer)
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            else
                inner.getWindow().getDecorView().findViewById(R.id.menu_fav_add).performClick();
            bekle(() -> inner.getString(R.string.connection_problem).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(inner.getResources().getColor(R.color.textBackground), renk(list, 0));
        }
    }

    private static void cekmece(ActivityInner inner, int position) {
        dokun((RecyclerView) inner.findViewById(R.id.drawerList), position);
    }

    /** The list of the fragment the drawer or the genres dialog added on top, once it has that many rows. */
    private static RecyclerView ustListe(final BaseFragmentActivity inner, final String tag, final int sayi) {
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = inner.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null
                        && satirSayisi((RecyclerView) f.getView().findViewById(R.id.recyclerViewDiziler)) == sayi;
            }
        });
        return (RecyclerView) inner.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerViewDiziler);
    }

    /** J16: drawer "categories" (key 17) -> genre -> its series (FragmentTur) -> the seasons screen. */
    @Test
    public void cekmeceKategorilerTurunDizileriniGosterir() {
        final ActivityInner inner = kategori(R.id.linearLayoutYabContainer);
        cekmece(inner, 2);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != null;
            }
        });
        final ListView turler = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return turler.getChildCount() == 3;
            }
        });
        assertEquals("Komedi", metin(turler.getChildAt(2), R.id.turIsim));
        turler.getChildAt(0).performClick();
        RecyclerView list = ustListe(inner, "Dram", 2);
        assertEquals("Gölge Şehir", isim(list, 1));
        dokun(list, 1);
        assertEquals("Gölge Şehir", ac(inner, ActivitySezonlarKucukEkran.class).getTitle().toString());
    }

    /** J17: drawer "IMDb" (key 79) lists the category's series by rating, highest first. */
    @Test
    public void cekmeceImdbPuanaGoreSiralar() {
        ActivityInner inner = kategori(R.id.linearLayoutYabContainer);
        cekmece(inner, 1);
        RecyclerView list = ustListe(inner, inner.getString(R.string.imdb), 3);
        assertEquals("Kuzey Yıldızı", isim(list, 0));
        assertEquals("Kahkaha Ofisi", isim(list, 1));
        assertEquals("Gölge Şehir", isim(list, 2));
        assertEquals("8.2", metin(satir(list, 1), R.id.textViewDizilerIMDB));
        dokun(list, 1);
        assertEquals("Kahkaha Ofisi", ac(inner, ActivitySezonlarKucukEkran.class).getTitle().toString());
    }

    /**
     * ImdbAdapter keeps its rows in a static list that a new adapter shows until its download comes;
     * each IMDb test starts with it empty, as in a new process.
     */
    @Before
    public void imdbSatirlariBos() {
        ReflectionHelpers.setStaticField(ImdbAdapter.class, "dizilerList", new ArrayList<>());
    }

    /** J17 from a fresh main screen, before any category was opened: every series, by rating. */
    @Test
    public void anaEkrandanImdbButunDizileriListeler() {
        MainActivity main = anaEkran();
        DrawerTest.cekmeceSatiri(main, 1);
        RecyclerView list = ustListe(main, main.getString(R.string.imdb), 10);
        assertEquals("Kuzey Yıldızı", isim(list, 0));
        assertEquals("Ejder Kalbi", isim(list, 1));
    }

    /** Issue 16: later, shorter IMDb lists show their own rows, and their search only their own series. */
    @Test
    public void kisalanImdbListeleriKendiDizileriniAramaylaGosterir() {
        MainActivity main = anaEkran();
        DrawerTest.cekmeceSatiri(main, 1);
        assertEquals("Ejder Kalbi", isim(ustListe(main, main.getString(R.string.imdb), 10), 1));
        main.onBackPressed();

        ActivityInner yabanci = kategori(diziSekmesi(main), R.id.linearLayoutYabContainer);
        cekmece(yabanci, 1);
        assertEquals("Kahkaha Ofisi", isim(ustListe(yabanci, yabanci.getString(R.string.imdb), 3), 1));

        ActivityInner anime = kategori(main, R.id.linearLayoutAnimContainer);
        cekmece(anime, 1);
        RecyclerView list = ustListe(anime, anime.getString(R.string.imdb), 2);
        assertEquals("Ay Savaşçısı", isim(list, 1));
        shadowOf(anime).clickMenuItem(R.id.action_search);
        anime.searchView.setQuery("a", false);
        assertEquals(2, satirSayisi(list));
        anime.searchView.setQuery("", false);
        assertEquals(2, satirSayisi(list));
        assertEquals("Ejder Kalbi", isim(list, 0));
    }

    /** Error paths: "categories" in the domestic list has none; a long press needs sign-in. */
    @Test
    public void kategoriYokVeUzunBasmaGirisIster() {
        ActivityInner inner = kategori(R.id.linearLayoutYerContainer);
        cekmece(inner, 2);
        assertEquals(inner.getString(R.string.kategori_yok), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        uzunBas(liste(inner), 0);
        assertEquals(inner.getString(R.string.giris_yapmalisiniz_uzun), ShadowToast.getTextOfLatestToast());
        assertTrue(server.favoriler(EMAIL).isEmpty());
    }
}
