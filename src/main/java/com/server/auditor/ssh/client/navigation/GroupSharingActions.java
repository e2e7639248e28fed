/*
 * Events of the group-sharing flow: start, host selection, errors and retry, email edits, cancel,
 * back, and completion.
 */
package com.server.auditor.ssh.client.navigation;

public interface GroupSharingActions {

    void onShareStarted();

    void onBackPressed();

    void onHostsSelected();

    void onSharingFinished();

    void onErrorMessage(String errorMessage);

    void onRetry();

    void onEmailChanged(String email);

    void onSharingCancelled();

    void onDoneClicked();
}
