/*
 * Asks Google Play services whether it can be used in the application context, and reports the
 * answer through one of the two listener methods. The check runs again on each call, and nothing
 * is cached.
 */
package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInteractor {
    private final UpdateInfoListener callback;
    
    public UpdateInteractor(final UpdateInfoListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }
    
    public final void checkAvailability() {
        final int isGmsAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TermiusApplication.getTermiusAppContext());
        // Zero is ConnectionResult.SUCCESS. Any other status is reported as unavailable, including
        // statuses that only ask for an update.
        if (isGmsAvailable == 0) {
            callback.onServicesAvailable();
        } else {
            callback.onServicesUnavailable();
        }
    }
    
    public interface UpdateInfoListener {
        void onServicesAvailable();
        void onServicesUnavailable();
    }
    
}
