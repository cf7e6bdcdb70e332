/*
 * Robolectric tests of the two comment screens: ActivityYorumlar for one episode, and
 * ActivitySonYorumlar for the latest comments across episodes. Each screen is reached as the app
 * reaches it, from a tap in MainActivity, and is then built from the intent Robolectric captured.
 * Its rows in recyclerViewYorumlarList are compared with the server's comments, mostly those of
 * episode 10123. Row counts are always checked through a bekle condition, because loads answer
 * later. The saved-state test rebuilds screens from instances that were never idled, so the first
 * answer is still pending when state is saved.
 */
package com.obdelin.tabandroid.diziizle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YorumlarTest extends EkranYardimi {

    /** ActivityYorumlar for the first row, opened as the row's comments button does. */
    private ActivityYorumlar yorumlar() {
        girisYapilmis();
        MainActivity a = anaEkran();
        satir(liste(a, R.id.recyclerViewYeniSeriler), 0).findViewById(R.id.yorumYap).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Callers rely on the two comments the server starts with for the first row's episode
        // being shown, and on the wait finishing.
        final ActivityYorumlar y = Robolectric.buildActivity(ActivityYorumlar.class, intent).setup().get();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(liste(y, R.id.recyclerViewYorumlarList)) == 2;
            }
        });
        return y;
    }

    /** J37: the episode's comments; a sent one shows under them and the server keeps it; clear; refresh. */
    @Test
    public void yorumlarListelenirGonderilirYenilenir() {
        final ActivityYorumlar y = yorumlar();
        final RecyclerView list = liste(y, R.id.recyclerViewYorumlarList);
        assertEquals("Kuzey Yıldızı 2. Sezon 3. Bölüm", ((android.widget.TextView) y.findViewById(R.id.bolumIsmi)).getText().toString());
        // Rows follow the order in which the server keeps the comments: the seed comment first,
        // then mehmet's.
        assertEquals("Harika bir bölümdü!", yazi(satir(list, 0), R.id.yorum));
        assertEquals("mehmet", yazi(satir(list, 1), R.id.yorumUserName));

        EditText alan = (EditText) y.findViewById(R.id.yorumYaz);
        alan.setText("Finali bekliyorum.");
        // Sending appends the comment as the third row. Its author "izleyici" is the part of the
        // signed-in email before '@', which is how StubServer's k8 names a writer
        // (izleyici@localhost gives izleyici).
        y.findViewById(R.id.yorumuGonder).performClick();
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(list) == 3;
            }
        });
        assertEquals("Finali bekliyorum.", yazi(satir(list, 2), R.id.yorum));
        assertEquals("izleyici", yazi(satir(list, 2), R.id.yorumUserName));
        assertEquals(Arrays.asList("Harika bir bölümdü!", "Sezon finali gibiydi.", "Finali bekliyorum."), server.yorumlar("10123"));

        alan.setText("yarım kalan");
        // The clear button empties the typed text without sending it.
        y.findViewById(R.id.clear).performClick();
        assertEquals("", alan.getText().toString());

        // After refresh the list must come back with the same three rows and the sent comment
        // last. This shows the comment is held by the server, not only by the screen.
        sec(y, R.id.refresh);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(list) == 3 && yazi(satir(list, 2), R.id.yorum).equals("Finali bekliyorum.");
            }
        });
    }

    /** An empty comment is refused and nothing reaches the server. */
    @Test
    public void bosYorumGonderilmez() {
        ActivityYorumlar y = yorumlar();
        y.findViewById(R.id.yorumuGonder).performClick();
        // An empty field gives the reminder toast.
        assertEquals("Yorumunuzu yazmadınız...", ShadowToast.getTextOfLatestToast());
        // The condition is met at once. The checks below then show the server still holds only the
        // two comments for 10123, and the list still two rows.
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertEquals(2, server.yorumlar("10123").size());
        assertEquals(2, satirSayisi(liste(y, R.id.recyclerViewYorumlarList)));
    }

    /** Issue 20: both comment screens, brought back from saved state (a new process) before their
     *  first answer came, load it, and a typed comment stays; turned once loaded, they keep their rows,
     *  and the latest comments go on from the page after the last one. */
    @Test
    public void yuklenmedenKaydedilenYorumEkranlariYukler() throws InterruptedException {
        girisYapilmis();
        MainActivity a = anaEkran();
        satir(liste(a, R.id.recyclerViewYeniSeriler), 0).findViewById(R.id.yorumYap).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Not idled after resume(), so the first answer is still on its way when the state is saved.
        ActivityController<ActivityYorumlar> c = Robolectric.buildActivity(ActivityYorumlar.class, intent).create().start().resume();
        ((EditText) c.get().findViewById(R.id.yorumYaz)).setText("yarım kalan");
        // A second instance rebuilt from the first one's saved state stands for the screen in a
        // new process. It must load the two comments itself and keep the typed text.
        final ActivityYorumlar y = Robolectric.buildActivity(ActivityYorumlar.class, intent).setup(kayitliDurum(c)).get();
        bekle(() -> satirSayisi(liste(y, R.id.recyclerViewYorumlarList)) == 2);
        assertEquals("yarım kalan", ((EditText) y.findViewById(R.id.yorumYaz)).getText().toString());

        sec(a, R.id.son_yorumlar);
        intent = shadowOf(a).getNextStartedActivity();
        // The same for the latest comments: state saved from an instance that was resumed but
        // never idled. The new screen must still load page 1, which holds at least five rows.
        final ActivityController<ActivitySonYorumlar> s = Robolectric.buildActivity(ActivitySonYorumlar.class, intent)
                .setup(kayitliDurum(Robolectric.buildActivity(ActivitySonYorumlar.class, intent).create().start().resume()));
        bekle(() -> satirSayisi(liste(s.get(), R.id.recyclerViewYorumlarList)) >= 5);
        // Recreating after the load must keep the rows.
        s.recreate();
        assertTrue(satirSayisi(liste(s.get(), R.id.recyclerViewYorumlarList)) >= 5);

        // Page 2 came, then the screen turns: scrolling on asks for page 3 (none), not page 2 again.
        liste(s.get(), R.id.recyclerViewYorumlarList).scrollToPosition(4);
        // Page 1's 5 rows plus the 2 remaining comments make 7.
        bekle(() -> satirSayisi(liste(s.get(), R.id.recyclerViewYorumlarList)) == 7);
        s.recreate();
        liste(s.get(), R.id.recyclerViewYorumlarList).scrollToPosition(6);
        // Idles the main looper in 20 steps of 50 ms and sleeps between them, so background
        // requests can answer. Asking for page 2 again would add rows past 7. Page 3, in
        // StubServer's k87, covers indices 10 to 14 of 7 comments and is empty.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(7, satirSayisi(liste(s.get(), R.id.recyclerViewYorumlarList)));
    }

    /** J5: the menu opens the latest comments: page 1, the next page at the list's end, search by
     *  episode title, and a tap opens that episode's comments. */
    @Test
    public void sonYorumlarSayfaAramaDokunma() {
        girisYapilmis();
        MainActivity a = anaEkran();
        sec(a, R.id.son_yorumlar);
        Intent intent = shadowOf(a).getNextStartedActivity();
        final ActivitySonYorumlar s = Robolectric.buildActivity(ActivitySonYorumlar.class, intent).setup().get();
        final RecyclerView list = liste(s, R.id.recyclerViewYorumlarList);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(list) >= 5;
            }
        });
        // Newest comes first. StubServer's k87 sorts by date descending, higher comment ID first
        // on equal dates, and adds each comment's episode title as post_title.
        assertEquals("Sezon finali gibiydi.", yazi(satir(list, 0), R.id.yorum));
        assertEquals("Kuzey Yıldızı 2. Sezon 3. Bölüm", yazi(satir(list, 0), R.id.postTitle));
        // Scrolling to the last row asks for the next page. 7 rows means both pages, with the
        // oldest comment last.
        list.scrollToPosition(satirSayisi(list) - 1);
        bekle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return satirSayisi(list) == 7;
            }
        });
        assertEquals("Yeni sezon güzel başladı.", yazi(satir(list, 6), R.id.yorum));

        sec(s, R.id.action_search);
        ((SearchView) MenuItemCompat.getActionView(menu(s).findItem(R.id.action_search))).setQuery("kuzey", false);
        // Searching "kuzey" keeps the 3 comments whose episode title matches, ignoring case.
        assertEquals(3, satirSayisi(list));

        // Tapping a row opens ActivityYorumlar for that row's episode, passing its ID and title
        // under the same extra names as MainActivity's comments button.
        satir(list, 2).performClick();
        Intent yorumlar = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityYorumlar.class.getName(), yorumlar.getComponent().getClassName());
        assertEquals("10121", yorumlar.getStringExtra("bolum-id"));
        assertTrue(yorumlar.getStringExtra("bolum-ismi").startsWith("Kuzey Yıldızı"));
    }
}
