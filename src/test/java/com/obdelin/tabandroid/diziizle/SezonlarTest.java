/*
 * Robolectric tests for the normal-size series screen and the screens it opens. Most tests start
 * from a server-backed screen opened by kuzeyYildizi. They act on it through clicks, taps and
 * Back, and use bekle to poll either view text or the stub server's recorded favourites and
 * watched episodes. Several tests pause and stop the series list's controller before Back, then
 * restart it, so the result arrives while the list is stopped. Some tests check that data survives
 * a recreate, a stop, or a reopen of a screen.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Issue 7 on a normal screen: ActivitySezonlarKucukEkran's tabs, the cast screens. */
@RunWith(RobolectricTestRunner.class)
public class SezonlarTest extends DiziEkranlari {

    /**
     * The window's decor view lets metin search every view on the screen for an id.
     */
    private static View ekran(ActivitySezonlarKucukEkran a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The Robolectric shadow reports the resource id the star's drawable was made from, so
     * star_empty and star_full can be compared as plain ints.
     */
    private static int yildiz(ActivitySezonlarKucukEkran a) {
        return shadowOf(((ImageButton) a.findViewById(R.id.favori_button)).getDrawable()).getCreatedFromResId();
    }

    /** J22: details and cast; the star adds and removes the favourite; Back hands it to the list. */
    @Test
    public void bilgiYildizPaylasVeSonuc() {
        // The star needs a signed-in user: yildizGirisIster shows what happens without one.
        girisYapilmis();
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        assertEquals("Kanal Mavi", metin(ekran(a), R.id.kanal_text_view));
        assertEquals("Dram, Bilim Kurgu", metin(ekran(a), R.id.tur_text_view));
        assertEquals("8.9", metin(ekran(a), R.id.imdb_text_view));
        assertEquals("50 Dakika.", metin(ekran(a), R.id.bolum_sure_text_view));
        RecyclerView oyuncular = (RecyclerView) a.findViewById(R.id.recyclerViewFragAOyuncular);
        assertEquals("Deniz Aksoy", metin(satir(oyuncular, 0), R.id.name_text_view));
        assertEquals(R.drawable.star_empty, yildiz(a));

        // The star's call runs off the UI thread.
        a.findViewById(R.id.favori_button).performClick();
        // The equality with a one-element set also proves the id was stored once and nothing else
        // was added.
        bekle(() -> Collections.singleton("101").equals(server.favoriler(EMAIL)));
        // The icon is checked only after the server holds the favourite.
        assertEquals(R.drawable.star_full, yildiz(a));
        a.findViewById(R.id.favori_button).performClick();
        // The second click removes the favourite and the third adds it back, so the series ends as
        // a favourite for the Back check below.
        bekle(() -> server.favoriler(EMAIL).isEmpty());
        a.findViewById(R.id.favori_button).performClick();
        bekle(() -> !server.favoriler(EMAIL).isEmpty());

        a.findViewById(R.id.paylas_button).performClick();
        // Sharing goes through a chooser intent, whose EXTRA_INTENT extra carries the send intent
        // and its text.
        Intent paylas = baslatilan(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://series.example/?p=101", paylas.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.home_page_button).performClick();
        // The home page link points at the stub server's own host and port 8089.
        assertEquals("http://127.0.0.1:8089/dizi/101", baslatilan(a).getDataString());
        a.findViewById(R.id.imdb_page_button).performClick();
        assertEquals("http://m.imdb.com/title/tt5101001/", baslatilan(a).getDataString());

        // Back: result 3 reaches the stopped ActivityInner (targetSdk 22: before it starts again),
        // and the list shows the row as a favourite.
        ActivityController<?> c = DENETCI.get(inner);
        // The list is stopped before Back, so the result is delivered while it is not in the
        // foreground.
        c.pause().stop();
        geri(a);
        // The row colour is read only after restart and resume, once the list has redrawn itself.
        c.restart().resume();
        assertEquals(inner.getResources().getColor(R.color.textBackgroundFav), ((ColorDrawable) satir(liste(inner), 0)
                .findViewById(R.id.relativeLayoutDizilerTextContainer).getBackground()).getColor());

        // Another series left without a touch of its star: its row is not marked.
        dokun(liste(inner), 1);
        // The second series is opened and left with Back, and its star is never touched.
        ActivitySezonlarKucukEkran b = ac(inner, ActivitySezonlarKucukEkran.class);
        c.pause().stop();
        geri(b);
        c.restart().resume();
        // Row 1 keeps the plain background, so the favourite colour is not applied to rows on Back
        // alone.
        assertEquals(inner.getResources().getColor(R.color.textBackground), ((ColorDrawable) satir(liste(inner), 1)
                .findViewById(R.id.relativeLayoutDizilerTextContainer).getBackground()).getColor());

        // The favourite is then removed elsewhere; another foreign list marks no row of its own
        // with the value handed back above, however often it starts again.
        new HTMLoku(inner).favIslem("{\"101\":\"Kuzey Yıldızı\"}", EMAIL, "3");
        ActivityInner ikinci = kategori(R.id.linearLayoutYabContainer);
        // A full stop-and-restart cycle runs on the newly opened list, and its first row must
        // still have the plain colour.
        DENETCI.get(ikinci).pause().stop().restart().resume();
        assertEquals(inner.getResources().getColor(R.color.textBackground), ((ColorDrawable) satir(liste(ikinci), 0)
                .findViewById(R.id.relativeLayoutDizilerTextContainer).getBackground()).getColor());
    }

    /** Error path: the star while not signed in shows giris_yapmalisiniz and sends nothing. */
    @Test
    public void yildizGirisIster() {
        // There is no sign-in here, so preferences hold no login when the star is clicked.
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        a.findViewById(R.id.favori_button).performClick();
        // The latest toast shows what the click did: it asks the user to sign in.
        assertEquals(a.getString(R.string.giris_yapmalisiniz), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_empty, yildiz(a));
        // Both of the favourites sets the test reads must be empty, which shows no favourite
        // reached the server.
        assertTrue(server.favoriler(EMAIL).isEmpty() && server.favoriler("").isEmpty());
    }

    /** J23: the seasons with their counts; a season opens its episodes; Back brings the new count. */
    @Test
    public void sezonlarVeIzlenenSayisiGeriGelir() {
        girisYapilmis();
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        ((ViewPager) a.findViewById(R.id.pagerSezonlar)).setCurrentItem(2);
        final RecyclerView sezonlar = (RecyclerView) a.findViewById(R.id.recyclerViewSezonlar);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The series has exactly two seasons, so a count of 2 means the list has loaded.
                return satirSayisi(sezonlar) == 2;
            }
        });
        View ikinci = satir(sezonlar, 1);
        assertEquals("2. Sezon", metin(ikinci, R.id.sezonIsim));
        // The second season starts with 3 episodes and 0 watched.
        assertEquals("3", metin(ikinci, R.id.toplam));
        assertEquals("0", metin(ikinci, R.id.izlendi));

        ikinci.performClick();
        ActivityBolumler bolumler = ac(a, ActivityBolumler.class);
        RecyclerView list = (RecyclerView) bolumler.findViewById(R.id.recyclerViewBolumler);
        assertEquals(3, satirSayisi(list));
        // Ticking the third episode should give watched 1 and unwatched 3 - 1 = 2 after Back.
        satir(list, 2).findViewById(R.id.izlenmeCheckBox).performClick();
        geri(bolumler);
        // The row is fetched again, so the assertions see the row rebound with the new counts.
        ikinci = satir(sezonlar, 1);
        assertEquals("1", metin(ikinci, R.id.izlendi));
        assertEquals("2", metin(ikinci, R.id.izlenmedi));
    }

    /** Issue 20: an address with "+" reaches the server as is: a watched mark shows on the series'
     *  seasons and episodes opened again, and a favourite on the series list opened again. */
    @Test
    public void artiliAdresinIzledikleriGelir() {
        girisYapilmis();
        // The address is overwritten after sign-in with one containing "+". If the "+" reached the
        // server changed, the favourites would be stored under another key and this wait would
        // time out.
        new SharedPrefSet(RuntimeEnvironment.getApplication()).putString("email", "izle+ci@localhost");
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        a.findViewById(R.id.favori_button).performClick();
        bekle(() -> Collections.singleton("101").equals(server.favoriler("izle+ci@localhost")));
        // A freshly opened list must read the favourite back from the server and colour row 0.
        ActivityInner yeni = kategori(R.id.linearLayoutYabContainer);
        assertEquals(yeni.getResources().getColor(R.color.textBackgroundFav), ((ColorDrawable) satir(liste(yeni), 0)
                .findViewById(R.id.relativeLayoutDizilerTextContainer).getBackground()).getColor());
        // Tapping the second season's row opens its episodes.
        dokun(ikinciSekme(a), 1);
        RecyclerView list = (RecyclerView) ac(a, ActivityBolumler.class).findViewById(R.id.recyclerViewBolumler);
        satir(list, 2).findViewById(R.id.izlenmeCheckBox).performClick();
        // Exactly one watched id must be stored, under the address with "+".
        assertEquals(Collections.singleton("10123"), server.izlenenler("izle+ci@localhost"));

        // The series is reopened from the list, so the seasons count and the ticked checkbox must
        // both come back from the server.
        dokun(liste(inner), 0);
        a = ac(inner, ActivitySezonlarKucukEkran.class);
        RecyclerView sezonlar = ikinciSekme(a);
        assertEquals("1", metin(satir(sezonlar, 1), R.id.izlendi));
        dokun(sezonlar, 1);
        list = (RecyclerView) ac(a, ActivityBolumler.class).findViewById(R.id.recyclerViewBolumler);
        assertTrue(((CheckBox) satir(list, 2).findViewById(R.id.izlenmeCheckBox)).isChecked());
    }

    /** The seasons tab of the screen, once its two seasons are listed. */
    private static RecyclerView ikinciSekme(ActivitySezonlarKucukEkran a) {
        ((ViewPager) a.findViewById(R.id.pagerSezonlar)).setCurrentItem(2);
        // Until the server answers, the adapter may be missing or empty, and satirSayisi returns 0
        // in either case.
        final RecyclerView sezonlar = (RecyclerView) a.findViewById(R.id.recyclerViewSezonlar);
        // The wait ends only when both seasons are listed, so callers can safely tap row 1.
        bekle(() -> satirSayisi(sezonlar) == 2);
        return sezonlar;
    }

    /** Issue 20: the biography comes even when the screen turns, or the user leaves it, before the answer. */
    @Test
    public void oyuncuBilgisiDonunceVeDonulunceGelir() {
        // The main screen is started and its lists are loaded before the actor screen is built.
        anaEkran();
        Intent intent = new Intent().putExtra("id", "9002").putExtra("name", "Mert Kaya");
        // Not idled after resume(), so the answer is still on its way.
        ActivityController<ActivityOyuncu> c = Robolectric.buildActivity(ActivityOyuncu.class, intent).create().start().resume();
        // recreate() rebuilds the screen while the answer is still pending, and the new instance
        // must still show the biography.
        c.recreate();
        biyografiBekle(c.get());
        // In the second case, the answer is delivered by idle() while the screen is stopped. After
        // restart and resume, the biography must be shown.
        c = Robolectric.buildActivity(ActivityOyuncu.class, intent).create().start().resume();
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        c.restart().resume();
        biyografiBekle(c.get());
    }

    /**
     * The view may not exist until the details are shown, so null is checked before its text is
     * read.
     */
    private static void biyografiBekle(final ActivityOyuncu oyuncu) {
        bekle(() -> {
            TextView t = (TextView) oyuncu.findViewById(R.id.text_view_biyografi);
            return t != null && t.getText().toString().startsWith("Mert Kaya konservatuvar");
        });
    }

    /** J24: the stored episode's details (key 61), the seasons -> episodes list, the four buttons. */
    @Test
    public void bolumRehberi() {
        // The episode guide is read without sign-in.
        final ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metin(ekran(a), R.id.text_view_bolum_isim).length() > 0;
            }
        });
        assertEquals("Kuzey Yıldızı 1. Sezon 1. Bölüm", metin(ekran(a), R.id.text_view_bolum_isim));
        assertEquals("410 oy", metin(ekran(a), R.id.text_view_imdb_votes));

        // With only group 1 expanded, the flat positions are: 0 for the first season, 1 for the
        // second, and 2 to 4 for the second season's three episodes. Position 4 is therefore
        // season 2, episode 3.
        ExpandableListView liste = (ExpandableListView) a.findViewById(R.id.expandableListView);
        assertEquals(2, liste.getExpandableListAdapter().getGroupCount());
        assertEquals(3, liste.getExpandableListAdapter().getChildrenCount(1));
        liste.expandGroup(1);
        // A fresh row view for position 4 is passed to the click, along with that position's id.
        liste.performItemClick(liste.getAdapter().getView(4, null, liste), 4, liste.getItemIdAtPosition(4));
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return metin(ekran(a), R.id.text_view_bolum_isim).equals("Kuzey Yıldızı 2. Sezon 3. Bölüm");
            }
        });
        assertEquals("2026-12-17", metin(ekran(a), R.id.text_view_air_date));
        // The label for a picked episode is written as "2.Sezon 3.Bölüm", unlike the first-episode
        // label checked in the next test.
        assertEquals("// 2.Sezon 3.Bölüm", metin(ekran(a), R.id.text_view_sezon_bolum_number));

        a.findViewById(R.id.button_home_page).performClick();
        assertEquals("http://127.0.0.1:8089/dizi/101", baslatilan(a).getDataString());
        a.findViewById(R.id.button_imdb_page).performClick();
        assertEquals("http://m.imdb.com/title/tt5101001/", baslatilan(a).getDataString());
        a.findViewById(R.id.button_imdb_episode_page).performClick();
        assertEquals("http://m.imdb.com/title/tt10123/", baslatilan(a).getDataString());
        a.findViewById(R.id.button_youtube_search).performClick();
        // The expected search address holds the series title as is, followed by a slash.
        assertEquals("https://www.youtube.com/results?search_query=Kuzey Yıldızı/", baslatilan(a).getDataString());
    }

    /** J24: an episode picked in one series is not asked for when another series opens twice. */
    @Test
    public void bolumRehberiBaskaDizideIlkBolumdenBaslar() {
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        ExpandableListView liste = (ExpandableListView) a.findViewById(R.id.expandableListView);
        // The guide fills from the server, so expandGroup waits until both seasons are in the
        // adapter.
        bekle(() -> liste.getExpandableListAdapter().getGroupCount() == 2);
        liste.expandGroup(1);
        liste.performItemClick(liste.getAdapter().getView(4, null, liste), 4, liste.getItemIdAtPosition(4));
        assertEquals("// 2.Sezon 3.Bölüm", metin(ekran(a), R.id.text_view_sezon_bolum_number));
        geri(a);
        // The other series is opened twice. Each time it must show its first episode, not the
        // episode picked in the first series.
        for (int kez = 0; kez < 2; kez++) {
            dokun(liste(inner), 1);
            a = ac(inner, ActivitySezonlarKucukEkran.class);
            assertEquals("// 1 Sezon 1 Bölüm", metin(ekran(a), R.id.text_view_sezon_bolum_number));
            geri(a);
        }
    }

    /** J25: "see all" opens the cast list; an actor opens the biography (key 60). */
    @Test
    public void oyuncular() {
        ActivitySezonlarKucukEkran a = kuzeyYildizi(ActivitySezonlarKucukEkran.class);
        a.findViewById(R.id.hepsini_gor_button).performClick();
        ActivityOyuncularListesi liste = ac(a, ActivityOyuncularListesi.class);
        RecyclerView list = (RecyclerView) liste.findViewById(R.id.recyclerViewOyuncular);
        // Row 1 plays "Doktor Selin", and tapping it opens the actor Mert Kaya.
        assertEquals("Doktor Selin", metin(satir(list, 1), R.id.caracter_text_view));
        dokun(list, 1);
        final ActivityOyuncu oyuncu = ac(liste, ActivityOyuncu.class);
        // The actor's name is the activity title.
        assertEquals("Mert Kaya", oyuncu.getTitle().toString());
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return oyuncu.findViewById(R.id.text_view_biyografi) != null;
            }
        });
        // Only the start of the biography is compared.
        assertTrue(metin(oyuncu.getWindow().getDecorView(), R.id.text_view_biyografi).startsWith("Mert Kaya konservatuvar"));
    }
}
