/*
 * Robolectric tests of MainActivity's newest-episodes list. Each test builds the screen through
 * the EkranYardimi helpers, reads rows of recyclerViewYeniSeriler by position, and compares their
 * texts and icons with the shared server object's state. The tests change that state in two ways:
 * by raw form posts from gonder, or by acting in the app. Order matters. State set before anaEkran
 * shows on the first load, while later changes reach the rows only through a refresh or an
 * activity result.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YeniBolumlerTest extends EkranYardimi {

    /** J6: the newest episodes with views; the filter adds a category; search narrows; refresh reloads. */
    @Test
    public void yeniBolumlerFiltreAramaYenile() throws Exception {
        final MainActivity a = anaEkran();
        final RecyclerView list = liste(a, R.id.recyclerViewYeniSeriler);
        View ilk = satir(list, 0);
        assertEquals("Kuzey Yıldızı 2. Sezon 3. Bölüm", yazi(ilk, R.id.yeniSerilerIsim));
        // Row 0 is episode 10123, so its views text must equal the server's current count for that
        // ID.
        assertEquals(String.valueOf(server.izlenme("10123")), yazi(ilk, R.id.izlenme));
        assertTrue(yazi(ilk, R.id.yeniSerilerTarih).length() > 0);
        assertEquals(R.drawable.icon_yorum_var, ikon(ilk, R.id.yorumYap));
        // Rows under the starting filter. The toggles below show that only yeniYab's category is
        // ticked at first.
        int yabanci = satirSayisi(list);

        sec(a, R.id.yeniYer);
        // Ticking yeniYer adds that category's rows on top, so the count must grow.
        int ikisi = satirSayisi(list);
        assertTrue(ikisi > yabanci);
        // Unticking yeniYab leaves only yeniYer's rows. With, say, 10 of 16 rows foreign, 6
        // remain, and ticking it again restores all 16.
        sec(a, R.id.yeniYab);
        assertEquals(ikisi - yabanci, satirSayisi(list));
        sec(a, R.id.yeniYab);
        assertEquals(ikisi, satirSayisi(list));

        sec(a, R.id.action_search);
        SearchView ara = (SearchView) MenuItemCompat.getActionView(menu(a).findItem(R.id.action_search));
        // The lowercase "kuzey" must still match titles starting with "Kuzey Yıldızı", so the
        // search ignores case.
        ara.setQuery("kuzey", false);
        for (int i = 0; i < satirSayisi(list); i++) {
            assertTrue(yazi(satir(list, i), R.id.yeniSerilerIsim).startsWith("Kuzey Yıldızı"));
        }
        // An empty query must give back both categories' rows, so the search narrows on top of the
        // ticked categories without changing them.
        ara.setQuery("", false);
        assertEquals(ikisi, satirSayisi(list));

        // The count is read before the post, so the row must later show exactly one more.
        final int izlenme = server.izlenme("10123");
        // In StubServer, a form to /k6 with a known bolum_id adds one to that episode's view
        // count. This raises it outside the app, so only a reload can show it.
        gonder("k6", "bolum_id=10123");
        sec(a, R.id.refresh);
        // Row 0 is still episode 10123, and the condition for bekle is that it shows the raised
        // count after refresh.
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return yazi(satir(list, 0), R.id.izlenme).equals(String.valueOf(izlenme + 1));
            }
        });
    }

    /** Posts a form to the server replacement as the app does. */
    private static void gonder(String yol, String form) throws Exception {
        // Goes straight to port 8089, bypassing the app. The 200 check fails the test if the path
        // is unknown, which StubServer answers with 404.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + yol).openConnection();
        // Writing to getOutputStream after setDoOutput(true) makes HttpURLConnection send a POST,
        // and the form must come already URL-encoded.
        c.setDoOutput(true);
        OutputStream o = c.getOutputStream();
        o.write(form.getBytes("UTF-8"));
        o.close();
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Titles of all rows in order, so two filter states can be compared.
     */
    private static List<String> isimler(RecyclerView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < satirSayisi(list); i++) l.add(yazi(satir(list, i), R.id.yeniSerilerIsim));
        return l;
    }

    /** J6: signed in, a favourite foreign series' episodes stay listed when a second category is ticked. */
    @Test
    public void favoriBolumleriFiltredeKalir() throws Exception {
        girisYapilmis();
        // The JSON is encoded twice. The form is decoded once when read, and StubServer's k80
        // decodes json_fav again before taking the object's keys as series IDs. With code 1, it
        // adds key 101 to this email's favourites.
        String fav = URLEncoder.encode("{\"101\":\"Kuzey Yıldızı\"}", "UTF-8");
        gonder("k80", "json_fav=" + URLEncoder.encode(fav, "UTF-8") + "&email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&code=1");
        // The favourite is stored before the screen opens, so the first load already carries it.
        MainActivity a = anaEkran();
        RecyclerView list = liste(a, R.id.recyclerViewYeniSeriler);
        List<String> yabanci = isimler(list);
        assertTrue(yabanci.contains("Kuzey Yıldızı 2. Sezon 3. Bölüm"));
        sec(a, R.id.yeniYer);
        // Every row shown before the second category was ticked must remain. This is checked as a
        // subset, so the order of added rows doesn't matter.
        assertTrue(isimler(list).containsAll(yabanci));
    }

    /** J7: signed in, watch later stores the episode and marks the row; the comments button opens
     *  that episode's comments, and coming back updates the row through MainActivity. */
    @Test
    public void sonraIzleVeYorumlarSatiriGunceller() {
        girisYapilmis();
        MainActivity a = anaEkran();
        RecyclerView list = liste(a, R.id.recyclerViewYeniSeriler);
        int son = 0;
        while (ikon(satir(list, son), R.id.yorumYap) != R.drawable.icon_yorum_yok) son++;
        View satir = satir(list, son);
        String isim = yazi(satir, R.id.yeniSerilerIsim);
        satir.findViewById(R.id.imageButtonDahaSonraIzle).performClick();
        // The toast and the filled icon appear at once. The server's set is checked separately,
        // through bekle.
        assertEquals(a.getString(R.string.sonra_izle_eklendi), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_daha_sonra_izle_dolu, ikon(satir(list, son), R.id.imageButtonDahaSonraIzle));
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.dahaSonraIzle(EMAIL).size() == 1;
            }
        });
        // Exactly one ID was stored, so it is the clicked row's episode.
        String id = server.dahaSonraIzle(EMAIL).iterator().next();

        satir(list, son).findViewById(R.id.yorumYap).performClick();
        // Robolectric records the startActivityForResult call without launching anything, so
        // ActivityYorumlar is built below from that very intent.
        ShadowActivity.IntentForResult istek = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(id, istek.intent.getStringExtra("bolum-id"));
        assertEquals(isim, istek.intent.getStringExtra("bolum-ismi"));
        ActivityController<ActivityYorumlar> yc = Robolectric.buildActivity(ActivityYorumlar.class, istek.intent).setup();
        final ActivityYorumlar y = yc.get();
        ((EditText) y.findViewById(R.id.yorumYaz)).setText("İlk yorum benden.");
        y.findViewById(R.id.yorumuGonder).performClick();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The episode had no comments, so one row means the sent comment came back.
                return satirSayisi(liste(y, R.id.recyclerViewYorumlarList)) == 1;
            }
        });
        // Back press sets the comments screen's result. Passing it to MainActivity with the
        // original intent is what updates the row's icon.
        y.onBackPressed();
        Intent sonuc = shadowOf(y).getResultIntent();
        shadowOf(a).receiveResult(istek.intent, shadowOf(y).getResultCode(), sonuc);
        assertEquals(R.drawable.icon_yorum_var, ikon(satir(list, son), R.id.yorumYap));
    }

    /** J9: signed in, the star button opens favourites and watch later. */
    @Test
    public void yildizFavorileriAcar() {
        girisYapilmis();
        MainActivity a = anaEkran();
        a.findViewById(R.id.favFab).performClick();
        assertEquals(ActivityFavoriDahaSonraIzle.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Not signed in, the comments button and the star ask to sign in and open nothing. */
    @Test
    public void girisYokkenYorumVeYildizGirisIster() {
        // No girisYapilmis call, so the screen runs signed out.
        MainActivity a = anaEkran();
        satir(liste(a, R.id.recyclerViewYeniSeriler), 0).findViewById(R.id.yorumYap).performClick();
        assertEquals(a.getString(R.string.giris_yapmalisiniz), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.favFab).performClick();
        // Two toasts in all mean each tap gave exactly one. The null below means neither tap
        // started a screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.giris_yapmalisiniz), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
