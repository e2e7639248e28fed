/*
 * Holds one extra-keys press as either a terminal special key or a character key. Each constructor
 * sets one of keyCode and otherKey and leaves the other null, and getType says which one to read.
 */
package app.terminal.core;

/** A key of the terminal's extra keys: a special key (a {@link KeyCode}) or a character key. */
public final class TerminalKeyEvent {
    public enum KeyEventType {
        Terminal_Key,
        Other_Key
    }

    public enum OtherKey {
        Tab,
        Colon,
        Dot,
        Slash,
        Space,
        Dollar,
        Minus,
        Question,
        CtrlC,
        CtrlL,
        CtrlX,
        CtrlZ
    }

    /**
     * Set by the constructor: Terminal_Key means keyCode is set, and Other_Key means otherKey is
     * set.
     */
    private final KeyEventType type;
    private final KeyCode keyCode;
    private final OtherKey otherKey;

    public TerminalKeyEvent(KeyCode keyCode) {
        this.type = KeyEventType.Terminal_Key;
        this.keyCode = keyCode;
        this.otherKey = null;
    }

    public TerminalKeyEvent(OtherKey otherKey) {
        this.type = KeyEventType.Other_Key;
        this.keyCode = null;
        this.otherKey = otherKey;
    }

    public KeyEventType getType() {
        return type;
    }

    public KeyCode getKeyCode() {
        return keyCode;
    }

    public OtherKey getOtherKey() {
        return otherKey;
    }
}
