/*
 * Tests the film part of the app against the test server, under Robolectric: the film-sites tab, a
 * site's films in ActivityInner, film genres from the drawer, and the film details dialog. Most
 * tests start with filmSitesi, which moves the main pager to its films page, taps the first site
 * and returns the opened ActivityInner once its films are listed. The dialog helpers come from
 * OynatmaTest, and each is given the dialog shown before the tap, so that an older dialog is never
 * taken for the new one. Signed-in state, the server's saved lists and the main activity's
 * controller come from SunuculuTest.
 */
package com.obdelin.tabandroid.diziizle;

import static com.obdelin.tabandroid.diziizle.OynatmaTest.dialog;
import static com.obdelin.tabandroid.diziizle.OynatmaTest.kaliteAc;
import static com.obdelin.tabandroid.diziizle.OynatmaTest.secenekler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Films (issue 9): film sites, a site's films, film genres, the film dialog. */
@RunWith(RobolectricTestRunner.class)
public class FilmlerTest extends SunuculuTest {

    /** The film-sites tab of MainActivity: site "Sinema Salonu" is tapped; its ActivityInner, once its films show. */
    private ActivityInner filmSitesi() {
        // Page index 2 is the films tab, whose title MainActivityTest checks as
        // ana_sayfa_tab_filmler.
        MainActivity main = anaEkran();
        ((ViewPager) main.findViewById(R.id.pagerMain)).setCurrentItem(2);
        // The list view can be absent until the films tab's fragment has been made, so null counts
        // as not ready yet; the server lists two sites.
        bekle(() -> {
            RecyclerView s = (RecyclerView) main.findViewById(R.id.recyclerViewFilmSiteleri);
            return s != null && satirSayisi(s) == 2;
        });
        RecyclerView siteler = (RecyclerView) main.findViewById(R.id.recyclerViewFilmSiteleri);
        // A tap needs a laid-out child view, not just adapter rows, so this waits for at least one
        // child before clicking.
        bekle(() -> siteler.getChildCount() > 0);
        siteler.getChildAt(0).performClick();
        // acilan gives the controller of the activity the tap started; get() is the ActivityInner
        // itself.
        ActivityInner inner = acilan(main, ActivityInner.class).get();
        bekle(() -> satirSayisi((RecyclerView) inner.findViewById(R.id.recyclerViewDiziler)) > 0);
        return inner;
    }

    /** Taps the film named isim in the list; the details dialog that opens. */
    private static AlertDialog filmAc(Activity activity, RecyclerView liste, String isim) {
        // Keeping the current dialog lets dialog() skip it, which matters when the same film is
        // opened a second time.
        AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
        OynatmaTest.satir(liste, R.id.textViewDizilerIsim, isim).performClick();
        return dialog(onceki, activity.getString(R.string.filmHakkinda));
    }

    private static String metin(AlertDialog d, int id) {
        return ((TextView) shadowOf(d).getView().findViewById(id)).getText().toString();
    }

    /** J32: the film sites grid; a site opens ActivityInner with its films. */
    @Test
    public void filmSitesiFilmleriniAcar() {
        ActivityInner inner = filmSitesi();
        // The tapped site's name becomes the new screen's title.
        assertEquals("Sinema Salonu", inner.getTitle().toString());
        RecyclerView filmler = (RecyclerView) inner.findViewById(R.id.recyclerViewDiziler);
        assertEquals(2, satirSayisi(filmler));
        // satir throws an AssertionError when no row has that name, so these two calls assert that
        // both films are listed.
        OynatmaTest.satir(filmler, R.id.textViewDizilerIsim, "Son Işık");
        OynatmaTest.satir(filmler, R.id.textViewDizilerIsim, "Kayıp Vadi");
    }

    /** J32, J33: a list request that a stop cut before its answer is sent again (film sites, films). */
    @Test
    public void kesilenListeIstegiYenidenGider() {
        // Frames now come only as the clock moves, so the stop below lands before the list has
        // been drawn.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        MainActivity main = anaEkran();
        ((ViewPager) main.findViewById(R.id.pagerMain)).setCurrentItem(2);
        // Stopping and restarting the main screen before the site list arrives; the wait below
        // passes only if the request is sent again.
        anaDenetci.pause().stop();
        anaDenetci.restart().resume();
        bekle(() -> {
            RecyclerView s = (RecyclerView) main.findViewById(R.id.recyclerViewFilmSiteleri);
            return s != null && s.getChildCount() > 0;
        });
        ((RecyclerView) main.findViewById(R.id.recyclerViewFilmSiteleri)).getChildAt(0).performClick();
        org.robolectric.android.controller.ActivityController<ActivityInner> c = acilan(main, ActivityInner.class);
        // The same cut, this time on the site's film list; exactly the two films must come back.
        c.pause().stop();
        c.restart().resume();
        bekle(() -> satirSayisi((RecyclerView) c.get().findViewById(R.id.recyclerViewDiziler)) == 2);
    }

    /** J33: a film's details dialog, "sonra izle" (signed in) and "izle" to its qualities (key 65). */
    @Test
    public void filmDiyaloguSonraIzleVeIzle() {
        // Signed in, so "sonra izle" succeeds here; girisYokkenSonraIzleUyarir covers the
        // signed-out case.
        girisYapilmis();
        ActivityInner inner = filmSitesi();
        RecyclerView filmler = (RecyclerView) inner.findViewById(R.id.recyclerViewDiziler);
        AlertDialog film = filmAc(inner, filmler, "Son Işık");
        assertEquals("Son Işık", metin(film, R.id.isim));
        assertTrue(metin(film, R.id.ozet).startsWith("Bir deniz fenerinin"));

        film.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // sonra izle
        bekle(() -> inner.getString(R.string.sonra_izle_eklendi).equals(ShadowToast.getTextOfLatestToast()));
        // 5011 is the film "Son Işık", the same id FavorilerTest adds to watch later.
        assertTrue(server.dahaSonraIzle(EMAIL).contains("5011"));

        // The film dialog is opened again for the play path; the old one is passed as onceki, so
        // only a newer dialog is accepted.
        film = filmAc(inner, filmler, "Son Işık");
        film.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // izle
        // "izle" must open the sources dialog, titled alternatifler, which differs from the film
        // dialog.
        AlertDialog kaynaklar = dialog(film, inner.getString(R.string.alternatifler));
        assertEquals(Arrays.asList("ORJINAL", "VK"), secenekler(kaynaklar));
        assertEquals(Arrays.asList("720p", "480p"), secenekler(kaliteAc(inner, kaynaklar, "ORJINAL")));
    }

    /** J34: drawer categories (key 66) -> a film genre (FragmentFilmlerTur) -> the same dialog. */
    @Test
    public void filmTuruListesiVeDiyalog() {
        ActivityInner inner = filmSitesi();
        RecyclerView menu = (RecyclerView) inner.findViewById(R.id.drawerList);
        AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
        // The drawer row labelled kategoriler opens the genre dialog.
        OynatmaTest.satir(menu, R.id.listText, inner.getString(R.string.kategoriler)).performClick();
        AlertDialog turler = dialog(onceki, inner.getString(R.string.kategoriler));
        assertEquals(2, shadowOf(turler).getAdapter().getCount());
        // An adapter count of 2 does not mean the rows are laid out, so this waits for two child
        // views before picking one.
        bekle(() -> turler.getListView().getChildCount() == 2);
        View animasyon = turler.getListView().getChildAt(1);
        assertEquals("Animasyon", ((TextView) animasyon.findViewById(R.id.turIsim)).getText().toString());
        animasyon.performClick();

        // The genre's fragment is added under the genre's name as its tag; the wait needs both
        // that fragment type and its first rows.
        bekle(() -> inner.getSupportFragmentManager().findFragmentByTag("Animasyon") instanceof FragmentFilmlerTur
                && satirSayisi((RecyclerView) inner.getSupportFragmentManager().findFragmentByTag("Animasyon")
                .getView().findViewById(R.id.recyclerViewDiziler)) > 0);
        RecyclerView tur = (RecyclerView) inner.getSupportFragmentManager().findFragmentByTag("Animasyon")
                .getView().findViewById(R.id.recyclerViewDiziler);
        assertEquals(2, satirSayisi(tur));
        AlertDialog film = filmAc(inner, tur, "Bulut Kuşu");
        assertEquals("Bulut Kuşu", metin(film, R.id.isim));
    }

    /** Error path: "sonra izle" while not signed in. */
    @Test
    public void girisYokkenSonraIzleUyarir() {
        // No girisYapilmis here, so the user is not signed in.
        ActivityInner inner = filmSitesi();
        AlertDialog film = filmAc(inner, (RecyclerView) inner.findViewById(R.id.recyclerViewDiziler), "Kayıp Vadi");
        film.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        bekle(() -> inner.getString(R.string.giris_yapmalisiniz).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.dahaSonraIzle("").isEmpty());
    }
}
