/*
 * Sets the 2FA dialog field on UserProfileFragment directly, which works because the field is
 * visible within this package.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;

public final class FragmentMembersInjector {
    public static void injectMembers(UserProfileFragment userProfileFragment, UserProfile2faDialog userProfile2faDialog) {
        userProfileFragment.userProfile2FaDialog = userProfile2faDialog;
    }
}
