package com.server.auditor.ssh.client.utils.analytics;

// Values of the app's analytics events.
public final class AnalyticsEvents {

    public enum ConnectionKind { PORT_FORWARDING }

    private AnalyticsEvents() {
    }
}
