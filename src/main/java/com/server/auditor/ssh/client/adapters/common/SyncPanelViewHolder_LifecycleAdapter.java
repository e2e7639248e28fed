/*
 * Forwards lifecycle events from a LifecycleOwner to the wrapped SyncPanelViewHolder: ON_RESUME
 * calls updateNavHeaderState with the owner, ON_DESTROY calls destroyNavHeaderState, and every
 * other event does nothing.
 */
package com.server.auditor.ssh.client.adapters.common;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SyncPanelViewHolder_LifecycleAdapter implements GeneratedAdapter {
    final SyncPanelViewHolder viewHolder;

    SyncPanelViewHolder_LifecycleAdapter(SyncPanelViewHolder syncPanelViewHolder) {
        this.viewHolder = syncPanelViewHolder;
    }

    /**
     * The holder has no catch-all handler, so the onAny pass returns at once. When a
     * MethodCallsLogger is supplied, approveCall can refuse a repeat of the named call. Without a
     * logger, every matching call goes through.
     */
    @Override // androidx.lifecycle.GeneratedAdapter
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || methodCallsLogger.approveCall("updateNavHeaderState", 2)) {
                this.viewHolder.updateNavHeaderState(lifecycleOwner);
            }
        } else if (event != Lifecycle.Event.ON_DESTROY) {
        } else {
            // This is reached only for ON_DESTROY, because the empty branch above absorbs all
            // other non-resume events.
            if (!hasLogger || methodCallsLogger.approveCall("destroyNavHeaderState", 1)) {
                this.viewHolder.destroyNavHeaderState();
            }
        }
    }
}
