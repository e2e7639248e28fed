/*
 * Assigns the given UserProfile2faDialog to the activity's userProfile2FaDialog field, with no
 * checks, so null is stored as given.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;

public final class LoginActivityMemberInjector {
  public static void injectUserProfile(LoginActivity instance, UserProfile2faDialog userProfile2Fa) {
    instance.userProfile2FaDialog = userProfile2Fa;
  }
}
