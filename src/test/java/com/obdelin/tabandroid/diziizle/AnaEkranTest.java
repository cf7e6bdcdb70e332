/*
 * Robolectric cases that run MainActivity and the push, notification and update paths end to end,
 * with the helpers and the server object coming from EkranYardimi. State is shared through the
 * app's preferences, read here by a SharedPrefSet on the same file the app writes. It is also
 * shared through VolleySingleton's static instance, which each case swaps out around itself. Push
 * messages enter as the ordered broadcast a device would receive; push then runs the service the
 * receiver started, and servis drives any service through create and one start command.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.bildirimler.AlertDialogs;
import com.obdelin.tabandroid.diziizle.gcm.GcmIntentService;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.versiyonupdate.VersiyonUpdateIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AnaEkranTest extends EkranYardimi {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefSet prefs = new SharedPrefSet(app);
    /**
     * Holds the instance taken out in kendiVolleyi until oncekiVolley restores it.
     */
    private VolleySingleton onceki;

    /**
     * Each case here runs on its own VolleySingleton, as a new process would. The runner drops the main
     * looper's pending posts after each case, so a loader kept from an earlier case keeps undelivered
     * images and a batch post that never runs, and holds the drawer's profile picture back behind them.
     * The earlier one is put back afterwards, so the other classes run on what they had.
     */
    @Before
    public void kendiVolleyi() throws Exception {
        onceki = volleyKoy(null);
    }

    @After
    public void oncekiVolley() throws Exception {
        // Runs after a failing case too, so a failure does not leave the shared field empty for
        // the classes that follow.
        volleyKoy(onceki);
    }

    private static VolleySingleton volleyKoy(VolleySingleton yeni) throws Exception {
        // Reflection on the private static field: renaming sInstance makes every case here fail
        // with NoSuchFieldException in kendiVolleyi.
        Field tek = VolleySingleton.class.getDeclaredField("sInstance");
        tek.setAccessible(true);
        VolleySingleton eski = (VolleySingleton) tek.get(null);
        // The null first argument addresses the static field; the old value is returned so the
        // caller can put it back.
        tek.set(null, yeni);
        return eski;
    }

    /** J2: the drawer's button signs in and the header shows the account; the menu signs out. */
    @Test
    public void girisHesabiGosterirCikisIsaretleriSiler() {
        // setup() takes the activity through create, start, resume and visible, so its lists begin
        // loading at once.
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity ilk = c.get();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(liste(ilk, R.id.recyclerViewYeniSeriler)) > 0;
            }
        });
        ilk.findViewById(R.id.sign_in_button).performClick();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Signing in is expected to replace the activity, so the condition needs the
                // controller to hold a new instance whose list already has rows; checking only the
                // old one would pass too early.
                return c.get() != ilk && satirSayisi(liste(c.get(), R.id.recyclerViewYeniSeriler)) > 0;
            }
        });
        MainActivity a = c.get();
        assertTrue(prefs.getBoolean("LOGIN", false));
        assertEquals(EMAIL, ((TextView) a.findViewById(R.id.textViewEmail)).getText().toString());
        assertEquals("Yerel İzleyici", ((TextView) a.findViewById(R.id.textViewUserName)).getText().toString());
        // The picture arrives later than the texts, so it gets its own condition rather than a
        // direct assertion.
        bekle(() -> ((ImageView) a.findViewById(R.id.imageViewProfile)).getDrawable() != null);

        android.view.View satir = satir(liste(a, R.id.recyclerViewYeniSeriler), 0);
        satir.findViewById(R.id.imageButtonDahaSonraIzle).performClick();
        // The icon is read from a fresh lookup of row 0 after the click, not from the view that
        // was clicked.
        assertEquals(R.drawable.icon_daha_sonra_izle_dolu, ikon(satir(liste(a, R.id.recyclerViewYeniSeriler), 0), R.id.imageButtonDahaSonraIzle));

        sec(a, R.id.cikis_yap);
        // The default is true, so this passes only when sign-out has stored false, not when the
        // key is merely absent.
        assertFalse(prefs.getBoolean("LOGIN", true));
        final MainActivity yeni = c.get();
        // Sign-out also replaces the activity, so the checks below go to the new instance.
        assertNotSame(a, yeni);
        assertEquals(android.view.View.GONE, yeni.findViewById(R.id.textViewEmail).getVisibility());
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(liste(yeni, R.id.recyclerViewYeniSeriler)) > 0;
            }
        });
        // The same first row shows the empty icon once signed out.
        assertEquals(R.drawable.icon_daha_sonra_izle_bos, ikon(satir(liste(yeni, R.id.recyclerViewYeniSeriler), 0), R.id.imageButtonDahaSonraIzle));
    }

    /** Signed out, a long press in the series list (series tab tile -> ActivityInner) asks to sign in. */
    @Test
    public void cikistanSonraUzunBasmaGirisIster() {
        girisYapilmis();
        sec(diziSekmesi(), R.id.cikis_yap);
        MainActivity a = diziSekmesi(anaDenetci.get());
        a.findViewById(R.id.linearLayoutYabContainer).performClick();
        final ActivityInner ic = acilan(a, ActivityInner.class).get();
        // Rows must exist before the long press on position 0.
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(liste(ic, R.id.recyclerViewDiziler)) > 0;
            }
        });
        DiziEkranlari.uzunBas(liste(ic, R.id.recyclerViewDiziler), 0);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast at all ends the wait; the next line then checks that it is the sign-in
                // request.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(ic.getString(R.string.giris_yapmalisiniz_uzun), ShadowToast.getTextOfLatestToast());
    }

    /** J3: signed in, the start registers the device and the server keeps the registration. */
    @Test
    public void girisliBaslangicCihaziKaydeder() {
        girisYapilmis();
        anaEkran();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both exactly one registration on the server and the id stored in the
                // "MainActivity" preferences file, which is separate from DIZITAB_PREF, are
                // required.
                return server.kayitlar().size() == 1
                        && app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).contains("registration_id");
            }
        });
        // The id the device kept must be the one the server got.
        assertEquals(app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", ""),
                server.kayitlar().get(0));
    }

    /** J4 (with J38's notice): a pushed notice is shown by the next start, once. */
    @Test
    public void gonderilenNotBirKezGosterilir() {
        // The notice is pushed before any activity exists, so it must be kept and shown by the
        // start below.
        push("islem_code", "1", "notification_message", "Bu gece bakım var.", "control", "true");
        anaEkran();
        Dialog not = ShadowDialog.getLatestDialog();
        assertEquals("Bu gece bakım var.", ((TextView) not.findViewById(android.R.id.message)).getText().toString());
        // The default is true again, so NOT-CHECK must have been written as false once the notice
        // was shown.
        assertFalse(prefs.getBoolean("NOT-CHECK", true));
        anaEkran();
        // A second start that opens no new dialog leaves the same object as the latest one, which
        // is how "once" is checked.
        assertSame(not, ShadowDialog.getLatestDialog());
    }

    /** J38: an update message posts the update notification (tap: the update service with the
     *  apk name); a new-post message posts one whose tap opens MainActivity. */
    @Test
    public void gonderilerBildirimOlur() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Here versiyon_code 2 is taken as newer than the installed build; the next test sends the
        // installed code and expects nothing.
        push("islem_code", "2", "apkName", "DiziTAB.apk", "versiyon_code", "2", "notification_message", "Yeni sürüm");
        Notification guncelleme = shadowOf(nm).getNotification(GcmIntentService.VERSİYON_NOTIFICATION_ID);
        assertEquals("Yeni sürüm", shadowOf(guncelleme).getContentText());
        // Sending the PendingIntent under Robolectric records the service start instead of running
        // it, so the start is read back from the application's queue.
        guncelleme.contentIntent.send();
        Intent servis = shadowOf(app).getNextStartedService();
        assertEquals(VersiyonUpdateIntentService.class.getName(), servis.getComponent().getClassName());
        assertEquals("DiziTAB.apk", servis.getStringExtra("apk_name"));

        // The title carries HTML entities, and the match below uses the decoded text, so
        // B&ouml;l&uuml;m must come out as Bölüm.
        push("islem_code", "3", "post_title", "Kuzey Yıldızı 2. Sezon 3. B&ouml;l&uuml;m", "ID", "10123", "dizi_id", "101",
                "image_link", "http://127.0.0.1:8089/resim/dizi-101.png", "control", "true");
        Notification yeni = null;
        // The new-post notification's id is not known here, so it is found by title among all
        // posted ones.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if ("Kuzey Yıldızı 2. Sezon 3. Bölüm".equals(String.valueOf(shadowOf(n).getContentTitle()))) yeni = n;
        assertNotNull(yeni);
        yeni.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update not above the installed version, or a new post with notifications off, posts nothing. */
    @Test
    public void eskiSurumVeKapaliBildirimHicBirSeyGostermez() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("islem_code", "2", "apkName", "DiziTAB.apk", "versiyon_code",
                String.valueOf(GetVersion.getApplicationVersionCode(app)), "notification_message", "Yeni sürüm");
        // Set before the new-post push only, so the update message above is rejected on its
        // version code alone.
        prefs.putInt("BILDIRIM-TIPI", 1);
        push("islem_code", "3", "post_title", "Kuzey Yıldızı 2. Sezon 3. Bölüm", "ID", "10123", "dizi_id", "101",
                "image_link", "", "control", "true");
        // Both messages together must leave the notification manager empty.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** J39: the update service fetches the named APK from the download list and opens the installer;
     *  the update dialog's buttons and the uninstall request do what they say. */
    @Test
    public void guncellemeIndirirVeDiyaloglarCalisir() throws Exception {
        // servis returns once the service has stopped itself, so the download and the installer
        // start are already done.
        servis(new Intent(app, VersiyonUpdateIntentService.class).putExtra("apk_name", "DiziTAB.apk"),
                VersiyonUpdateIntentService.class);
        Intent kur = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, kur.getAction());
        assertEquals("application/vnd.android.package-archive", kur.getType());
        // The installer's data URI names the downloaded file, which is read back from disk below.
        File apk = new File(kur.getData().getPath());
        assertEquals("DiziTAB.apk", apk.getName());
        byte[] b = Files.readAllBytes(apk.toPath());
        // An APK is a ZIP archive, and a ZIP file starts with the bytes PK.
        assertEquals("PK", new String(b, 0, 2, "US-ASCII"));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialogs.alertForVersion(a, a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before the started service is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent servis = shadowOf(app).getNextStartedService();
        assertEquals(VersiyonUpdateIntentService.class.getName(), servis.getComponent().getClassName());
        assertEquals("DiziTAB.apk", servis.getStringExtra("apk_name"));
        // The positive button both starts the download service and closes the activity.
        assertTrue(a.isFinishing());

        MainActivity b2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialogs.alertForVersion(b2, b2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(b2.isFinishing());
        // getNextStartedService removes what it returns, so the earlier start is already gone and
        // null means the negative button started nothing.
        assertNull(shadowOf(app).getNextStartedService());

        AlertDialogs.delete(b2);
        Intent sil = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, sil.getAction());
        // The uninstall request targets this app's own package.
        assertEquals("package:com.obdelin.tabandroid.diziizle", sil.getDataString());
    }

    /** Hands a push message over as the platform does, then runs the service the receiver started. */
    private void push(String... extras) {
        // Action and category are those a GCM message is delivered with, so a receiver registered
        // for GCM messages in this package picks it up.
        Intent mesaj = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) mesaj.putExtra(extras[i], extras[i + 1]);
        app.sendOrderedBroadcast(mesaj, null);
        // The broadcast runs on the main looper, so the looper is idled before looking for the
        // started service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent baslatilan = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), baslatilan.getComponent().getClassName());
        servis(baslatilan, GcmIntentService.class);
    }

    private static <T extends android.app.Service> void servis(Intent intent, Class<T> cls) {
        // create and then startCommand, with flags 0 and start id 1, hand the intent to
        // onStartCommand. An IntentService handles it on its own worker thread and calls stopSelf
        // once its queue is empty, which is the condition given to bekle.
        final ServiceController<T> s = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(s.get()).isStoppedBySelf();
            }
        });
    }
}
