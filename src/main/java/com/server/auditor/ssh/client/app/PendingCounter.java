/*
 * Holds a count of pending analytics events. flushPending sends one pending event per unit of the
 * count and leaves the count at zero. The boolean flag is only written by setFlag.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class PendingCounter {
    private int count;
    private boolean flag;

    public final int getCount() {
        return this.count;
    }

    public final void flushPending(AnalyticsTracker analyticsTracker) {
        // Example: a count of 3 sends three events and ends at 0. A count of zero or below sends
        // none.
        while (this.count > 0) {
            analyticsTracker.sendPendingEvent();
            this.count--;
        }
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }
}
