package com.server.auditor.ssh.client.ssh.terminal;

public interface TerminalBellContract {

    void setFontScale(float fontScale);

    float getFontScale();

    void setListener(BellView listener);

    interface BellView {
        void onChanged();
    }
}
