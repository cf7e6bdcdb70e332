/*
 * Stand-in for the MrVector library (not served by any registry here), written from the app's calls:
 * inflate(Resources, int) hands back the drawable that the resource holds.
 */
package com.telly.mrvector;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MrVector {
    public static Drawable inflate(Resources resources, int resId) {
        return resources.getDrawable(resId, null);
    }
}
