/*
 * Builds the app-wide dependency graph through a Hilt component manager and injects the app into
 * it at startup. The manager holds the supplier below. onCreate gets the component from the
 * manager, casts it to ApplicationInjector and injects this instance.
 */
package com.server.auditor.ssh.client.app;

import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class AppComponentApplication extends MultiDexApplication implements GeneratedComponentManager<Object> {

    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // The component's application context is this application instance.
            return GeneratedApplicationComponent.builder().applicationContextModule(new ApplicationContextModule(AppComponentApplication.this)).build();
        }
    });

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        ((ApplicationInjector) generatedComponent())
                .inject((TermiusApplication) UnsafeCasts.unsafeCast(this));
        // Injection runs first so injected fields are set before the superclass's startup code
        // runs.
        super.onCreate();
    }
}
