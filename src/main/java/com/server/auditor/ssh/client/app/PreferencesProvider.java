/*
 * Exposes three AppSharedPreferences getters, named primary, secondary and tertiary;
 * implementations decide which stores back them.
 */
package com.server.auditor.ssh.client.app;

public interface PreferencesProvider {

    public AppSharedPreferences getPrimaryPreferences();

    public AppSharedPreferences getSecondaryPreferences();

    public AppSharedPreferences getTertiaryPreferences();
}
