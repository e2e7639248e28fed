/*
 * Holds the look of a screen cell in ten mutable fields: two nullable palette indexes, two
 * nullable RGB colours and six flags. A style is built empty, copied from another style, or set
 * field by field. equals and hashCode use the same ten fields, so a style changed after use as a
 * hash key is no longer found under its old hash.
 */
package app.terminal.screen;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Objects;

/**
 * The style of one screen cell: palette indexes and RGB colours for foreground and background,
 * and the text attributes. A null index or colour means the scheme's default.
 */
public final class CellStyle {
    /**
     * Stored as a signed Byte, so indexes 128..255 hold negative values and readers must mask them
     * with 255.
     */
    private Byte foregroundIndex;
    private Byte backgroundIndex;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean blink;
    private boolean inverse;
    private boolean strikethrough;
    /**
     * When non-null, CanvasRenderer uses this RGB value in place of foregroundIndex.
     */
    private Integer foregroundColor;
    private Integer backgroundColor;

    public CellStyle(Byte foregroundIndex, Byte backgroundIndex, boolean bold, boolean italic,
                     boolean underline, boolean blink, boolean inverse, boolean strikethrough,
                     Integer foregroundColor, Integer backgroundColor) {
        this.foregroundIndex = foregroundIndex;
        this.backgroundIndex = backgroundIndex;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.blink = blink;
        this.inverse = inverse;
        this.strikethrough = strikethrough;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    // Each set bit of the mask takes the default (null or false) for its parameter, in order.
    public CellStyle(Byte foregroundIndex, Byte backgroundIndex, boolean bold, boolean italic,
                     boolean underline, boolean blink, boolean inverse, boolean strikethrough,
                     Integer foregroundColor, Integer backgroundColor, int mask, DefaultConstructorMarker marker) {
        // Mask bits 1, 2, 256 and 512 null the four colour values, and bits 4 to 128 force the six
        // flags to false in field order. For example, mask 12 drops bold and italic and keeps
        // everything else as passed.
        this((mask & 1) != 0 ? null : foregroundIndex, (mask & 2) != 0 ? null : backgroundIndex,
                (mask & 4) == 0 && bold, (mask & 8) == 0 && italic, (mask & 16) == 0 && underline,
                (mask & 32) == 0 && blink, (mask & 64) == 0 && inverse, (mask & 128) == 0 && strikethrough,
                (mask & 256) != 0 ? null : foregroundColor, (mask & 512) != 0 ? null : backgroundColor);
    }

    public CellStyle() {
        // All ten fields at their defaults: no colours and no attributes.
        this(null, null, false, false, false, false, false, false, null, null);
    }

    public CellStyle(CellStyle other) {
        this();
        // A null source leaves the new style at the defaults.
        if (other != null) {
            copyFrom(other);
        }
    }

    /**
     * Copies every field. The Byte and Integer boxes are shared, but they cannot be changed, so
     * neither style can alter the other through them.
     */
    public void copyFrom(CellStyle other) {
        this.foregroundIndex = other.foregroundIndex;
        this.backgroundIndex = other.backgroundIndex;
        this.bold = other.bold;
        this.italic = other.italic;
        this.underline = other.underline;
        this.blink = other.blink;
        this.inverse = other.inverse;
        this.strikethrough = other.strikethrough;
        this.foregroundColor = other.foregroundColor;
        this.backgroundColor = other.backgroundColor;
    }

    /**
     * Resets this object in place from a fresh default style, so everything that holds this object
     * sees the change.
     */
    public void reset() {
        copyFrom(new CellStyle());
    }

    public Byte getForegroundIndex() {
        return foregroundIndex;
    }

    public void setForegroundIndex(Byte foregroundIndex) {
        this.foregroundIndex = foregroundIndex;
    }

    public Byte getBackgroundIndex() {
        return backgroundIndex;
    }

    public void setBackgroundIndex(Byte backgroundIndex) {
        this.backgroundIndex = backgroundIndex;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean blink) {
        this.blink = blink;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    /** The foreground as RGB, or null for the palette index or the default. */
    public Integer getForegroundColor() {
        return foregroundColor;
    }

    /**
     * Returns the same field as getForegroundColor.
     */
    public Integer getForegroundRgb() {
        return foregroundColor;
    }

    public void setForegroundColor(Integer foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CellStyle)) return false;
        CellStyle other = (CellStyle) o;
        // The flags are compared first. The boxed fields go through Objects.equals, so two nulls
        // count as equal.
        return bold == other.bold && italic == other.italic && underline == other.underline
                && blink == other.blink && inverse == other.inverse && strikethrough == other.strikethrough
                && Objects.equals(foregroundIndex, other.foregroundIndex)
                && Objects.equals(backgroundIndex, other.backgroundIndex)
                && Objects.equals(foregroundColor, other.foregroundColor)
                && Objects.equals(backgroundColor, other.backgroundColor);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal styles get equal hashes.
        return Objects.hash(foregroundIndex, backgroundIndex, bold, italic, underline, blink, inverse,
                strikethrough, foregroundColor, backgroundColor);
    }

    @Override
    public String toString() {
        return "CellStyle(foregroundIndex=" + foregroundIndex + ", backgroundIndex=" + backgroundIndex
                + ", bold=" + bold + ", italic=" + italic + ", underline=" + underline + ", blink=" + blink
                + ", inverse=" + inverse + ", strikethrough=" + strikethrough
                + ", foregroundColor=" + foregroundColor + ", backgroundColor=" + backgroundColor + ")";
    }
}
