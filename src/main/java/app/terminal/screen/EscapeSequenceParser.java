/*
 * Collects the characters of a command string one at a time and, when BEL or ESC ends it, splits
 * the text on semicolons and calls the matching TerminalEmulator method. feed appends to the
 * shared buffer. flushBuffer dispatches and then replaces the buffer even if dispatch throws, so
 * each command starts from empty. The first field picks the action and the later fields give its
 * arguments, with colour fields going through parseRgbColor.
 */
package app.terminal.screen;

import android.graphics.Color;
import logging.core.AppLogger;
import app.terminal.emulator.TerminalEmulator;

public final class EscapeSequenceParser {
    /**
     * Holds everything fed since the last terminator. The terminator itself is never appended.
     */
    private StringBuilder buffer;

    public EscapeSequenceParser() {
        this.buffer = new StringBuilder();
    }

    private void flushBuffer(TerminalEmulator terminalEmulator) {
        try {
            // The finally block resets the buffer before the outer catch logs the error. A
            // malformed command, such as a non-numeric field, a missing field or an unparseable
            // colour, is dropped without reaching feed's caller.
            try {
                dispatchSgr(this.buffer.toString(), terminalEmulator);
            } finally {
                this.buffer = new StringBuilder();
            }
        } catch (Exception e) {
            AppLogger.d(e);
        }
    }

    /**
     * Drops an optional "rgb:" prefix and the slashes, then parses the rest as a hex colour. For
     * example, "rgb:ff/80/00" becomes "#ff8000" for Color.parseColor. A form that parseColor
     * rejects throws, and flushBuffer catches it.
     */
    private static int parseRgbColor(String value) {
        if (value.startsWith("rgb:")) {
            value = value.substring(4);
        }
        String digits = value.replaceAll("/", "");
        StringBuilder sb = new StringBuilder();
        sb.append('#');
        sb.append(digits);
        return Color.parseColor(sb.toString());
    }

    private void dispatchSgr(String sequence, TerminalEmulator terminalEmulator) {
        // For example, "4;1;rgb:ff/00/00" splits into "4", "1" and "rgb:ff/00/00". An empty buffer
        // still yields one empty field, so parts[0] exists but matches no case.
        String[] parts = sequence.split(";");
        String command = parts[0];
        // 65535 is (char) -1 and means no match, which falls to the default branch and does
        // nothing.
        char handler = 65535;
        // Switches on String.hashCode and then confirms with equals. A one-character string hashes
        // to its char code, so "0" gives 48 and "R" gives 82. "10" hashes to 49*31+48 = 1567.
        switch (command.hashCode()) {
            case 48:
                if (command.equals("0")) {
                    handler = 0;
                    break;
                }
                break;
            case 49:
                if (command.equals("1")) {
                    handler = 1;
                    break;
                }
                break;
            case 50:
                if (command.equals("2")) {
                    handler = 2;
                    break;
                }
                break;
            case 52:
                if (command.equals("4")) {
                    handler = 3;
                    break;
                }
                break;
            case 53:
                if (command.equals("5")) {
                    handler = 4;
                    break;
                }
                break;
            case 54:
                if (command.equals("6")) {
                    handler = 5;
                    break;
                }
                break;
            case 82:
                if (command.equals("R")) {
                    handler = 6;
                    break;
                }
                break;
            case 1567:
                if (command.equals("10")) {
                    handler = 7;
                    break;
                }
                break;
            case 1568:
                if (command.equals("11")) {
                    handler = 8;
                    break;
                }
                break;
            case 1569:
                if (command.equals("12")) {
                    handler = 9;
                    break;
                }
                break;
        }
        switch (handler) {
            case 0:
                // The title, window name and icon name get the whole sequence, leading field
                // included, not just parts[1].
                terminalEmulator.setTitle(sequence);
                return;
            case 1:
                terminalEmulator.setWindowName(sequence);
                return;
            case 2:
                terminalEmulator.setIconName(sequence);
                return;
            case 3:
                // Commands 4 and 5 act the same: parts[1] is parsed as an int and parts[2] as a
                // colour. A missing field raises an exception that flushBuffer catches.
                terminalEmulator.setSize(Integer.parseInt(parts[1]), parseRgbColor(parts[2]));
                return;
            case 4:
                terminalEmulator.setSize(Integer.parseInt(parts[1]), parseRgbColor(parts[2]));
                return;
            case 5:
                terminalEmulator.setTextColor(Integer.parseInt(parts[1]));
                return;
            case 6:
                terminalEmulator.resetState();
                return;
            case 7:
                // Commands 10, 11 and 12 have no index field, so they pass the fixed values -2, -1
                // and -3 together with the colour in parts[1].
                terminalEmulator.setSize(-2, parseRgbColor(parts[1]));
                return;
            case 8:
                terminalEmulator.setSize(-1, parseRgbColor(parts[1]));
                return;
            case 9:
                terminalEmulator.setSize(-3, parseRgbColor(parts[1]));
                return;
            default:
                return;
        }
    }

    /**
     * Returns 0 after BEL, 1 after ESC (both end the sequence), 3 while still collecting.
     */
    public int feed(char c, TerminalEmulator terminalEmulator) {
        // ESC (27) and BEL (7) both end the command and trigger dispatch. Any other character,
        // control characters included, is appended.
        if (c == 27) {
            flushBuffer(terminalEmulator);
            return 1;
        }
        if (c != 7) {
            this.buffer.append(c);
            return 3;
        }
        flushBuffer(terminalEmulator);
        return 0;
    }
}
