/*
 * Hilt base for UserProfileActivity: it builds the activity's dependency component on first
 * request and injects the activity once its context becomes available. The constructor registers
 * the listener, and the listener calls injectIfNeeded. injectIfNeeded gets the component from
 * generatedComponent, which goes through the lazily created ActivityComponentManager, and casts it
 * to UserProfileActivityInjector. View models are also created through Hilt's factory, so those
 * the subclass requests can receive injected dependencies.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import dagger.hilt.internal.GeneratedComponentManager;

abstract class BaseUserProfileActivity extends TransparentStatusBarActivity implements GeneratedComponentManager<Object> {
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Registering in the constructor, before any lifecycle call, means injection runs as soon as
     * the activity has a context, before the subclass's code after super.onCreate runs.
     */
    BaseUserProfileActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                BaseUserProfileActivity.this.injectIfNeeded();
            }
        });
    }

    // Lazily creates the component manager with double-checked locking.
    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    protected void injectIfNeeded() {
        // The flag limits injection to one run even if the listener fires again, and it is set
        // before inject so a re-entrant call does nothing.
        if (!this.injected) {
            this.injected = true;
            ((UserProfileActivityInjector) generatedComponent()).inject((UserProfileActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt can build the view models it knows about for this
        // activity, while the default factory still serves the rest.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
