package com.server.auditor.ssh.client.navigation;

// The group-sharing screen (GroupSharingActivity) as GroupSharingViewModel drives it: which step to show, and how it ends.
public interface GroupSharingMainView {
    void finishCancelled();

    void finishWithSuccess();

    void openLearnMoreLink(String linkPath);

    void showChainFragment();

    void showConfirmFragment();

    void showMoveChainsFragment();

    void showMoveGroupFragment();

    void showSharingFailed(String message);

    void showShareFragment();
}
