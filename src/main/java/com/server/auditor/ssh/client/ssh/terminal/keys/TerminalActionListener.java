package com.server.auditor.ssh.client.ssh.terminal.keys;

public interface TerminalActionListener {
    public void onTabAdded(int tabCount, String tabTitle);

    public void onTabUpdated(int tabIndex, String newTitle);

    public void onTabsCleared();

    public void onTabLabelChanged(int position, CharSequence cs);
}
