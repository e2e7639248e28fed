package com.server.auditor.ssh.client.app;

import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

abstract class AppComponentApplication extends MultiDexApplication implements GeneratedComponentManager<Object> {

    private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
        @Override
        public Object get() {
            return GeneratedApplicationComponent.builder().applicationContextModule(new ApplicationContextModule(AppComponentApplication.this)).build();
        }
    });

    public final dagger.hilt.android.internal.managers.ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        ((ApplicationInjector) generatedComponent())
                .inject((TermiusApplication) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        super.onCreate();
    }
}
