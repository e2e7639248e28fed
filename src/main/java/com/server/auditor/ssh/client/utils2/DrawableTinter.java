/*
 * Loads a drawable resource as a mutated copy. getDrawable2 returns it with any color filter
 * cleared. getTintedDrawable greys it out with disabledMatrix when tintColor is 0; otherwise it
 * loads tintColor as a drawable resource.
 */
package com.server.auditor.ssh.client.utils2;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class DrawableTinter {
    /**
     * A 4x5 row-major ColorMatrix in which each of R, G and B becomes R+G+B-511. For example,
     * white gives 765-511=254, and mid grey 128 gives 384-511, clamped to 0, so only bright pixels
     * stay light. Alpha is scaled to 0.3.
     */
    public static final float[] disabledMatrix = {
            1.0F, 1.0F, 1.0F, 0.0F, -511.0F,
            1.0F, 1.0F, 1.0F, 0.0F, -511.0F,
            1.0F, 1.0F, 1.0F, 0.0F, -511.0F,
            0.0F, 0.0F, 0.0F, 0.3F, 0.0F
    };
    private int drawableId;
    /**
     * 0 selects the greyed-out branch of getTintedDrawable.
     */
    private int tintColor = 0;

    public DrawableTinter(int drawableId) {
        this.drawableId = drawableId;
    }

    public DrawableTinter(int drawableId, int tintColor) {
        this.drawableId = drawableId;
        this.tintColor = tintColor;
    }

    public Drawable getDrawable2(Context context) {
        Drawable d = context.getResources().getDrawable(drawableId, context.getTheme());
        d.clearColorFilter();
        // mutate gives this drawable its own state, so later filter changes do not spread to other
        // drawables loaded from the same resource.
        return d.mutate();
    }

    // Without a second resource the drawable is greyed out with the disabled matrix;
    // otherwise the second resource is loaded as is.
    public Drawable getTintedDrawable(Context context) {
        if (tintColor == 0) {
            Drawable d = context.getResources().getDrawable(drawableId, context.getTheme()).mutate();
            ColorMatrix colorMatrix = new ColorMatrix(disabledMatrix);
            ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            d.setColorFilter(filter);
            return d.mutate();
        }else {
            return ContextCompat.getDrawable(context, this.tintColor);
        }
    }

}
