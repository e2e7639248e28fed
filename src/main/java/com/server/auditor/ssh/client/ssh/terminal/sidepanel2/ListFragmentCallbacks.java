package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import com.server.auditor.ssh.client.callbacks.PanelListener;
import com.server.auditor.ssh.client.callbacks.TitleProvider;

public interface ListFragmentCallbacks extends TitleProvider, PanelListener {
}
