/*
 * Turns a stream of host characters into emulator calls through a small state machine whose state
 * survives between process calls, so a sequence split across two calls still completes.
 * Ground-state characters go straight to writeChar, and ESC enters the escape state. The byte
 * after ESC picks either a one-shot action or a follow-on state for CSI, OSC, charset designation
 * or '#'. CSI bytes collect numeric parameters and a prefix until a final byte, which dispatch
 * maps to an emulator operation. OSC bytes go to the EscapeSequenceParser until it reports that
 * the string ended.
 */
package app.terminal.screen;

import app.terminal.emulator.TerminalEmulator;

import java.util.Arrays;

/**
 * Reads the text a host sends and drives the emulator: printable characters and control
 * characters go to the screen, ESC sequences (CSI cursor movement, erasing, SGR colours and
 * modes; ESC 7/8, D, E, M, H, c, charset designation) become the emulator's operations, and
 * OSC strings (titles, palette colours) go to the {@link EscapeSequenceParser}.
 */
public final class OutputProcessor {
    private static final int GROUND = 0;
    private static final int ESCAPE = 1;
    private static final int CSI = 2;
    private static final int OSC = 3;
    private static final int CHARSET = 4;
    private static final int HASH = 5;
    private static final int MAX_PARAMS = 32;

    private final TerminalEmulator emulator;
    private final EscapeSequenceParser oscParser = new EscapeSequenceParser();
    /**
     * Current parser state; it persists across process(String) calls.
     */
    private int state = GROUND;

    /**
     * CSI parameters; -1 marks a parameter that was never given, which param and the J, K and g
     * cases read as the default or 0.
     */
    private final int[] params = new int[MAX_PARAMS];
    private int paramIndex;
    private boolean paramStarted;
    /**
     * The last of '?', '>', '=' or '!' seen in the current CSI sequence, or 0 for none; only '?'
     * makes h, l, n and r private.
     */
    private char prefix;

    public OutputProcessor(TerminalEmulator emulator) {
        this.emulator = emulator;
    }

    public void process(String text) {
        for (int i = 0; i < text.length(); i++) {
            process(text.charAt(i));
        }
    }

    private void process(char c) {
        switch (state) {
            case ESCAPE:
                escape(c);
                break;
            case CSI:
                csi(c);
                break;
            case OSC:
                // feed returns 0 when the string is complete and 1 when an ESC ended it; any other
                // value keeps collecting OSC bytes.
                int result = oscParser.feed(c, emulator);
                if (result == 0) {
                    state = GROUND;
                } else if (result == 1) {
                    // ESC ends the string; the '\' of ST follows
                    state = ESCAPE;
                }
                break;
            case CHARSET:
                // The byte after ESC ( or ESC ) selects the alternate font only when it is '0';
                // any other byte turns it off, and both designators are treated alike.
                emulator.getScreen().getAttributeState().setAltFont(c == '0');
                state = GROUND;
                break;
            case HASH:
                // Only ESC # 8 acts; any other byte after '#' just ends the sequence.
                if (c == '8') {
                    emulator.fillWithDefault();
                }
                state = GROUND;
                break;
            default:
                if (c == 27) {
                    state = ESCAPE;
                } else {
                    // Control characters also go through writeChar here; only inside CSI are they
                    // sent to handleControlChar.
                    emulator.writeChar(c);
                }
                break;
        }
    }

    private void escape(char c) {
        // Reset first, so any byte not matched below ends the sequence and returns to ground.
        state = GROUND;
        switch (c) {
            case '[':
                // Every CSI sequence starts with all parameters absent, index 0 and no prefix, so
                // nothing from an earlier sequence leaks in.
                Arrays.fill(params, -1);
                paramIndex = 0;
                paramStarted = false;
                prefix = 0;
                state = CSI;
                break;
            case ']':
                state = OSC;
                break;
            case '(':
            case ')':
                state = CHARSET;
                break;
            case '#':
                state = HASH;
                break;
            case '7':
                emulator.saveCursor();
                break;
            case '8':
                emulator.restoreCursor();
                break;
            case 'D':
                emulator.moveCursorVertical(false);
                break;
            case 'M':
                emulator.moveCursorVertical(true);
                break;
            case 'E':
                emulator.lineFeed();
                break;
            case 'H':
                emulator.markWrapped();
                break;
            case 'c':
                // Full reset: default attributes from an empty SGR list, whole screen erased,
                // cursor home, then the emulator's remaining state.
                emulator.applySgr(new int[0], 0);
                emulator.eraseInDisplay(2);
                emulator.moveCursor(0, 0, 0);
                emulator.resetState();
                break;
            // A second ESC restarts the escape sequence instead of being taken as its command.
            case 27:
                state = ESCAPE;
                break;
            default:
                // '\' (string terminator), '=', '>' and the rest: nothing to do
                break;
        }
    }

    private void csi(char c) {
        if (c >= '0' && c <= '9') {
            // An absent parameter (-1) starts from 0, and the value is capped at 9999, so "12"
            // builds 1 then 12, and "123456" stops at 9999.
            int value = params[paramIndex] < 0 ? 0 : params[paramIndex];
            params[paramIndex] = Math.min(value * 10 + (c - '0'), 9999);
            paramStarted = true;
            return;
        }
        if (c == ';') {
            // Once the last slot is reached the index stays there, so later digits add onto that
            // slot's value.
            if (paramIndex < MAX_PARAMS - 1) {
                paramIndex++;
            }
            paramStarted = true;
            return;
        }
        if (c == '?' || c == '>' || c == '=' || c == '!') {
            prefix = c;
            return;
        }
        // ESC inside a CSI sequence drops it and starts a new escape sequence.
        if (c == 27) {
            state = ESCAPE;
            return;
        }
        // C0 controls run in the middle of a sequence without ending it.
        if (c < ' ') {
            emulator.handleControlChar(c);
            return;
        }
        if (c >= ' ' && c <= '/') {
            // intermediate bytes: kept out of the parameters
            return;
        }
        // Any other byte is the final one: the parser returns to ground before the command runs.
        state = GROUND;
        dispatch(c);
    }

    private int param(int index, int defaultValue) {
        int value = params[index];
        // Zero counts as absent too, so both ESC[A and ESC[0A move by the default of 1.
        return value <= 0 ? defaultValue : value;
    }

    private int[] sgrParams() {
        // ESC[m yields an empty list; otherwise every slot up to the current index is passed, so
        // ESC[1;;4m gives {1, -1, 4}.
        if (!paramStarted) {
            return new int[0];
        }
        return Arrays.copyOf(params, paramIndex + 1);
    }

    private void dispatch(char command) {
        boolean isPrivate = prefix == '?';
        // The cursor position is read once before the command, and relative moves are computed
        // from it.
        int row = emulator.getCursorRow();
        int column = emulator.getCursorColumn();
        switch (command) {
            case '@':
                emulator.insertBlanks(param(0, 1));
                break;
            case 'A':
                emulator.moveCursor(column, row - param(0, 1), 1);
                break;
            case 'B':
            case 'e':
                emulator.moveCursor(column, row + param(0, 1), 1);
                break;
            case 'C':
            case 'a':
                emulator.moveCursor(column + param(0, 1), row, 1);
                break;
            case 'D':
                emulator.moveCursor(column - param(0, 1), row, 1);
                break;
            case 'E':
                emulator.moveCursor(0, row + param(0, 1), 1);
                break;
            case 'F':
                emulator.moveCursor(0, row - param(0, 1), 1);
                break;
            case 'G':
            case '`':
                emulator.setCursorColumn(param(0, 1) - 1);
                break;
            case 'H':
            case 'f': {
                // Parameters are one-based row;column, and with origin mode on the row counts from
                // the scroll region's top: ESC[5;10H with top 3 gives column 9 and row 3+5-1 = 7.
                int top = emulator.getScreen().isOriginMode() ? emulator.getScrollTop() : 0;
                emulator.moveCursor(param(1, 1) - 1, top + param(0, 1) - 1, emulator.getScreen().isOriginMode() ? 2 : 0);
                break;
            }
            case 'I':
                emulator.moveCursorLeft(param(0, 1));
                break;
            case 'Z':
                emulator.moveCursorRight(param(0, 1));
                break;
            case 'J':
                // An absent mode means 0 here, not the usual default of 1.
                emulator.eraseInDisplay(Math.max(params[0], 0));
                break;
            case 'K':
                emulator.eraseInLine(Math.max(params[0], 0));
                break;
            case 'L':
                emulator.insertRowsAtCursor(param(0, 1));
                break;
            case 'M':
                emulator.insertLinesBelow(param(0, 1));
                break;
            case 'P':
                emulator.deleteChars(param(0, 1));
                break;
            case 'S':
                emulator.deleteLinesN(param(0, 1));
                break;
            case 'T':
                emulator.insertBlankLinesAtCursor(param(0, 1));
                break;
            case 'X':
                emulator.eraseChars(param(0, 1));
                break;
            case 'b':
                emulator.repeatLastChar(param(0, 1));
                break;
            case 'c':
                if (prefix == 0) {
                    // Primary device attributes: a VT100 with advanced video
                    emulator.sendBytes(new byte[]{27, '[', '?', '1', ';', '2', 'c'});
                }
                break;
            case 'd':
                emulator.setCursorRowOneBased(param(0, 1));
                break;
            case 'g':
                emulator.clearByMode(Math.max(params[0], 0));
                break;
            case 'h':
            case 'l':
                // Each given parameter in the list sets or clears its own mode; skipped slots (-1)
                // are ignored.
                for (int i = 0; i <= paramIndex; i++) {
                    if (params[i] < 0) {
                        continue;
                    }
                    if (isPrivate) {
                        emulator.setPrivateMode(params[i], command == 'h');
                    } else {
                        emulator.setModeFlag(params[i], command == 'h');
                    }
                }
                break;
            case 'm':
                if (prefix == 0) {
                    int[] sgr = sgrParams();
                    // The second argument is the index of the last parameter, which is -1 for the
                    // empty list.
                    emulator.applySgr(sgr, sgr.length - 1);
                }
                break;
            case 'n':
                // The raw first parameter is passed, -1 when absent.
                emulator.reportStatus(params[0], isPrivate);
                break;
            case 'r':
                if (!isPrivate) {
                    // Both bounds become zero-based, and a missing or zero bottom is passed as -1:
                    // ESC[2;10r gives 1 and 9.
                    emulator.setScrollRegion(param(0, 1) - 1, params[1] <= 0 ? -1 : params[1] - 1);
                }
                break;
            case 's':
                emulator.saveCursor();
                break;
            case 'u':
                emulator.restoreCursor();
                break;
            default:
                break;
        }
    }
}
