/*
 * Converts pixel positions to terminal cell edges, and reads the display size and the visible
 * window frame from an Activity. Both readers return null when the context is not an Activity or
 * the lookup throws, since the cast sits inside the catch.
 */
package com.valmenex.terminal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.valmenex.terminal.utils.logging.ErrorReporter;

public class TerminalGeometry {

    public static Rect getDisplaySize(Context context) {
        Rect rect = new Rect();

        try {
            rect.right = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            rect.bottom = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            return null;
        }

        return rect;
    }

    public static Rect getVisibleFrame(Context context) {
        Rect rect = new Rect();
        try {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            return null;
        }
        return rect;
    }

    /**
     * Snaps a pixel x to the nearest column edge. x is clamped to 0..width-1, rounded to a column,
     * then multiplied back. With charWidth 10, x 27 gives round(2.7) = 3 and returns 30.
     */
    public static int columnToPixel(int x, int width, int columnCount, int charWidth) {
        x = x >= 0 ? x : 0;
        return scale(roundColumn(x >= width ? width - 1 : x, columnCount, charWidth)
                , charWidth);
    }

    public static int roundColumn(int pixelX, int columnCount, int charWidth) {
        // The float cast keeps the fraction before rounding. The result is clamped to
        // 0..columnCount, one past the last column index.
        int column = (int) Math.round((float) pixelX / charWidth - 0F);
        return column < 0 ? 0 : (column > columnCount ? columnCount : column);
    }

    public static int scale(int value, int factor) {
        return value * factor;
    }

    public static int rowToPixel(int y, int height, int rowCount, int charHeight, int border) {
        y = y >= 0 ? y : 0;
        // The border added here cancels the one applyOffset subtracts. With charHeight 10 and
        // border 4, y 27 gives row 2, then (int)(20 - 4) = 16, and 4 + 16 = 20.
        return border + applyOffset(roundRow(y >= height ? height - 1 : y, rowCount, charHeight)
                , charHeight, border);
    }

    public static int roundRow(int pixelY, int rowCount, int charHeight) {
        // pixelY / charHeight is integer division, so the fraction is dropped before Math.round:
        // 27 / 10 gives row 2, not 3.
        int row = (int) Math.round( pixelY / charHeight - 0F);
        return row < 0 ? 0 : (row > rowCount ? rowCount : row);
    }

    public static int applyOffset(int value, float pixelCharHeight, float border) {
        // Scales first, subtracts the border, then truncates toward zero: 2 rows of 10 with border
        // 4 gives 16.
        return (int) (value * pixelCharHeight - border);
    }

    /** The pixel y of a row's top edge. */
    public static int calculateY(int row, int charHeight, float border) {
        return applyOffset(row, charHeight, border);
    }
}
