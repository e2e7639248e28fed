/*
 * This is the injection entry point that injectOnce casts the activity's generated component to.
 */
package com.server.auditor.ssh.client.app.changepassword;

public interface ChangePasswordInjector {
  void injectChangePasswordActivity(ChangePasswordActivity changePasswordActivity);
}
