/*
 * Keeps the style that newly written characters take, along with the alternate-character-set flag.
 * Each setter and getter is forwarded to one CellStyle that lives as long as this object. The
 * style is changed in place, so anyone holding it from getCurrentStyle or getCellStyle sees later
 * changes.
 */
package app.terminal.settings;

import app.terminal.screen.CellStyle;

/**
 * The graphic rendition state of a screen: the style that new characters get (set by SGR) and
 * whether the alternate character set (SO/SI, DEC line drawing) translates them.
 */
public class TerminalModes {
    private final CellStyle currentStyle = new CellStyle();
    private boolean altFont;

    public CellStyle getCurrentStyle() {
        return currentStyle;
    }

    public CellStyle getCellStyle() {
        return currentStyle;
    }

    public void reset() {
        // Clears only the style; the alternate-font flag keeps its value.
        currentStyle.reset();
    }

    public boolean isTranslationEnabled() {
        return altFont;
    }

    public void setAltFont(boolean altFont) {
        this.altFont = altFont;
    }

    /** -1 is the default colour. */
    public void setForegroundIndex(int index) {
        // Indexes are stored as a byte: 200 becomes -56 here, and getForegroundIndex turns it back
        // into 200 with & 255, so 0..255 round-trip.
        currentStyle.setForegroundIndex(index < 0 ? null : (byte) index);
    }

    public void setBackgroundIndex(int index) {
        currentStyle.setBackgroundIndex(index < 0 ? null : (byte) index);
    }

    public int getForegroundIndex() {
        Byte index = currentStyle.getForegroundIndex();
        // Null (the default colour) maps to -1, the negative value that
        // ColorScheme.getForegroundColor treats as the scheme's default foreground.
        return index == null ? -1 : index & 255;
    }

    public int getBackgroundIndex() {
        Byte index = currentStyle.getBackgroundIndex();
        return index == null ? -1 : index & 255;
    }

    public void setForegroundColor(Integer color) {
        currentStyle.setForegroundColor(color);
    }

    public void setBackgroundColor(Integer color) {
        currentStyle.setBackgroundColor(color);
    }

    public Integer getForegroundColor() {
        return currentStyle.getForegroundColor();
    }

    public Integer getBackgroundColor() {
        return currentStyle.getBackgroundColor();
    }

    public void setBold(boolean bold) {
        currentStyle.setBold(bold);
    }

    public boolean isBold() {
        return currentStyle.isBold();
    }

    public void setUnderline(boolean underline) {
        currentStyle.setUnderline(underline);
    }

    public boolean isUnderline() {
        return currentStyle.isUnderline();
    }

    public void setInverse(boolean inverse) {
        currentStyle.setInverse(inverse);
    }

    public boolean isItalic() {
        return currentStyle.isItalic();
    }

    public boolean isBlink() {
        return currentStyle.isBlink();
    }
}
