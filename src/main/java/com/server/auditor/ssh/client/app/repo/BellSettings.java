/*
 * Stores whether the bell is shown under the show_bell key and falls back to an application-wide
 * default when no value is saved. Passing null to the setter deletes the key, so later reads
 * return that default again.
 */
package com.server.auditor.ssh.client.app.repo;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class BellSettings {

    private final AppSharedPreferences keyValueRepository;

    public static final Companion companion = new Companion();

    public BellSettings(AppSharedPreferences keyValueRepository) {
        this.keyValueRepository = keyValueRepository;
    }

    public final boolean isShowBell() {
        // The default is looked up on every read, so a change in the application flag reaches
        // every user who has no stored choice.
        boolean showBell = keyValueRepository.getBoolean("show_bell",  companion.getBellDefault());
        return showBell;
    }

    public final void setShowBell(Boolean showBell) {
        if (showBell != null) {
            keyValueRepository.edit().putBoolean("show_bell", showBell).apply();
        } else {
            keyValueRepository.edit().remove("show_bell").apply();
        }
    }

    /**
     * Holds the default lookup. Its private constructor keeps creation inside BellSettings, which
     * exposes one shared instance through the static field.
     */
    public static final class Companion {

        private Companion() {
        }

        public final boolean getBellDefault() {
            return shouldShowBellByDefault();
        }

        private final boolean shouldShowBellByDefault() {
            return TermiusApplication.isBellDefaultEnabled();
        }
    }
}
