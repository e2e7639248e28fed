/*
 * Holds how the terminal is drawn (typeface, text size, colours, cursor blink and style, fill
 * character, backspace mode) together with font metrics derived from the typeface and size.
 * setTypeface and setTextSize are the only writers of those metrics, and both re-measure them all
 * with fresh Android Paint objects. The constructor applies defaults. equals compares every field
 * except the backspace mode, and hashCode uses a subset of the compared fields.
 */
package app.terminal.settings;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TerminalSettings {
    private Typeface typeface;
    private int textSize;
    private int cellHeight;
    private int averageWidth;
    private int tabWidth;
    private int lineHeight;
    private int ascent;
    private int descent;
    private char fillChar;
    private int cursorOnDuration;

    private boolean backspaceAsCtrlH;

    /** True: Backspace sends ^H (0x08) instead of DEL (0x7f). */
    public void setBackspaceType(boolean backspaceAsCtrlH) {
        this.backspaceAsCtrlH = backspaceAsCtrlH;
    }

    public boolean isBackspaceAsCtrlH() {
        return backspaceAsCtrlH;
    }

    /** Which key combinations the terminal takes as hotkeys (the index of the hotkeys setting), kept as the cursor style TerminalView reads. */
    public void setHotkeysMode(int hotkeysMode) {
        // Writes the same cursorStyle field as setCursorStyle, so whichever of the two runs last
        // decides the value.
        setCursorStyle(hotkeysMode);
    }

    /** The width of a character cell in pixels. */
    public int getCharWidth() {
        // Same field as getAverageWidth: the width of a 64-character sample divided by 64 and
        // truncated, e.g. 460.8 px gives 7.2, stored as 7.
        return averageWidth;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public int getDescent() {
        return descent;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs an exact class match, so a subclass instance never equals a TerminalSettings;
        // backspaceAsCtrlH is not compared, so settings that differ only there are equal.
        if (o == null || TerminalSettings.class != o.getClass()) return false;

        TerminalSettings settings = (TerminalSettings) o;

        if (fillChar != settings.fillChar) return false;
        if (textSize != settings.textSize) return false;
        if (cellHeight != settings.cellHeight) return false;
        if (averageWidth != settings.averageWidth) return false;
        if (tabWidth != settings.tabWidth) return false;
        if (lineHeight != settings.lineHeight) return false;
        if (ascent != settings.ascent) return false;
        if (descent != settings.descent) return false;
        if (cursorOnDuration != settings.cursorOnDuration) return false;
        if (cursorOffDuration != settings.cursorOffDuration) return false;
        if (backgroundColor != settings.backgroundColor) return false;
        if (foregroundColor != settings.foregroundColor) return false;
        if (cursorColor != settings.cursorColor) return false;
        if (selectionColor != settings.selectionColor) return false;
        if (cursorVisible != settings.cursorVisible) return false;
        if (cursorStyle != settings.cursorStyle) return false;
        // typeface is compared with equals, so it must be non-null here; the constructor sets
        // MONOSPACE.
        return typeface.equals(settings.typeface);

    }

    public int getAscent() {
        return ascent;
    }

    public int getAverageWidth() {
        return averageWidth;
    }

    @Override
    public int hashCode() {
        // Uses only fillChar, typeface, textSize, cellHeight and averageWidth; equals compares all
        // of these, so equal settings always hash alike.
        int result = (int) fillChar;
        result = 31 * result + typeface.hashCode();
        result = 31 * result + textSize;
        result = 31 * result + cellHeight;
        result = 31 * result + averageWidth;
        return result;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getCursorStyle() {
        return cursorStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    private int cursorOffDuration;
    private int backgroundColor;
    private int foregroundColor;
    private int cursorColor;
    private int selectionColor;
    private boolean cursorVisible;

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public void setCursorOnDuration(int duration) {
        cursorOnDuration = duration;
    }

    public void setCursorOffDuration(int duration) {
        cursorOffDuration = duration;
    }

    private int cursorStyle;

    public void setFillChar(char character) {
        fillChar = character;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        recomputeMetrics();
    }

    public void setTextSize(int size) {
        textSize = size;
        recomputeMetrics();
    }

    public void setCursorStyle(int style) {
        cursorStyle = style;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setCursorColor(int color) {
        this.cursorColor = color;
    }

    public void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    public TerminalSettings() {
        // Starts at size 12 with a full-block fill character; cursorVisible, cursorStyle and
        // backspace mode keep their false or 0 field defaults.
        resetDefaults(12, '█');
    }

    @Override
    public String toString() {
        return String.format("Terminal Settings\r\nFont name: %s\r\nFont size: %d\r\n", typeface, textSize);
    }

    private int measureDescent(Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // bottom is the lowest extent below the baseline, a positive number of pixels.
        return paint.getFontMetricsInt().bottom;
    }


    private int measureHeight(Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // top lies above the baseline and is negative, so the difference is the full extent; e.g.
        // a top of -14 and a bottom of 4 give 18.
        return paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
    }

    private int measureAscent(Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Returns Paint's top, so ascent holds a negative number.
        return paint.getFontMetricsInt().top;
    }

    private int measureAverageWidth(Typeface typeface, int textSize, String sample) {
        Paint paint = new Paint();
        paint.setColor(getForegroundColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // Divides the measured width of the whole sample by its length; a one-character sample
        // gives that character's own advance.
        return (int) (paint.measureText(sample, 0, sample.length()) / sample.length());
    }

    private void resetDefaults(int size, char fill) {
        // The typeface is set while textSize is still 0, so metrics are first measured at size 0
        // and then redone when setTextSize(size) runs.
        setTypeface(Typeface.MONOSPACE);
        setTextSize(size);
        setFillChar(fill);
        setBackgroundColor(Color.BLACK);
        setForegroundColor(Color.WHITE);
        setCursorColor(Color.GREEN);
        setSelectionColor(Color.YELLOW);
        setCursorOnDuration(100);
        setCursorOffDuration(200);
    }

    private void recomputeMetrics() {
        averageWidth = measureAverageWidth(typeface,
                textSize,
                "The_string_of_text_of_big_length_enough_to_properly_measure_size");
        cellHeight = measureHeight(typeface, textSize);
        // Measured exactly like cellHeight, so the two always hold equal values.
        lineHeight = measureHeight(typeface, textSize);
        // The advance of a single tab glyph in this font, not a multiple of the cell width.
        tabWidth = measureAverageWidth(typeface, textSize, String.valueOf('\t'));
        ascent = measureAscent(typeface, textSize);
        descent = measureDescent(typeface, textSize);
    }
}
