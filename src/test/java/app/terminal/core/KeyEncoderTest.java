/*
 * Checks KeyEncoder's two entry points. encode(KeyCode) returns the char sequence a key sends, or
 * null for a key that sends nothing. The test compares it as a String through encoded.
 * toControlChar maps a character to what Ctrl plus that character gives. encode(int, KeyEvent)
 * applies the Ctrl and Shift meta state of an Android KeyEvent to a key code.
 */
package app.terminal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keys of the terminal's keyboard and extra-keys row, encoded to what a terminal expects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyEncoderTest {

    /**
     * Turns the char array into a String so it can be compared with assertEquals. A null result
     * stays null, which the modifier test relies on.
     */
    private static String encoded(KeyCode keyCode) {
        char[] chars = KeyEncoder.encode(keyCode);
        return chars == null ? null : new String(chars);
    }

    @Test
    public void specialKeysGiveTheirEscapeSequences() {
        assertEquals("\u001b[A", encoded(KeyCode.Key_UpArrow));
        // The _APP code is expected to give the SS3 form, ESC O A, where the plain code gives the
        // CSI form, ESC [ A.
        assertEquals("\u001bOA", encoded(KeyCode.Key_UpArrow_APP));
        assertEquals("\u001b[D", encoded(KeyCode.Key_LeftArrow));
        assertEquals("\u001b", encoded(KeyCode.Key_Esc));
        assertEquals("\u007f", encoded(KeyCode.Key_BackSpace));
        assertEquals("\u001b[3~", encoded(KeyCode.Key_Delete));
        assertEquals("\u001b[5~", encoded(KeyCode.Key_Page_Up));
        assertEquals("\u001bOP", encoded(KeyCode.Key_F1));
        // F5 has two expected encodings depending on the key code: ESC [ 15 ~ for the XTERM code
        // and ESC O T for the VT100 code.
        assertEquals("\u001b[15~", encoded(KeyCode.Key_F5_XTERM));
        assertEquals("\u001bOT", encoded(KeyCode.Key_F5_VT100));
        assertEquals("\u001b[24~", encoded(KeyCode.Key_F12_XTERM));
    }

    @Test
    public void modifierKeysSendNothingByThemselves() {
        // Ctrl and Alt give null rather than an empty array.
        assertNull(encoded(KeyCode.Key_Ctrl));
        assertNull(encoded(KeyCode.Key_Alt));
    }

    @Test
    public void ctrlWithAKeyGivesItsControlCharacter() {
        // The expected values follow the low five bits of the character: 'c' (0x63) gives 3, and
        // so does 'C' (0x43). '[' (0x5B) gives 27 and ' ' (0x20) gives 0. '?' is the exception and
        // gives 127, and a digit comes back unchanged.
        assertEquals(3, KeyEncoder.toControlChar('c'));
        assertEquals(3, KeyEncoder.toControlChar('C'));
        assertEquals(27, KeyEncoder.toControlChar('['));
        assertEquals(0, KeyEncoder.toControlChar(' '));
        assertEquals(127, KeyEncoder.toControlChar('?'));
        assertEquals('1', KeyEncoder.toControlChar('1'));

        // With META_CTRL_ON the C key is expected to give 3, not 'c'. With META_SHIFT_ON the A key
        // is expected to give upper-case 'A'.
        KeyEvent ctrlC = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0,
                KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        assertEquals(3, KeyEncoder.encode(KeyEvent.KEYCODE_C, ctrlC));
        KeyEvent shiftA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0,
                KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
        assertEquals('A', KeyEncoder.encode(KeyEvent.KEYCODE_A, shiftA));
    }
}
