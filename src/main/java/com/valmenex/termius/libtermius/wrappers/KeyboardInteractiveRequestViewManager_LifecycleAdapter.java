/*
 * Dispatches lifecycle events to KeyboardInteractiveRequestViewManager: ON_RESUME calls resume()
 * and ON_PAUSE calls pause(). The onAny pass and all other events do nothing. When a
 * MethodCallsLogger is given, each method runs only if the logger approves the call. Without a
 * logger, the methods run directly.
 */
package com.valmenex.termius.libtermius.wrappers;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class KeyboardInteractiveRequestViewManager_LifecycleAdapter implements GeneratedAdapter {

    final KeyboardInteractiveRequestViewManager mReceiver;

    KeyboardInteractiveRequestViewManager_LifecycleAdapter(KeyboardInteractiveRequestViewManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resume", 1)) {
                mReceiver.resume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("pause", 1)) {
                mReceiver.pause();
            }
            return;
        }
    }
}
