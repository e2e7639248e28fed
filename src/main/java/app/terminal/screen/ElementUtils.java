/*
 * Static helpers read and write the character and style of a ScreenElement. Each ScreenElement
 * setter does nothing when the element is null and otherwise passes its style to the matching
 * CellStyle overload. The getters that take a ScreenElement fall back to NULL_ELEMENT for a null
 * element, so a missing cell reads like a blank one. applyStyle chains the setters to give one
 * element a full attribute set, and charWidth reports how many terminal columns a code point
 * takes.
 */
package app.terminal.screen;

import android.text.AndroidCharacter;

public final class ElementUtils {
    /**
     * Stands in for a missing {@link ScreenElement} in the getters below.
     */
    public static final ScreenElement NULL_ELEMENT = new ScreenElement('\0');
    /**
     * Template for the space-filled rows ScreenBuffer.newStyledRow builds, and the value backspace
     * compares the previous cell against.
     */
    public static final ScreenElement SPACE_ELEMENT = new ScreenElement(' ');
    /**
     * Template for ScreenBuffer.newEmptyRow, so every cell of such a row starts as 'E' with a
     * fresh default style.
     */
    public static final ScreenElement DEFAULT_ELEMENT = new ScreenElement('E');

    public static void setForegroundIndex(ScreenElement element, int foreground) {
        if (element == null) return;
        setForegroundIndex(element.getStyle(), foreground);
    }

    public static void setForegroundIndex(CellStyle style, int foreground) {
        // A value of -1 clears the index to null, so getBackgroundIndex-style readers report -1
        // again. Any other value is narrowed to a byte: 255 is stored as byte -1 and read back as
        // 255 through the & 255 mask, while 256 wraps to 0.
        if (foreground == -1) {
            style.setForegroundIndex(null);
            return;
        }
        style.setForegroundIndex((byte) foreground);
    }

    public static void setBackgroundIndex(ScreenElement element, int background) {
        if (element == null) return;
        setBackgroundIndex(element.getStyle(), background);
    }

    public static void setBackgroundIndex(CellStyle style, int background) {
        // Same encoding as the foreground index: -1 clears to null, and other values keep only
        // their low eight bits.
        if (background == -1) {
            style.setBackgroundIndex(null);
            return;
        }
        style.setBackgroundIndex((byte) background);
    }

    public static void setForegroundColor(ScreenElement element, Integer foreground) {
        if (element == null) return;
        setForegroundColor(element.getStyle(), foreground);
    }

    public static void setForegroundColor(CellStyle style, Integer foreground) {
        style.setForegroundColor(foreground);
    }

    public static void setBold(ScreenElement element, boolean enable) {
        if (element == null) return;
        setBold(element.getStyle(), enable);
    }

    public static void setBold(CellStyle style, boolean enable) {
        style.setBold(enable);
    }

    public static void setItalic(ScreenElement element, boolean enable) {
        if (element == null) return;
        setItalic(element.getStyle(), enable);
    }

    public static void setItalic(CellStyle style, boolean enable) {
        style.setItalic(enable);
    }

    public static void setUnderline(ScreenElement element, boolean enable) {
        if (element == null) return;
        element.getStyle().setUnderline(enable);
    }

    /**
     * Applies every attribute in a fixed order and returns the same element for chaining. A null
     * element makes each setter return early, so the result is null and nothing changes. Underline
     * is not among the parameters, so it keeps whatever value the element already had.
     */
    public static ScreenElement applyStyle(ScreenElement element, int foregroundColorIndex,
                                    int backgroundColorIndex, Integer backgroundRgb, Integer foregroundRgb,
                                    boolean isInverse, boolean isBlinking, boolean isItalic,
                                    boolean isStrike, boolean isBold) {
        setForegroundIndex(element, foregroundColorIndex);
        setBackgroundIndex(element, backgroundColorIndex);
        setBackgroundColor(element, backgroundRgb);
        setForegroundColor(element, foregroundRgb);
        setInverse(element, isInverse);
        setBlink(element, isBlinking);
        setItalic(element, isItalic);
        setStrikethrough(element, isStrike);
        setBold(element, isBold);
        return element;
    }

    public static void setBlink(ScreenElement element, boolean blink) {
        if (element == null) return;
        setBlink(element.getStyle(), blink);
    }

    public static void setBlink(CellStyle style, boolean blink) {
        style.setBlink(blink);
    }

    /**
     * Printable ASCII 32 to 126 and ESC take one column. For example, 'A' (65) returns 1 at the
     * first check.
     */
    public static int charWidth(int c) {
        if (c > 31 && c < 127) return 1;
        if (c == 27) return 1;
        int type = Character.getType(c);
        // These are the Character.getType constants NON_SPACING_MARK, ENCLOSING_MARK, CONTROL and
        // FORMAT. Such code points are drawn without advancing, so they count as zero columns.
        if (type == 6 || type == 7 || type == 15 || type == 16) return 0;
        // The two ranges are 0x1160–0x11FF and 0xD7B0–0xD7FF, and every code point in them is
        // given zero width.
        if ((c >= 4448 && c <= 4607) || (c >= 55216 && c <= 55295)) return 0;
        // A BMP code point fits in one char and is looked up in Android's East Asian width table.
        // A supplementary code point is judged only by its Unicode plane.
        if (Character.charCount(c) == 1) {
            int width = AndroidCharacter.getEastAsianWidth((char) c);
            // 3 and 5 are AndroidCharacter's FULL_WIDTH and WIDE values, which take two columns.
            // Every other width class falls through to 1.
            if (width == 3 || width == 5) return 2;
        } else {
            // Bits 16 to 19 hold the plane. For example, 0x20000 >> 16 gives 2, so that code point
            // is two columns wide, while 0x1F600 is in plane 1 and returns 1.
            int plane = (c >> 16) & 15;
            if (plane == 2 || plane == 3) return 2;
        }
        return 1;
    }

    public static Integer getForegroundColor(ScreenElement element) {
        if (element == null) return getForegroundColor(NULL_ELEMENT.getStyle());
        return getForegroundColor(element.getStyle());
    }

    public static Integer getForegroundColor(CellStyle style) {
        return style.getForegroundColor();
    }

    public static char getChar(ScreenElement element) {
        if (element == null) return NULL_ELEMENT.getCharacter();
        return element.getCharacter();
    }

    public static int getBackgroundIndex(ScreenElement element) {
        if (element == null) return getBackgroundIndex(NULL_ELEMENT.getStyle());
        return getBackgroundIndex(element.getStyle());
    }

    /**
     * A null index becomes -1. Otherwise the stored signed byte is masked back to 0–255, so byte
     * -1 reads as 255.
     */
    public static int getBackgroundIndex(CellStyle style) {
        Byte index = style.getBackgroundIndex();
        if (index == null) return -1;
        return index & 255;
    }

    public static int getBackgroundColor(ScreenElement element) {
        if (element == null) return getBackgroundColor(NULL_ELEMENT.getStyle());
        return getBackgroundColor(element.getStyle());
    }

    /**
     * Unboxes the colour, with a null colour reported as -1.
     */
    public static int getBackgroundColor(CellStyle style) {
        Integer color = style.getBackgroundColor();
        if (color == null) return -1;
        return color;
    }

    public static Integer getForegroundRgb(ScreenElement element) {
        if (element == null) return getForegroundRgb(NULL_ELEMENT.getStyle());
        return getForegroundRgb(element.getStyle());
    }

    public static Integer getForegroundRgb(CellStyle style) {
        return style.getForegroundRgb();
    }

    public static boolean isBold(CellStyle style) {
        return style.isBold();
    }

    public static boolean isBlink(ScreenElement element) {
        if (element == null) return isBlink(NULL_ELEMENT.getStyle());
        return isBlink(element.getStyle());
    }

    public static boolean isBlink(CellStyle style) {
        return style.isBlink();
    }

    /**
     * Reads the style directly, since no CellStyle overload of isInverse exists here.
     */
    public static boolean isInverse(ScreenElement element) {
        if (element == null) return NULL_ELEMENT.getStyle().isInverse();
        return element.getStyle().isInverse();
    }

    public static boolean isItalic(ScreenElement element) {
        if (element == null) return isItalic(NULL_ELEMENT.getStyle());
        return isItalic(element.getStyle());
    }

    public static boolean isItalic(CellStyle style) {
        return style.isItalic();
    }

    public static boolean isUnderline(ScreenElement element) {
        if (element == null) return NULL_ELEMENT.getStyle().isUnderline();
        return element.getStyle().isUnderline();
    }

    public static boolean isStrikethrough(ScreenElement element) {
        if (element == null) return isStrikethrough(NULL_ELEMENT.getStyle());
        return isStrikethrough(element.getStyle());
    }

    public static boolean isStrikethrough(CellStyle style) {
        return style.isStrikethrough();
    }

    public static void setStrikethrough(ScreenElement element, boolean strike) {
        if (element == null) return;
        setStrikethrough(element.getStyle(), strike);
    }

    public static void setStrikethrough(CellStyle style, boolean strike) {
        style.setStrikethrough(strike);
    }

    public static void setBackgroundColor(ScreenElement element, Integer background) {
        if (element == null) return;
        setBackgroundColor(element.getStyle(), background);
    }

    public static void setBackgroundColor(CellStyle style, Integer background) {
        style.setBackgroundColor(background);
    }

    public static void setInverse(ScreenElement element, boolean enable) {
        if (element == null) return;
        setInverse(element.getStyle(), enable);
    }

    public static void setInverse(CellStyle style, boolean enable) {
        style.setInverse(enable);
    }

    public static void setChar(ScreenElement element, char c) {
        if (element == null) return;
        element.setCharacter(c);
    }
}
