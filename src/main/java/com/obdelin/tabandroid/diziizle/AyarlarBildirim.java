/*
 * Binds two checkboxes to stored preferences. Each box starts from the stored value and writes
 * straight back on every change, so there is no save step and leaving the screen loses nothing.
 * The toolbar's up arrow only finishes the activity.
 */
package com.obdelin.tabandroid.diziizle;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

/**
 * Settings screen: play videos in the app's own player ("MEDIA-PLAYER-TIPI", read by
 * sync/Quality) and show new-post notifications ("BILDIRIM-TIPI": 0 shows them, 1 does not; read
 * by GcmIntentService).
 */
public class AyarlarBildirim extends BaseFragmentActivity {
    private Toolbar toolbar;
    private SharedPrefSet sharedPrefSet;
    private CheckBox checkBoxMediaPlayer;
    private CheckBox checkBoxBildirim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayarlar_bildirim);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPrefSet = new SharedPrefSet(this);

        // Same defaults as the readers: system player, notifications shown.
        checkBoxMediaPlayer = (CheckBox) findViewById(R.id.checkBoxMediaPlayer);
        checkBoxMediaPlayer.setChecked(sharedPrefSet.getBoolean("MEDIA-PLAYER-TIPI", false));
        // The listener is attached after setChecked, so loading the stored value does not fire a
        // write.
        checkBoxMediaPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPrefSet.putBoolean("MEDIA-PLAYER-TIPI", isChecked);
            }
        });

        checkBoxBildirim = (CheckBox) findViewById(R.id.checkBoxBildirim);
        // Checked for 0 and unchecked for any other stored number, so a value other than 0 or 1
        // also reads as off. The listener below writes back only 0 or 1.
        checkBoxBildirim.setChecked(sharedPrefSet.getInt("BILDIRIM-TIPI", 0) == 0);
        checkBoxBildirim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPrefSet.putInt("BILDIRIM-TIPI", isChecked ? 0 : 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to whatever screen lies below by finishing this one; no parent
                // activity is started.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
