package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import stubserver.StubServer;

/** The series calendar (J18), opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TakvimTest extends SunuculuTest {

    private ActivityController<ActivityDiziTakvimi> denetci;
    private ActivityDiziTakvimi takvim;
    private ListView liste;

    /**
     * The screen keeps its rows in a static list; the download runs as soon as it is started, so
     * rows left from an earlier test are never taken for this one's.
     */
    @Before
    public void indirmeHemen() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private void takvimiAc() {
        takvimiAc(anaEkran());
        satirlariBekle(5);
    }

    private void takvimiAc(MainActivity activity) {
        DrawerTest.cekmeceSatiri(activity, 3);
        denetci = acilan(activity, ActivityDiziTakvimi.class);
        takvim = denetci.get();
        liste = (ListView) takvim.findViewById(R.id.dizi_takvimi_list_view);
    }

    private void satirlariBekle(final int n) {
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return liste.getAdapter().getCount() == n && liste.getChildCount() == n;
            }
        });
    }

    private List<String> basliklar() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < liste.getChildCount(); i++) {
            l.add(((TextView) liste.getChildAt(i).findViewById(R.id.diziIsmi)).getText().toString());
        }
        return l;
    }

    /** Picks a day in the calendar's date picker, days from today. */
    private void tarihSec(int gun) {
        shadowOf(takvim).clickMenuItem(R.id.calender);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, gun);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J18: the schedule with today's rows in accentColor, search by title, the date picker, refresh. */
    @Test
    public void takvimListeBugunAramaTarihVeYenileme() {
        takvimiAc();
        int vurgu = takvim.getResources().getColor(R.color.accentColor);
        List<String> bugun = new ArrayList<>();
        for (int i = 0; i < liste.getChildCount(); i++) {
            View satir = liste.getChildAt(i);
            if (((ColorDrawable) satir.getBackground()).getColor() == vurgu) {
                bugun.add(((TextView) satir.findViewById(R.id.diziIsmi)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Kuzey Yıldızı 2x04", "Gölge Şehir 2x03"), bugun);

        shadowOf(takvim).clickMenuItem(R.id.action_search);
        takvim.searchView.setQuery("ofis", false);
        assertEquals(Arrays.asList("Kahkaha Ofisi 2x03"), basliklar());

        tarihSec(1);
        assertEquals(Arrays.asList("Seul Geceleri 3. Bölüm"), basliklar());

        shadowOf(takvim).clickMenuItem(R.id.refresh);
        satirlariBekle(5);
    }

    /** J18 error path: opened again while the server does not answer, it shows no earlier answer;
     *  a refresh with the server back shows the rows. */
    @Test
    public void cevapsizAcilinceYenilemeSatirlariGetirir() {
        MainActivity activity = anaEkran();
        takvimiAc(activity);
        satirlariBekle(5);
        server.stop();
        takvimiAc(activity);
        satirlariBekle(0);
        server = StubServer.start(8089);
        shadowOf(takvim).clickMenuItem(R.id.refresh);
        satirlariBekle(5);
    }

    /** Issue 20: brought back from saved state (a new process), search and refresh change the rows shown. */
    @Test
    public void kayitliDurumdanAramaVeYenilemeGorunur() {
        takvimiAc();
        takvim = Robolectric.buildActivity(ActivityDiziTakvimi.class, takvim.getIntent()).setup(kayitliDurum(denetci)).get();
        liste = (ListView) takvim.findViewById(R.id.dizi_takvimi_list_view);
        satirlariBekle(5);
        shadowOf(takvim).clickMenuItem(R.id.action_search);
        takvim.searchView.setQuery("ofis", false);
        assertEquals(Arrays.asList("Kahkaha Ofisi 2x03"), basliklar());
        shadowOf(takvim).clickMenuItem(R.id.refresh);
        satirlariBekle(5);
    }

    /** J18 error path: a day with nothing on it shows no rows. */
    @Test
    public void bosGunSatirGostermez() {
        takvimiAc();
        tarihSec(10);
        assertEquals(0, liste.getAdapter().getCount());
        assertEquals(0, basliklar().size());
    }
}
