/*
 * Keeps a SmoothProgressBar's visibility in step with its indeterminate drawable. Visibility is
 * set once from whether the drawable is running now, then start and stop callbacks show or hide
 * the bar on each later change.
 */
package com.obdelin.tabandroid.diziizle.bildirimler;

import android.view.View;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

public class ProgressBarUtil {

    public static void smoothProgressBarCallBack(final SmoothProgressBar pd) {
        // The cast requires the indeterminate drawable to be a SmoothProgressDrawable. Any other
        // drawable throws ClassCastException.
        if (((SmoothProgressDrawable) pd.getIndeterminateDrawable()).isRunning()) {
            pd.setVisibility(View.VISIBLE);
        } else {
            pd.setVisibility(View.GONE);
        }

        pd.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks() {
            @Override
            public void onStop() {
                pd.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                pd.setVisibility(View.VISIBLE);
            }
        });
    }
}
