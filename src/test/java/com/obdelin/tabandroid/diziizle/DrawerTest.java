package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.obdelin.tabandroid.diziizle.gcm.GcmIntentService;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

/** The drawer's entries: favourites and watch later, feedback, settings (J19, J20, J21). */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends SunuculuTest {

    /** Taps the drawer row at that position, as a user does. */
    static void cekmeceSatiri(MainActivity activity, int position) {
        FragmentNavigationDrawerSade drawer = (FragmentNavigationDrawerSade) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer_sade);
        RecyclerView list = (RecyclerView) drawer.getView().findViewById(R.id.drawerList);
        View satir = list.getLayoutManager().findViewByPosition(position);
        if (satir != null) {
            satir.performClick();
        } else {
            drawer.itemClicked(list, position);
        }
    }

    /** J21: signed in, the entry opens favourites and watch later with its two tabs. */
    @Test
    public void favorilerVeSonraIzleIkiSekmeyleAcilir() {
        girisYapilmis();
        MainActivity activity = anaEkran();
        cekmeceSatiri(activity, 0);
        ActivityFavoriDahaSonraIzle ekran = acilan(activity, ActivityFavoriDahaSonraIzle.class).get();
        ViewPager pager = (ViewPager) ekran.findViewById(R.id.pagerDiziler);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Favoriler", pager.getAdapter().getPageTitle(0));
        assertEquals("Daha Sonra İzle", pager.getAdapter().getPageTitle(1));
    }

    /** J21 error path: not signed in, the entry only says so and opens nothing. */
    @Test
    public void girisYapilmadanFavorilerAcilmaz() {
        MainActivity activity = anaEkran();
        cekmeceSatiri(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.giris_yapmalisiniz), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** J19: feedback opens the Doorbell dialog carrying the signed-in user's name; nothing is sent. */
    @Test
    public void geriBildirimKullaniciAdiylaAcilir() throws Exception {
        // doorbell.io can't be reached from here: the library's requests are held, never run.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        girisYapilmis();
        MainActivity activity = anaEkran();
        cekmeceSatiri(activity, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.geri_bildirim), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.Feedback_send), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The name goes with the message as a property of the dialog that sends it.
        Object doorbell = ReflectionHelpers.getField(
                shadowOf(dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getOnClickListener(), "this$0");
        JSONObject ozellikler = ReflectionHelpers.getField(doorbell, "mProperties");
        assertEquals("Yerel İzleyici", ozellikler.getString("username"));
    }

    /** J20: the settings' switches store the player and notification choices; new-post pushes follow the latter. */
    @Test
    public void ayarlarOynaticiVeBildirimSeciminiSaklar() {
        MainActivity activity = anaEkran();
        cekmeceSatiri(activity, 5);
        AyarlarBildirim ayarlar = acilan(activity, AyarlarBildirim.class).get();
        SharedPrefSet prefs = new SharedPrefSet(ayarlar);

        CheckBox oynatici = (CheckBox) ayarlar.findViewById(R.id.checkBoxMediaPlayer);
        assertTrue(!oynatici.isChecked());
        oynatici.performClick();
        assertTrue(prefs.getBoolean("MEDIA-PLAYER-TIPI", false));
        // A VK source, handed out to another player while the box is off (OynatmaTest), now plays in-app.
        Intent oynat = OynatmaTest.sec(activity, OynatmaTest.kaliteAc(activity,
                OynatmaTest.kaynaklariAc(activity, OynatmaTest.KUZEY), "VK"), 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ActivityVideo.class.getName(), oynat.getComponent().getClassName());

        CheckBox bildirim = (CheckBox) ayarlar.findViewById(R.id.checkBoxBildirim);
        assertTrue(bildirim.isChecked());
        bildirim.performClick();
        assertEquals(1, prefs.getInt("BILDIRIM-TIPI", 0));
        assertEquals(0, yeniBolumBildirimi("Kuzey Yıldızı 2. Sezon 4. B&ouml;l&uuml;m").length);

        bildirim.performClick();
        assertEquals(0, prefs.getInt("BILDIRIM-TIPI", 1));
        Notification[] gelen = yeniBolumBildirimi("Kuzey Yıldızı 2. Sezon 4. B&ouml;l&uuml;m");
        assertEquals(1, gelen.length);
        assertEquals("Kuzey Yıldızı 2. Sezon 4. Bölüm", gelen[0].extras.getString(Notification.EXTRA_TITLE));
    }

    /** Delivers a new-post push to GcmIntentService and returns the notifications then shown. */
    private Notification[] yeniBolumBildirimi(String baslik) {
        Intent push = new Intent().putExtra("islem_code", "3").putExtra("post_title", baslik).putExtra("ID", "10124")
                .putExtra("dizi_id", "101").putExtra("image_link", "").putExtra("control", "true");
        ServiceController<GcmIntentService> servis = Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        Looper isci = ReflectionHelpers.getField(servis.get(), "mServiceLooper");
        shadowOf(isci).idle();
        NotificationManager nm = (NotificationManager) servis.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] hepsi = shadowOf(nm).getAllNotifications().toArray(new Notification[0]);
        nm.cancelAll();
        return hepsi;
    }
}
