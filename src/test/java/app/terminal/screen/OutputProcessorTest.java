package app.terminal.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import app.terminal.core.TerminalListener;
import app.terminal.emulator.TerminalEmulator;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Host output through the app's parser into the emulator's screen buffer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutputProcessorTest {
    private TerminalEmulator emulator;
    private OutputProcessor processor;
    private final ByteArrayOutputStream replies = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        emulator = new TerminalEmulator(20, 5, new byte[0]);
        emulator.setListener(new TerminalListener() {
            @Override
            public void sendData(byte[] data) {
                replies.write(data, 0, data.length);
            }

            @Override
            public void onSizeChanged(int rows, int columns) {
            }
        });
        processor = new OutputProcessor(emulator);
    }

    private ScreenElement cell(int row, int column) {
        return emulator.getAllCells()[row][column];
    }

    private String line(int row) {
        StringBuilder text = new StringBuilder();
        for (ScreenElement element : emulator.getAllCells()[row]) {
            text.append(ElementUtils.getChar(element) == 0 ? ' ' : ElementUtils.getChar(element));
        }
        return text.toString().replaceAll(" +$", "");
    }

    @Test
    public void colouredTextAndCursorMovesLandInTheRightCells() {
        processor.process("plain\r\n\u001b[1;31mred\u001b[0m ok\u001b[3;5H\u001b[44;38;5;200mX"
                + "\u001b[38;2;10;20;30mY\u001b[m\u001b[1;2H*");

        assertEquals(20, emulator.getWidth());
        assertEquals(5, emulator.getHeight());
        assertEquals("p*ain", line(0));
        assertEquals("red ok", line(1));
        assertEquals("    XY", line(2));

        CellStyle red = cell(1, 0).getStyle();
        assertEquals(Byte.valueOf((byte) 1), red.getForegroundIndex());
        assertNull(red.getBackgroundIndex());
        assertNull(cell(1, 4).getStyle().getForegroundIndex());

        CellStyle x = cell(2, 4).getStyle();
        assertEquals(4, ElementUtils.getBackgroundIndex(x));
        assertEquals(200, x.getForegroundIndex() & 255);
        CellStyle y = cell(2, 5).getStyle();
        assertEquals(Integer.valueOf(Color.rgb(10, 20, 30)), y.getForegroundColor());
        assertEquals(4, ElementUtils.getBackgroundIndex(y));

        assertEquals(0, emulator.getCursorRow());
        assertEquals(2, emulator.getCursorColumn());
    }

    @Test
    public void erasingLinesAndScreenBlanksCellsWithTheDefaultStyle() {
        processor.process("abcdef\r\nsecond\u001b[1;3H\u001b[K\u001b[2;1H\u001b[41m\u001b[1K");

        assertEquals("ab", line(0));
        assertEquals(" econd", line(1));
        assertEquals(1, ElementUtils.getBackgroundIndex(cell(1, 0)));

        processor.process("\u001b[0m\u001b[2J");
        assertEquals("", line(0));
        assertEquals("", line(1));
    }

    @Test
    public void linefeedAtTheBottomScrollsAndScrollRegionsKeepTheRest() {
        processor.process("1\r\n2\r\n3\r\n4\r\n5\r\n6");
        assertEquals("2", line(0));
        assertEquals("6", line(4));

        processor.process("\u001b[2J\u001b[H\u001b[2;3rtop\u001b[2;1Ha\r\nb\r\nc");
        assertEquals("top", line(0));
        assertEquals("b", line(1));
        assertEquals("c", line(2));
        // in origin mode a position counts from the region's top
        processor.process("\u001b[?6h\u001b[1;1Hin");
        assertEquals("in", line(1));
    }

    @Test
    public void lineDrawingCharsetTranslatesUntilSwitchedBack() {
        processor.process("\u001b(0lqk\u001b(Bq");
        assertEquals("\u250c\u2500\u2510q", line(0));
    }

    @Test
    public void statusRequestsAreAnsweredAndTitlesSetThroughOsc() {
        processor.process("ab\u001b[6n\u001b[5n");
        assertArrayEquals("\u001b[1;3R\u001b[0n".getBytes(), replies.toByteArray());

        processor.process("\u001b]0;my host\u0007after");
        assertEquals("abafter", line(0));
        processor.process("\u001b]2;window\u001b\\x");
        assertEquals("abafterx", line(0));
    }

    @Test
    public void sequencesSplitAcrossReadsAreJoined() {
        processor.process("\u001b[3");
        processor.process("2mg");
        assertEquals(2, cell(0, 0).getStyle().getForegroundIndex() & 255);
        assertTrue(line(0).startsWith("g"));
        assertFalse(cell(0, 0).getStyle().isInverse());
    }
}
