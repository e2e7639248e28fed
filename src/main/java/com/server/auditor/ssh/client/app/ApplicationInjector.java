/*
 * Declares the single injection target the application component fills: a TermiusApplication.
 */
package com.server.auditor.ssh.client.app;

public interface ApplicationInjector {

    void inject(TermiusApplication termiusApplication);
}
