package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

public interface SnippetClickListener {
    /**
     * @param position indicates selected snippet position
     */
    void onIndexSelected(int position);
}
