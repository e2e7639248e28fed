package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import q.a.c.b;

abstract class BaseUserProfileActivity extends TransparentStatusBarActivity implements b {
    private volatile dagger.hilt.android.internal.managers.a componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    BaseUserProfileActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new androidx.activity.e.b() {
            @Override
            public void a(Context context) {
                BaseUserProfileActivity.this.injectIfNeeded();
            }
        });
    }

    // Lazily creates the component manager with double-checked locking.
    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(this);
    }

    protected void injectIfNeeded() {
        if (!this.injected) {
            this.injected = true;
            ((UserProfileActivityInjector) i1()).inject((UserProfileActivity) q.a.c.d.a(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return q.a.b.c.c.a.a(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object i1() {
        return getComponentManager().i1();
    }
}
