/*
 * Calls TerminalEmulator's operations directly, with no parser in front. write sends one char at a
 * time through writeChar. line reads a row from getAllCells through ElementUtils.getChar, shows a
 * 0 char as a blank and trims trailing blanks. The tests check SGR styling, cursor moves, wrapping
 * and scrolling at the screen's edges, and erasing to the end of the line.
 */
package app.terminal.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;

import app.terminal.screen.CellStyle;
import app.terminal.screen.ElementUtils;
import app.terminal.screen.ScreenElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The emulator's own operations (what the output parser calls) on its screen buffer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalEmulatorTest {

    private static void write(TerminalEmulator emulator, String text) {
        for (char c : text.toCharArray()) {
            emulator.writeChar(c);
        }
    }

    private static String line(TerminalEmulator emulator, int row) {
        StringBuilder text = new StringBuilder();
        for (ScreenElement element : emulator.getAllCells()[row]) {
            char c = ElementUtils.getChar(element);
            text.append(c == 0 ? ' ' : c);
        }
        return text.toString().replaceAll(" +$", "");
    }

    @Test
    public void styledCharactersAndCursorMovesFillTheRightCells() {
        // The arguments are the width, 10 columns, and the height, 3 rows, as the asserts below
        // confirm, plus an empty byte array.
        TerminalEmulator emulator = new TerminalEmulator(10, 3, new byte[0]);
        assertEquals(10, emulator.getWidth());
        assertEquals(3, emulator.getHeight());

        // In each applySgr call here, the second argument is the index of the last parameter: 1
        // for two values, 0 for one, 4 for five. 1;32 is bold green, and 32 − 30 gives the
        // foreground index 2 checked below.
        emulator.applySgr(new int[]{1, 32}, 1);
        write(emulator, "ok");
        emulator.applySgr(new int[]{0}, 0);
        // The first argument is the column and the second the row: Z lands in row 2, column 4.
        emulator.moveCursor(4, 2, 0);
        // 48;2;r;g;b is the 24-bit background form, giving Color.rgb(1, 2, 3). The reset before it
        // leaves the foreground index null.
        emulator.applySgr(new int[]{48, 2, 1, 2, 3}, 4);
        write(emulator, "Z");

        assertEquals("ok", line(emulator, 0));
        assertEquals("    Z", line(emulator, 2));
        CellStyle green = emulator.getAllCells()[0][1].getStyle();
        // The index is masked with 255 to read it as unsigned.
        assertEquals(2, green.getForegroundIndex() & 255);
        CellStyle z = emulator.getAllCells()[2][4].getStyle();
        assertEquals(Integer.valueOf(Color.rgb(1, 2, 3)), z.getBackgroundColor());
        assertNull(z.getForegroundIndex());
        assertEquals(2, emulator.getCursorRow());
        // After Z is written at column 4, the cursor moves on to column 5.
        assertEquals(5, emulator.getCursorColumn());

        // a code it does not handle (italic) keeps the colours
        emulator.applySgr(new int[]{3}, 0);
        // Italic (3) is not handled, so the Y written after it keeps the earlier RGB background.
        write(emulator, "Y");
        assertEquals(Integer.valueOf(Color.rgb(1, 2, 3)), emulator.getAllCells()[2][5].getStyle().getBackgroundColor());
    }

    @Test
    public void textWrapsAtTheRightEdgeAndScrollsAtTheBottom() {
        // On a 4×2 screen, "abcdef" fills row 0 with "abcd" and wraps "ef" onto row 1. "\r\n" on
        // the bottom row then scrolls "ef" up to row 0 and writes "xy" below it.
        TerminalEmulator emulator = new TerminalEmulator(4, 2, new byte[0]);
        write(emulator, "abcdef");
        assertEquals("abcd", line(emulator, 0));
        assertEquals("ef", line(emulator, 1));

        write(emulator, "\r\nxy");
        assertEquals("ef", line(emulator, 0));
        assertEquals("xy", line(emulator, 1));
    }

    @Test
    public void erasingToTheEndOfTheLineKeepsWhatIsLeftOfTheCursor() {
        TerminalEmulator emulator = new TerminalEmulator(8, 2, new byte[0]);
        write(emulator, "abcdef");
        emulator.moveCursor(2, 0, 0);
        // Mode 0 clears from the cursor at column 2 to the end of the line, so "cdef" goes and
        // "ab" stays.
        emulator.eraseInLine(0);
        assertEquals("ab", line(emulator, 0));
    }
}
