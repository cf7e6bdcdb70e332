package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SunuculuTest {

    /** J1: the start loads the settings, then shows the three tabs with the server's data. */
    @Test
    public void baslangicUcSekmeyiSunucununVerisiyleGosterir() {
        final MainActivity activity = diziSekmesi();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerMain);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.ana_sayfa_tab_filmler), pager.getAdapter().getPageTitle(2));

        RecyclerView yeni = (RecyclerView) activity.findViewById(R.id.recyclerViewYeniSeriler);
        // The first start shows the foreign category only: five of the server's newest episodes.
        assertEquals(5, yeni.getAdapter().getItemCount());
        TextView ilk = (TextView) yeni.getChildAt(0).findViewById(R.id.yeniSerilerIsim);
        assertEquals("Kuzey Yıldızı 2. Sezon 3. Bölüm", ilk.getText().toString());

        assertEquals("3", ((TextView) activity.findViewById(R.id.textViewYabSayi)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.textViewKoreSayi)).getText().toString());
    }
}
