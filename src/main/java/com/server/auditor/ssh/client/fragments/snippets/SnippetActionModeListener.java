/*
 * Callback through which the host of SnippetTargetsFragment is told when its selection action mode
 * starts and when it is dismissed.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public interface SnippetActionModeListener {

    void onDismiss();

    void onActionModeStart();
}
