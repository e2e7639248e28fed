/*
 * Takes a one-time snapshot of an activity's default display metrics when constructed, and exposes
 * the scaled density. The values do not update later.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    private float density;
    private float scaledDensity;
    private int widthPixels;
    private int heightPixels;

    public ScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills the new DisplayMetrics instance before its fields are copied.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }
}
