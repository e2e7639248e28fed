/*
 * Forwards app open and close events and the counts of hosts, snippets and groups to the
 * AnalyticsTracker given at construction, one call per method, with no checks or state of its own.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class AvoAnalyticsTracker2 {
    private final AnalyticsTracker avoAnalytics;

    public AvoAnalyticsTracker2(AnalyticsTracker avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    public final void reportAppOpen() {
        this.avoAnalytics.reportAppOpen();
    }

    public final void reportAppClose() {
        this.avoAnalytics.reportAppClose();
    }

    /**
     * The count passes through unchanged; zero or negative values reach the tracker as given.
     */
    public final void reportHostCount(int hostCount) {
        this.avoAnalytics.reportHostCount(hostCount);
    }

    public final void reportSnippetCount(int snippetCount) {
        this.avoAnalytics.reportSnippetCount(snippetCount);
    }

    public final void reportGroupCount(int groupCount) {
        this.avoAnalytics.reportGroupCount(groupCount);
    }
}
