package com.server.auditor.ssh.client.interfaces;

// What the terminal's side panel hands on to the screen it shows: the back key, and its suggestions.
public interface PanelListener {
    /** The back key with the drawer at the given gravity; true when the panel handled it. */
    boolean onBackPressed(int drawerGravity);

    void clearSuggestions();

    void refreshSuggestions();
}
