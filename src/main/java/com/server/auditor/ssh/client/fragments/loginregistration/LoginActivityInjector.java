/*
 * Declares inject, which receives a LoginActivity whose members are to be filled in.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

public interface LoginActivityInjector {
  void inject(LoginActivity parameterLoginActivity);
}
