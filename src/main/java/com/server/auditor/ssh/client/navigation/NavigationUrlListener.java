/*
 * Callback contract through which a single opened URL string is passed to whoever implements it.
 */
package com.server.auditor.ssh.client.navigation;

public interface NavigationUrlListener {
    void onUrlOpened(String url);
}
