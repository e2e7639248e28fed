package com.server.auditor.ssh.client.ssh.terminal;

/** Events the terminal posts on the bus. */
public final class TerminalEvents {

    /** The text the terminal's screen holds, posted when it changes or scrolls. */
    public static final class TerminalTextEvent {
        public final String text;

        public TerminalTextEvent(String text) {
            this.text = text;
        }
    }
}
