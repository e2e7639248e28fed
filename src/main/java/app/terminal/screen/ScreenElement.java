/*
 * Holds one terminal cell, a character paired with a CellStyle. ScreenBuffer stores these in its
 * rows, and ElementUtils reads and writes them. The constructors taking a mask and
 * DefaultConstructorMarker supply defaults in the Kotlin manner: the no-argument form gets a space
 * and a fresh style, and the single-char form keeps the character but gets a fresh style. Equality
 * compares both the character and the style with null-tolerant equality.
 */
package app.terminal.screen;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenElement {
    private char character;
    private CellStyle style;

    public ScreenElement() {
        this('\0', null, 3, null);
    }

    public ScreenElement(char character, CellStyle style) {
        this.character = character;
        this.style = style;
    }

    // Bit 0 of the mask defaults the character to a space, bit 1 the style to a fresh one.
    public ScreenElement(char character, CellStyle style, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? ' ' : character,
                (mask & 2) != 0 ? new CellStyle(null, null, false, false, false, false, false, false, null, null, 1023, null) : style);
    }

    /**
     * True only when other is non-null and both styles are equal under Intrinsics.areEqual, which
     * counts two null styles as equal. The characters are not compared.
     */
    public final boolean hasSameStyle(ScreenElement other) {
        if (other != null && Intrinsics.areEqual(this.style, other.style)) {
            return true;
        } else {
            return false;
        }
    }

    public final char getCharacter() {
        return this.character;
    }

    public final CellStyle getStyle() {
        return this.style;
    }

    public final void setCharacter(char character) {
        this.character = character;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ScreenElement)) {
            return false;
        } else {
            ScreenElement other = (ScreenElement) o;
            if (this.character != other.character) {
                return false;
            } else {
                // The expression evaluates to the style comparison itself, so two elements are
                // equal exactly when their characters match and their styles compare equal.
                return Intrinsics.areEqual(this.style, other.style) ^ true ? false : true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the character code with the style's hash, so elements that compare equal get
        // the same hash.
        return this.character * 31 + this.style.hashCode();
    }

    @Override
    public String toString() {
        return "ScreenElement(char=" + this.character + ", style=" + this.style + ")";
    }

    public ScreenElement(char character) {
        this(character, null, 2, null);
    }


}
