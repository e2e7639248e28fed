/*
 * Callback receiving the snippet a user picked, used for both snippet and history runs.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import com.server.auditor.ssh.client.models.SnippetItem;

public interface SnippetSelectListener {
    /**
     * @param snippet selected snippet
     */
    void onSnippetClick(SnippetItem snippet);
}
