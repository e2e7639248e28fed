/*
 * Static setter that hands the 2FA dialog to a ChangePasswordActivity by writing its
 * package-visible field directly, with no checks of its own.
 */
package com.server.auditor.ssh.client.app.changepassword;

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;

public final class ChangePasswordActivityInjector {
  public static void injectUserProfileController(ChangePasswordActivity instance, UserProfile2faDialog userProfile2faDialog) {
    instance.userProfile2faDialog = userProfile2faDialog;
  }
}
