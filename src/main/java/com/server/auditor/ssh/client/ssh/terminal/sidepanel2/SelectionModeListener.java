package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

public interface SelectionModeListener {
    /**
     * @param position indicates selected snippet index
     * @return true if long-click event should be consumed
     */
    boolean onIndexLongClick(int position);
}
