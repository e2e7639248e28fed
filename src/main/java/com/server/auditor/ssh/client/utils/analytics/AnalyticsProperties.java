package com.server.auditor.ssh.client.utils.analytics;

// Values of the properties that analytics events carry.
public final class AnalyticsProperties {

    public enum Acknowledgement { NO, YES }

    public enum EncryptionMigrationStep { BEFORE_YOU_PROCEED, ENTER_PASSWORD, FORGOT_PASSWORD, SUCCESS }

    private AnalyticsProperties() {
    }
}
