/*
 * Implements PreferencesProvider by building three AppSharedPreferences stores against the
 * application Context: an app-lock store, a key-storage store and a default store. Each getter
 * reads the context from TermiusApplication and creates a new factory on every call, so the
 * getters share no state and may be called in any order.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.encryption2.AppLockStorageFactory;
import com.server.auditor.ssh.client.encryption2.DefaultPreferencesFactory;
import com.server.auditor.ssh.client.encryption2.TermiusKeyStorageFactory;

public final class CryptoStorageFactory implements PreferencesProvider {
    @Override
    public AppSharedPreferences getPrimaryPreferences() {
        // Primary slot maps to the app-lock repository; the factory object is used once and
        // dropped.
        AppLockStorageFactory appLockStorageFactory = new AppLockStorageFactory();
        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        return appLockStorageFactory.createAppLockRepository(termiusAppContext);
    }

    @Override
    public AppSharedPreferences getSecondaryPreferences() {
        // Secondary slot maps to the key-storage repository.
        TermiusKeyStorageFactory termiusKeyStorageFactory = new TermiusKeyStorageFactory();
        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        return termiusKeyStorageFactory.createKeyStorageRepository(termiusAppContext);
    }

    @Override
    public AppSharedPreferences getTertiaryPreferences() {
        // Tertiary slot maps to the default preferences repository.
        DefaultPreferencesFactory defaultPreferencesFactory = new DefaultPreferencesFactory();
        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        return defaultPreferencesFactory.createDefaultRepository(termiusAppContext);
    }
}
