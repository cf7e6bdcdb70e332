/*
 * Tests playing and downloading against the test server, under Robolectric. The usual path chains
 * three helpers: kaynaklariAc taps a newest-episodes row's play button and returns the sources
 * dialog, kaliteAc picks a source and returns the quality dialog, and sec picks a quality and taps
 * izle (positive) or indir (negative). The result is the in-app player, an external view intent,
 * or queued downloads. Each dialog is found as the latest AlertDialog that differs from the one
 * shown before, is showing and has the expected title. Settings written through SharedPrefSet
 * change what the app shows and which server it calls, so the tests write them before the screen
 * is used.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.view.CookieVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playing and downloading (issue 8): sources, qualities, players, subtitles, downloads, shared links. */
@RunWith(RobolectricTestRunner.class)
public class OynatmaTest extends SunuculuTest {
    /**
     * The first newest episode on a fresh start, as MainActivityTest shows; the tests use its
     * server id 10123.
     */
    static final String KUZEY = "Kuzey Yıldızı 2. Sezon 3. Bölüm";

    // ------------------------------------------------------------------ helpers (also used by FilmlerTest)

    /** The row of a list whose name view reads baslik, scrolled into view. */
    static View satir(RecyclerView liste, int isimId, String baslik) {
        // RecyclerView binds only positions near the visible area, so each position is scrolled to
        // in turn before its holder is looked up.
        for (int i = 0; i < satirSayisi(liste); i++) {
            liste.scrollToPosition(i);
            // The 50 ms idle lets the scroll's layout run; otherwise
            // findViewHolderForAdapterPosition can return null for the row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder h = liste.findViewHolderForAdapterPosition(i);
            if (h != null && baslik.equals(((TextView) h.itemView.findViewById(isimId)).getText().toString()))
                return h.itemView;
        }
        throw new AssertionError("no row " + baslik);
    }

    /** The newest-episodes row's play button is tapped; the sources dialog that opens. */
    static AlertDialog kaynaklariAc(Activity activity, String baslik) {
        RecyclerView liste = (RecyclerView) activity.findViewById(R.id.recyclerViewYeniSeriler);
        // Captured so dialog() ignores whatever dialog was already on screen.
        AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
        satir(liste, R.id.yeniSerilerIsim, baslik).findViewById(R.id.izle).performClick();
        return dialog(onceki, activity.getString(R.string.alternatifler));
    }

    /** A dialog other than onceki, titled baslik, once it shows. */
    static AlertDialog dialog(final AlertDialog onceki, final String baslik) {
        // All four checks must hold at once: a dialog exists, it is not onceki, it is showing and
        // its title matches; String.valueOf turns a null title into "null", which no expected
        // title equals.
        bekle(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != onceki && d.isShowing() && baslik.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static List<String> secenekler(AlertDialog d) {
        List<String> l = new ArrayList<>();
        for (CharSequence c : shadowOf(d).getItems()) l.add(c.toString());
        return l;
    }

    /** Taps the source named isim in the sources dialog; the quality dialog that opens. */
    static AlertDialog kaliteAc(Activity activity, AlertDialog kaynaklar, String isim) {
        // indexOf gives -1 for a missing source; the message then lists the labels that were
        // offered.
        int i = secenekler(kaynaklar).indexOf(isim);
        assertTrue(isim + " in " + secenekler(kaynaklar), i >= 0);
        // The quality dialog is awaited with the sources dialog as onceki, because that one is
        // still the latest right after the tap.
        shadowOf(kaynaklar).clickOnItem(i);
        return dialog(kaynaklar, activity.getString(R.string.quality));
    }

    /** Picks quality i and taps izle (or indir); the activity that was started, if any. */
    static Intent sec(Activity activity, AlertDialog kalite, int i, int dugme) {
        // A button tap can close the quality dialog, and herKaynakTuruKaliteListesiVerir calls sec
        // once per quality on the same dialog, so it is shown again first.
        if (!kalite.isShowing()) kalite.show();
        shadowOf(kalite).clickOnItem(i);
        // BUTTON_POSITIVE is izle and BUTTON_NEGATIVE is indir in these tests.
        kalite.getButton(dugme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent and returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The HTTP answer code and type of GET link, with the cookie when there is one. */
    static String getir(String link, String cerez) throws Exception {
        // A real HTTP request to the local test server; getResponseCode sends it, and the result
        // reads like "200 video/mp4".
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        if (cerez != null && !cerez.isEmpty()) c.setRequestProperty("Cookie", cerez);
        String sonuc = c.getResponseCode() + " " + c.getContentType();
        c.disconnect();
        return sonuc;
    }

    /**
     * Ends the first-start state and turns on all four categories, so the newest list is not
     * limited to the foreign category MainActivityTest sees.
     */
    private void hepsiGorunsun() {
        SharedPrefSet prefs = new SharedPrefSet(RuntimeEnvironment.getApplication());
        prefs.putBoolean("FIRST-LOAD-YENI", false);
        for (String k : new String[]{"yabanci", "yerli", "anim", "kore"}) prefs.putBoolean(k, true);
    }

    // ------------------------------------------------------------------ jobs

    /** J8: play from the newest tab, back from the player posts the view and the watched mark. */
    @Test
    public void oynatipDonunceIzlenmeVeIzlendiKaydedilir() {
        girisYapilmis();
        MainActivity main = anaEkran();
        // The count before playing; going back from the player must raise it by exactly one.
        int izlenme = server.izlenme("10123");
        AlertDialog kalite = kaliteAc(main, kaynaklariAc(main, KUZEY), "MAIL");
        Intent oynatici = sec(main, kalite, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ActivityVideo.class.getName(), oynatici.getComponent().getClassName());

        ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, oynatici).setup().get();
        // Back gives RESULT_CANCELED (0), which is passed to the main screen the way the system
        // would deliver a result.
        video.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        shadowOf(main).receiveResult(oynatici, shadowOf(video).getResultCode(), null);

        assertEquals(izlenme + 1, server.izlenme("10123"));
        assertTrue(server.izlenenler(EMAIL).contains("10123"));
        RecyclerView liste = (RecyclerView) main.findViewById(R.id.recyclerViewYeniSeriler);
        // The row is looked up again on each poll, since a redraw can bind a different view; a
        // filled play icon marks the episode as watched.
        bekle(() -> {
            ImageButton izle = (ImageButton) satir(liste, R.id.yeniSerilerIsim, KUZEY).findViewById(R.id.izle);
            return shadowOf(izle.getDrawable()).getCreatedFromResId() == R.drawable.icon_oynat_dolu;
        });
    }

    /** J27: each source kind gives its quality list, and each link is media the server serves. */
    @Test
    public void herKaynakTuruKaliteListesiVerir() throws Exception {
        hepsiGorunsun();
        MainActivity main = anaEkran();
        // Each row holds an episode, a source and its expected labels; "720,480,360" splits into
        // three labels, and each label is then played.
        String[][] tablo = {
                // episode, source, expected qualities
                {KUZEY, "VK", "720,480,360"},
                {KUZEY, "MAIL", "720p,480p"},
                {KUZEY, "HQ", "720p,480p"},
                {"Boğaziçi Sırları 2. Bölüm", "MYVIDEO", "1080p"},
                {"Boğaziçi Sırları 2. Bölüm", "CLOUDY", "AUTO"},
                {"Boğaziçi Sırları 2. Bölüm", "RAJ", "AUTO"},
                {"Boğaziçi Sırları 2. Bölüm", "HUT", "AUTO"},
                {"Boğaziçi Sırları 2. Bölüm", "DAILY", "720p,480p,240p"},
                {"Boğaziçi Sırları 2. Bölüm", "DAILY2", "720,380"},
                {"Boğaziçi Sırları 2. Bölüm", "VETEROK", "AUTO,AUTO"},
                {"Ejder Kalbi 3. Bölüm", "ORJINAL", "720p,480p"},
                {"Ejder Kalbi 3. Bölüm", "DGN", "720,480"},
                {"Ejder Kalbi 3. Bölüm", "PCL", "720,480"},
                {"Seul Geceleri 2. Bölüm", "VODLOCKER", "Auto"},
                {"Seul Geceleri 2. Bölüm", "ALLMY", "Auto"},
                {"Seul Geceleri 2. Bölüm", "SHARED2", "Auto"},
                {"Seul Geceleri 2. Bölüm", "VIDSPOT", "Auto"},
                {"Seul Geceleri 2. Bölüm", "ISHARED", "Auto"},
                {"Seul Geceleri 2. Bölüm", "FILEHOOT", "Auto"},
                {"Seul Geceleri 2. Bölüm", "VSHARE", "Auto"},
        };
        for (String[] satir : tablo) {
            String kaynak = satir[1];
            AlertDialog kalite = kaliteAc(main, kaynaklariAc(main, satir[0]), kaynak);
            List<String> etiketler = secenekler(kalite);
            assertEquals(kaynak, Arrays.asList(satir[2].split(",")), etiketler);
            List<String> linkler = new ArrayList<>();
            for (int i = 0; i < etiketler.size(); i++) {
                Intent oynat = sec(main, kalite, i, AlertDialog.BUTTON_POSITIVE);
                // An intent with a component is the in-app player and carries the link as an
                // extra; otherwise it is an external view intent whose data is the link.
                boolean icerde = oynat.getComponent() != null;
                String link = icerde ? oynat.getStringExtra("link") : oynat.getDataString();
                // add on an ArrayList always returns true; the real check is that no earlier
                // quality gave this link, so VETEROK's two AUTO labels must still lead to
                // different files.
                assertTrue(kaynak + " " + link, linkler.add(link) && !linkler.subList(0, i).contains(link));
                // DGN and PCL links are only checked by prefix, since the test server speaks plain
                // http.
                if (kaynak.equals("DGN") || kaynak.equals("PCL")) {
                    // Quality builds these as https://host+path; the server replacement speaks http only.
                    assertTrue(link, link.startsWith("https://127.0.0.1:8089/medya/"));
                } else {
                    // The cookie extra, when there is one, is sent along, and the link must serve
                    // an mp4.
                    assertEquals(kaynak + " " + link, "200 video/mp4", getir(link, oynat.getStringExtra("cookie")));
                }
            }
        }
        // BROWSER hands the source page to a browser.
        shadowOf(kaynaklariAc(main, KUZEY)).clickOnItem(secenekler(ShadowAlertDialog.getLatestAlertDialog()).indexOf("BROWSER"));
        Intent tarayici = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tarayici.getAction());
        assertEquals("200 text/html; charset=utf-8", getir(tarayici.getDataString(), null));
    }

    /** J28: an HQ source plays in-app; its subtitle shows in altyaziText at each caption's time. */
    @Test
    public void hqKaynagiUygulamadaAltyaziylaOynar() throws Exception {
        MainActivity main = anaEkran();
        Intent oynatici = sec(main, kaliteAc(main, kaynaklariAc(main, KUZEY), "HQ"), 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ActivityVideo.class.getName(), oynatici.getComponent().getClassName());
        ActivityController<ActivityVideo> denetci = Robolectric.buildActivity(ActivityVideo.class, oynatici).setup();
        ActivityVideo video = denetci.get();
        CookieVideoView view = (CookieVideoView) video.findViewById(R.id.videoWiew);
        assertEquals(oynatici.getStringExtra("link"), shadowOf(view).getVideoPath());

        // The device's player has the video ready (12 s long).
        String link = oynatici.getStringExtra("link");
        // ShadowMediaPlayer prepares only data sources that were registered, here 12000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(12000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(link);
        mp.prepare();
        // The app's prepared listener is called by hand with this player, because the shadow video
        // view does not prepare media itself.
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        bekle(() -> "Altyazı Yüklendi!!".equals(ShadowToast.getTextOfLatestToast()));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)); // play
        final TextView altyazi = (TextView) video.findViewById(R.id.altyaziText);
        // At 2 s the caption shown is the episode title; the next wait also needs the text view to
        // be visible.
        view.seekTo(2000);
        bekle(() -> KUZEY.equals(altyazi.getText().toString()) && altyazi.getVisibility() == View.VISIBLE);
        // Issue 20: away and back, the screen lock is let go and taken again, and the subtitles go on.
        denetci.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        denetci.restart().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        view.start();
        // At 6.5 s the second caption shows; at 8.5 s no caption covers the time, so the view is
        // hidden.
        view.seekTo(6500);
        bekle(() -> "Türkçe altyazı".equals(altyazi.getText().toString()));
        view.seekTo(8500);
        bekle(() -> altyazi.getVisibility() == View.INVISIBLE);
    }

    /** J29: with the in-app player off, izle hands the link to an external player. */
    @Test
    public void disOynaticiyaVerilir() throws Exception {
        MainActivity main = anaEkran();
        // Issue 20: a list of in-app sources that ends in ";" does not take every source in-app.
        new SharedPrefSet(main).putString("88", "VIDSPOT;FILEHOOT;");
        // VK's qualities are 720, 480 and 360, so index 1 picks the 480 file the assertion below
        // checks.
        Intent oynat = sec(main, kaliteAc(main, kaynaklariAc(main, KUZEY), "VK"), 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, oynat.getAction());
        assertEquals("video/*", oynat.getType());
        assertTrue(oynat.getDataString(), oynat.getDataString().endsWith("-480.mp4"));
        assertEquals("User-Agent", oynat.getStringArrayExtra("headers")[0]);
    }

    /** J30: indir enqueues the chosen quality and the subtitle. */
    @Test
    public void indirVideoVeAltyaziyiIndirir() {
        MainActivity main = anaEkran();
        // Index 1 of HQ is 480p, and the negative button is indir.
        sec(main, kaliteAc(main, kaynaklariAc(main, KUZEY), "HQ"), 1, AlertDialog.BUTTON_NEGATIVE);
        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, dm.getRequestCount());
        List<String> adresler = new ArrayList<>();
        // Request ids are not returned here, so ids 0 to 19 are scanned until two requests are
        // found; the lower id, the video, comes first.
        for (long id = 0; adresler.size() < 2 && id < 20; id++)
            if (dm.getRequest(id) != null) adresler.add(shadowOf(dm.getRequest(id)).getUri().toString());
        assertTrue(adresler.toString(), adresler.get(0).endsWith("/medya/kuzey-2-3-hq-480.mp4"));
        assertTrue(adresler.toString(), adresler.get(1).endsWith("/altyazi/10123.srt"));
    }

    /** J31: a YTUBE source opens YoutubePlayer with the video's id. */
    @Test
    public void youtubeKaynagiOynaticiyiAcar() {
        MainActivity main = anaEkran();
        AlertDialog kaynaklar = kaynaklariAc(main, KUZEY);
        // YTUBE starts the player straight from the sources dialog, without a quality dialog.
        shadowOf(kaynaklar).clickOnItem(secenekler(kaynaklar).indexOf("YTUBE"));
        Intent yt = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubePlayer.class.getName(), yt.getComponent().getClassName());
        assertEquals("KzY2x3Frg01", yt.getStringExtra("video_id"));
        YoutubePlayer oynatici = Robolectric.buildActivity(YoutubePlayer.class, yt).setup().get();
        WebView web = (WebView) oynatici.findViewById(R.id.youtubeWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("KzY2x3Frg01"));
    }

    /** J40: a link shared to the app lists its sources and leads to the same quality dialog. */
    @Test
    public void paylasilanLinkKaynaklaraGider() {
        // Opening the main screen once stores the link settings ActivityGetLink reads.
        anaEkran(); // the app has been used: its link settings are stored
        Intent paylas = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:8089/bolum/10123");
        ActivityGetLink al = Robolectric.buildActivity(ActivityGetLink.class, paylas).setup().get();
        al.findViewById(R.id.sendButton).performClick();
        // onceki is null because no dialog has been shown yet on this screen.
        AlertDialog kaynaklar = dialog(null, al.getString(R.string.alternatifler));
        assertEquals(Arrays.asList("VK", "MAIL", "HQ", "YTUBE", "BROWSER"), secenekler(kaynaklar));
        // The shared link gives the same sources and VK qualities as the newest-episodes path.
        assertEquals(Arrays.asList("720", "480", "360"), secenekler(kaliteAc(al, kaynaklar, "VK")));
    }

    /** Error paths: a shared link that is not http(s); an episode with no source. */
    @Test
    public void hataYollari() {
        hepsiGorunsun();
        MainActivity main = anaEkran();
        Intent paylas = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "ftp://127.0.0.1/bolum/10123");
        ActivityGetLink al = Robolectric.buildActivity(ActivityGetLink.class, paylas).setup().get();
        al.findViewById(R.id.sendButton).performClick();
        // The ftp scheme is refused at once with get_link_crash, so the toast is checked without
        // waiting.
        assertEquals(al.getString(R.string.get_link_crash), ShadowToast.getTextOfLatestToast());

        RecyclerView liste = (RecyclerView) main.findViewById(R.id.recyclerViewYeniSeriler);
        // "Anadolu Yolu 2. Bölüm" has no sources, so the play tap shows alternatif_yok instead of
        // a dialog.
        satir(liste, R.id.yeniSerilerIsim, "Anadolu Yolu 2. Bölüm").findViewById(R.id.izle).performClick();
        bekle(() -> main.getString(R.string.alternatif_yok).equals(ShadowToast.getTextOfLatestToast()));

        // Issue 20: with the quality API not answering, another episode's earlier answer is not shown.
        kaliteAc(main, kaynaklariAc(main, KUZEY), "HQ");
        new SharedPrefSet(main).putString("4", "http://127.0.0.1:1/k4");
        AlertDialog kaynaklar = kaynaklariAc(main, "Ejder Kalbi 3. Bölüm");
        shadowOf(kaynaklar).clickOnItem(secenekler(kaynaklar).indexOf("ORJINAL"));
        bekle(() -> main.getString(R.string.connection_problem).equals(ShadowToast.getTextOfLatestToast()));
        // The sources dialog is still the latest one, so no quality dialog opened from the earlier
        // episode's answer.
        assertEquals(kaynaklar, ShadowAlertDialog.getLatestAlertDialog());
    }
}
