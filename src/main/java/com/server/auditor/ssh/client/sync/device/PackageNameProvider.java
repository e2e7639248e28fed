/*
 * Returns the package name of the Application given at construction, asking the Application again
 * on each call.
 */
package com.server.auditor.ssh.client.sync.device;

import android.app.Application;

public final class PackageNameProvider {
    private final Application application;

    public PackageNameProvider(Application application) {
        this.application = application;
    }

    public final String getPackageName() {
        String packageName = this.application.getPackageName();
        return packageName;
    }
}
