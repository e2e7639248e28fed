package com.server.auditor.ssh.client.app;

import androidx.multidex.MultiDexApplication;

import q.a.b.c.d.a;
import q.a.c.b;

abstract class AppComponentApplication extends MultiDexApplication implements b {

    private final dagger.hilt.android.internal.managers.d componentManager = new dagger.hilt.android.internal.managers.d(new dagger.hilt.android.internal.managers.e() {
        @Override
        public Object get() {
            return GeneratedApplicationComponent.builder().applicationContextModule(new a(AppComponentApplication.this)).build();
        }
    });

    public final dagger.hilt.android.internal.managers.d getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object i1() {
        return getComponentManager().i1();
    }

    @Override
    public void onCreate() {
        ((ApplicationInjector) i1())
                .inject((TermiusApplication) q.a.c.d.a(this));
        super.onCreate();
    }
}
