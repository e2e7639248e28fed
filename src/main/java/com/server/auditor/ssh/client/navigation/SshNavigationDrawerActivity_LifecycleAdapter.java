/*
 * Forwards lifecycle events of the drawer activity: on each ON_RESUME it calls
 * updateBottomNavigationViewVisibility.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SshNavigationDrawerActivity_LifecycleAdapter implements GeneratedAdapter {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity_LifecycleAdapter(SshNavigationDrawerActivity sshNavigationDrawerActivity) {
        this.activity = sshNavigationDrawerActivity;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // No handler here listens to every event, so the ON_ANY pass does nothing.
        if (onAny) {
            return;
        }
        // With a logger, approveCall lets the call through only if that method has not already run
        // for this event.
        if (event == Lifecycle.Event.ON_RESUME && (!hasLogger || logger.approveCall("updateBottomNavigationViewVisibility", 1))) {
            this.activity.updateBottomNavigationViewVisibility();
        }
    }
}
