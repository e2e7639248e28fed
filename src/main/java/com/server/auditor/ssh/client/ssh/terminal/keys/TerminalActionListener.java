/*
 * Callback for terminal selection actions: searching for or copying a selection passed with its
 * selectionX1 value, and pasting from the clipboard.
 */
package com.server.auditor.ssh.client.ssh.terminal.keys;

public interface TerminalActionListener {
    public void openGoogleSearch(int selectionX1, String selection);

    public void openServerfaultSearch(int selectionX1, String selection);

    public void pasteFromClipboard();

    public void copyToClipboard(int selectionX1, CharSequence selection);
}
