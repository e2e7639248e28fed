package app.terminal.core.emulator;

import app.terminal.emulator.TerminalEmulator;

/**
 * Makes the emulator of a terminal session. Every terminal type (the TERM the host is told)
 * gets the same xterm-compatible emulator.
 */
public final class TerminalEmulatorFactory {
    private TerminalEmulatorFactory() {
    }

    public static TerminalEmulator create(String terminalType, int rows, int columns) {
        return new TerminalEmulator(columns, rows, new byte[0]);
    }
}
