/*
 * A TypefaceSpan that sets the stored typeface on the paint both when measuring and when drawing,
 * so measured widths match the drawn text. Styles the surrounding text had that the font lacks are
 * faked on the paint.
 */
package com.valmenex.terminal.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** A span that draws its text in the given typeface (a font resource), keeping the style of the text around it. */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    private static void apply(Paint paint, Typeface typeface) {
        // A null typeface leaves the paint untouched, so the text keeps the surrounding font.
        if (typeface == null) {
            return;
        }
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are the style bits the old typeface had but the new one lacks. For example,
        // bold-italic text (3) given a plain font (0) yields 3, so both fake bold and a -0.25 skew
        // stand in for the missing styles.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
