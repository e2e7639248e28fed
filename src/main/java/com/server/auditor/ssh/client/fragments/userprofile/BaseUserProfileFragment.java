package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.f;

import q.a.b.c.c.a;
import q.a.c.b;
import q.a.c.d;

public abstract class BaseUserProfileFragment extends BaseFragment implements b {
    private ContextWrapper contextWrapper;
    private volatile f componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    private void initContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = f.b(super.getContext(), this);
            injectFragment();
        }
    }

    // Lazily creates the component manager with double-checked locking.
    public final f getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected f createComponentManager() {
        return new f(this);
    }

    protected void injectFragment() {
        if (!this.injected) {
            this.injected = true;
            ((UserProfileFragmentInjector) i1()).inject((UserProfileFragment) d.a(this));
        }
    }

    @Override
    public Context getContext() {
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return a.b(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object i1() {
        return getComponentManager().i1();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        return LayoutInflater.from(f.c(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        q.a.c.c.c(wrapper == null || f.d(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
    }
}
