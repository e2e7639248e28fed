/*
 * Creates the subscription manager, always a new GooglePlaySubscriptionManager for the given
 * activity.
 */
package com.server.auditor.ssh.client.subscription;

import android.app.Activity;

public final class SubscriptionServiceFactory {
    public static SubscriptionManager createManager(Activity activity) {
        return new GooglePlaySubscriptionManager(activity);
    }
}
