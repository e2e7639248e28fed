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
    void attachPanel(ViewGroup parent, View panelRoot);

    /**
     * @return panel type
     */
    PanelType getPanelType();

    /**
     * @param panelType panel type
     * @return presenter for the given panel type
     */
    ListFragmentCallbacks createPresenter(PanelType panelType);

    void release();
}
