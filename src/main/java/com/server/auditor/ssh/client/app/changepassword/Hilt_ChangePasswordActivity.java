/*
 * Base class of ChangePasswordActivity that wires in dependency injection. The constructor
 * registers a context listener, and the first context triggers injectOnce, which casts the
 * component to ChangePasswordInjector so it fills the activity's fields. The component manager is
 * built lazily, once, and the same instance serves generatedComponent and the injection.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.SshBaseFragmentActivity;

import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_ChangePasswordActivity extends SshBaseFragmentActivity
    implements GeneratedComponentManager<Object> {
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  private boolean injected = false;

  Hilt_ChangePasswordActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectOnce();
      }
    });
  }

  public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
    // This is double-checked locking. The volatile field lets the unlocked read see a fully built
    // manager, and the second check inside the lock stops two threads from each creating one.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  // Members are injected only the first time a context becomes available.
  protected void injectOnce() {
    if (!injected) {
      injected = true;
      ((ChangePasswordInjector) generatedComponent()).injectChangePasswordActivity((ChangePasswordActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // ViewModels come from a Hilt factory that wraps the activity's default factory. That default
    // still serves ViewModels that are not injected.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this,
        super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
