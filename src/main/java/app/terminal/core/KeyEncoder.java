/*
 * Turns keys into the characters sent to the host. Special keys from the extra keys become fixed
 * escape sequences, and Android key events become one typed character, made into a control
 * character when Ctrl is held. Nothing is kept between calls, so the caller chooses between the
 * normal and _APP cursor key codes by the host's cursor mode.
 */
package app.terminal.core;

import android.view.KeyEvent;

/** Encodes keys into the characters a terminal (xterm / VT100) expects from its keyboard. */
public final class KeyEncoder {
    /**
     * The escape character (27) that starts every multi-character sequence below.
     */
    private static final String ESC = "\u001b";

    private KeyEncoder() {
    }

    /** The sequence of a special key, or null for a modifier (Ctrl, Alt), which sends nothing by itself. */
    public static char[] encode(KeyCode keyCode) {
        String sequence;
        switch (keyCode) {
            // Esc is the one-character sequence, and Backspace sends DEL (127) rather than the
            // backspace control (8).
            case Key_Esc: sequence = ESC; break;
            case Key_BackSpace: sequence = "\u007f"; break;
            case Key_Delete: sequence = ESC + "[3~"; break;
            case Key_UpArrow: sequence = ESC + "[A"; break;
            case Key_DownArrow: sequence = ESC + "[B"; break;
            case Key_RightArrow: sequence = ESC + "[C"; break;
            case Key_LeftArrow: sequence = ESC + "[D"; break;
            // The _APP keys use the SS3 form (ESC O) where the normal keys use CSI (ESC [), e.g.
            // Up becomes ESC O A instead of ESC [ A.
            case Key_UpArrow_APP: sequence = ESC + "OA"; break;
            case Key_DownArrow_APP: sequence = ESC + "OB"; break;
            case Key_RightArrow_APP: sequence = ESC + "OC"; break;
            case Key_LeftArrow_APP: sequence = ESC + "OD"; break;
            case Key_Home: sequence = ESC + "[H"; break;
            case Key_End: sequence = ESC + "[F"; break;
            case Key_Home_APP: sequence = ESC + "OH"; break;
            case Key_End_APP: sequence = ESC + "OF"; break;
            case Key_Page_Up: sequence = ESC + "[5~"; break;
            case Key_Page_Down: sequence = ESC + "[6~"; break;
            case Key_F1: sequence = ESC + "OP"; break;
            case Key_F2: sequence = ESC + "OQ"; break;
            case Key_F3: sequence = ESC + "OR"; break;
            case Key_F4: sequence = ESC + "OS"; break;
            case Key_F5_VT100: sequence = ESC + "OT"; break;
            case Key_F6_VT100: sequence = ESC + "OU"; break;
            case Key_F7_VT100: sequence = ESC + "OV"; break;
            case Key_F8_VT100: sequence = ESC + "OW"; break;
            case Key_F9_VT100: sequence = ESC + "OX"; break;
            case Key_F10_VT100: sequence = ESC + "OY"; break;
            // The xterm numbers skip 16 and 22, so F5 is 15, F6 is 17 and F11 is 23.
            case Key_F5_XTERM: sequence = ESC + "[15~"; break;
            case Key_F6_XTERM: sequence = ESC + "[17~"; break;
            case Key_F7_XTERM: sequence = ESC + "[18~"; break;
            case Key_F8_XTERM: sequence = ESC + "[19~"; break;
            case Key_F9_XTERM: sequence = ESC + "[20~"; break;
            case Key_F10_XTERM: sequence = ESC + "[21~"; break;
            case Key_F11_XTERM: sequence = ESC + "[23~"; break;
            case Key_F12_XTERM: sequence = ESC + "[24~"; break;
            // Key_Ctrl and Key_Alt land here and get null, so callers must check for null before
            // writing.
            default: return null;
        }
        return sequence.toCharArray();
    }

    /** The character an Android key event types; with Ctrl held, its control character. */
    public static char encode(int keyCode, KeyEvent event) {
        // Ctrl and Alt are cleared from the meta state so the key map yields the plain character,
        // e.g. 'c' for Ctrl+C, which the Ctrl step then turns into 3. Shift and the other meta
        // bits stay in.
        int metaState = event.getMetaState() & ~(KeyEvent.META_CTRL_MASK | KeyEvent.META_ALT_MASK);
        char c = (char) event.getUnicodeChar(metaState);
        if (event.isCtrlPressed()) {
            c = toControlChar(c);
        }
        return c;
    }

    /** Ctrl+key: '@', letters and '[' .. '_' map to 0..31, '?' to DEL, '2'..'8' as on a VT220; others stay. */
    public static char toControlChar(char c) {
        // Lowercase is tested first because it lies above '_' and the range test below would miss
        // it: 'c' (99) gives 99 - 97 + 1 = 3, the same as 'C' (67 - 64 = 3).
        if (c >= 'a' && c <= 'z') {
            return (char) (c - 'a' + 1);
        }
        // Covers '@' (giving 0), the capitals and '[' \ ] ^ _, e.g. '[' (91) gives 27, ESC.
        if (c >= '@' && c <= '_') {
            return (char) (c - '@');
        }
        // A character with no control form here, such as '1' or '!', comes back unchanged.
        switch (c) {
            case ' ':
            case '2':
                return 0;
            case '3':
                return 27;
            case '4':
                return 28;
            case '5':
                return 29;
            case '6':
                return 30;
            case '7':
            case '/':
                return 31;
            case '8':
            case '?':
                return 127;
            default:
                return c;
        }
    }
}
