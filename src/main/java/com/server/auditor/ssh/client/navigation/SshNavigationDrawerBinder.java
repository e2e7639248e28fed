/*
 * Static helper that stores a two-factor dialog in the drawer activity's presenter field,
 * replacing any earlier value.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;

public final class SshNavigationDrawerBinder {
    public static void setUserProfileCallback(SshNavigationDrawerActivity activity, UserProfile2faDialog dialog) {
        activity.authyPresenter = dialog;
    }
}
