package com.server.auditor.ssh.client.ssh.terminal.ui.events;

/** Posted on the app's EventBus when a list shown in the terminal's panel changed its items (the snippets list after filtering). */
public class ItemChanged {
    public final boolean isChanged;

    public ItemChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }
}
