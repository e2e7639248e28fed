package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import com.server.auditor.ssh.client.callbacks.PanelListener;
import com.server.auditor.ssh.client.callbacks.TitleProvider;

public interface ListFragmentCallbacks extends TitleProvider, PanelListener {

    /** Reloads the panel's lists (TerminalCommandsFragment and its pages). */
    default void refresh() {
    }

    /** The panel's page was left. */
    default void onPageDeselected() {
    }

    default boolean canScrollPages(int direction) {
        return false;
    }

    /** The back key in the side panel (SidePanelFragment); true when the page handled it. */
    default boolean onBackPressed(int drawerGravity) {
        return false;
    }

    default void clearSuggestions() {
    }

    default void refreshSuggestions() {
    }
}
