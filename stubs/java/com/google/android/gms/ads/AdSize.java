/*
 * Stand-in for the Google Mobile Ads AdSize: the smart banner (height by screen height) and the
 * 300x250 medium rectangle.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    /** Full width, height chosen from the screen height. */
    public static final AdSize SMART_BANNER = new AdSize(-2, "smart_banner");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250, "300x250_mb");

    private final int height;
    private final String name;

    private AdSize(int height, String name) {
        this.height = height;
        this.name = name;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (this == SMART_BANNER) {
            float screenHeightDp = metrics.heightPixels / metrics.density;
            if (screenHeightDp <= 400) {
                heightDp = 32;
            } else if (screenHeightDp <= 720) {
                heightDp = 50;
            } else {
                heightDp = 90;
            }
        }
        return Math.round(heightDp * metrics.density);
    }

    @Override
    public String toString() {
        return name;
    }
}
