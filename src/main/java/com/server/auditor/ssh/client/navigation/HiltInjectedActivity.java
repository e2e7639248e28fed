/*
 * Base activity that runs Hilt injection once, when its context first becomes available. The
 * component manager is created lazily and supplies the generated component. That component is cast
 * to SshNavigationDrawerCallback and given this activity, cast to SshNavigationDrawerActivity. The
 * default view-model factory is wrapped by Hilt's activity factory.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.SshBaseFragmentActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltInjectedActivity extends SshBaseFragmentActivity implements GeneratedComponentManager<Object> {

  private final Object componentLock = new Object();
  private volatile ActivityComponentManager componentManager;

  /**
   * Guards inject, so repeated context events or extra calls attach only once.
   */
  private boolean injected = false;

  HiltInjectedActivity() {
    // The listener is registered in the constructor, so injection happens before the activity's
    // own onCreate work.
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @NonNull
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @NonNull
  public final ActivityComponentManager getComponentManager() {
    // Double-checked locking. The volatile field lets other threads see the created manager
    // without taking the lock again.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @NonNull
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  /** Injects the Activity. */
  protected void inject() {
    if (!injected) {
      injected = true;
      // Both casts fail at run time unless the generated component implements
      // SshNavigationDrawerCallback and this instance is an SshNavigationDrawerActivity.
      SshNavigationDrawerCallback activity_view = ((SshNavigationDrawerCallback) generatedComponent());
      activity_view.attach((SshNavigationDrawerActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
