/*
 * Callback contract with a single attach method that receives the navigation drawer activity.
 */
package com.server.auditor.ssh.client.navigation;

public interface SshNavigationDrawerCallback {
    void attach(SshNavigationDrawerActivity view);
}
