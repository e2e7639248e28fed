package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import android.view.View;
import android.view.ViewGroup;

public interface SidePanelManager {
    enum PanelType {
        Snippets,
        Sftp,
        QC,
    }

    /**
     * Attaches panel contents to parent view.
     *
     * @param parent    parent view group
     * @param panelRoot panel contents
     */
    void setupView(ViewGroup parent, View panelRoot);

    /**
     * @return panel type
     */
    PanelType getDefaultPanelType();

    /**
     * @param panelType panel type
     * @return presenter for the given panel type
     */
    ListFragmentCallbacks createPanel(PanelType panelType);

    /** Fits the panel's width to the screen (tablets). */
    void updatePanelWidth();

    void release();
}
