package app.terminal.settings;

import android.graphics.Color;

import java.util.Arrays;

/**
 * A terminal colour scheme: the 256-colour palette, the default foreground and background and
 * the cursor colour. Keys of {@link #getColor(int)} / {@link #setColor(int, int)}: 0..255 the
 * palette (OSC 4), {@link #BACKGROUND} (OSC 11), {@link #FOREGROUND} (OSC 10), {@link #CURSOR} (OSC 12).
 */
public class ColorScheme implements Cloneable {
    public static final int BACKGROUND = -1;
    public static final int FOREGROUND = -2;
    public static final int CURSOR = -3;

    private final String schemeName;
    private int[] palette;
    private int foreground;
    private int background;
    private int cursor;

    public ColorScheme(String schemeName, int foreground, int background, int cursor, int[] ansiColors) {
        this.schemeName = schemeName;
        this.foreground = foreground;
        this.background = background;
        this.cursor = cursor;
        this.palette = xtermPalette();
        System.arraycopy(ansiColors, 0, palette, 0, Math.min(16, ansiColors.length));
    }

    /** The xterm 256-colour palette: 16 ANSI colours, the 6x6x6 cube, 24 greys. */
    private static int[] xtermPalette() {
        int[] colors = new int[256];
        int[] levels = {0, 95, 135, 175, 215, 255};
        for (int i = 16; i < 232; i++) {
            int n = i - 16;
            colors[i] = Color.rgb(levels[n / 36], levels[(n / 6) % 6], levels[n % 6]);
        }
        for (int i = 232; i < 256; i++) {
            int grey = 8 + (i - 232) * 10;
            colors[i] = Color.rgb(grey, grey, grey);
        }
        return colors;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public int getColor(int key) {
        switch (key) {
            case BACKGROUND:
                return background;
            case FOREGROUND:
                return foreground;
            case CURSOR:
                return cursor;
            default:
                return palette[key & 255];
        }
    }

    public void setColor(int key, int color) {
        switch (key) {
            case BACKGROUND:
                background = color;
                break;
            case FOREGROUND:
                foreground = color;
                break;
            case CURSOR:
                cursor = color;
                break;
            default:
                palette[key & 255] = color;
        }
    }

    /** The colour of a foreground palette index (negative: the default); bold brightens the eight basic colours. */
    public int getForegroundColor(int index, boolean bold) {
        if (index < 0) {
            return foreground;
        }
        if (bold && index < 8) {
            index += 8;
        }
        return palette[index & 255];
    }

    /** The colour of a background palette index (negative: the default). */
    public int getBackgroundColor(int index) {
        if (index < 0) {
            return background;
        }
        return palette[index & 255];
    }

    public int getCursorColor() {
        return cursor;
    }

    /** The translucent colour laid over selected text. */
    public int getOverlayColor() {
        return Color.argb(0x60, Color.red(foreground), Color.green(foreground), Color.blue(foreground));
    }

    /** The colour of text drawn on the selection's handles and menus. */
    public int getTextColor() {
        return foreground;
    }

    @Override
    public ColorScheme clone() throws CloneNotSupportedException {
        ColorScheme copy = (ColorScheme) super.clone();
        copy.palette = Arrays.copyOf(palette, palette.length);
        return copy;
    }

    @Override
    public String toString() {
        return "ColorScheme(" + schemeName + ")";
    }
}
