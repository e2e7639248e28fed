/*
 * Groups the enums whose constants are used as event values with three methods that send an event
 * by name to AnalyticsService. The enums carry only their constants, with no fields or logic.
 */
package com.server.auditor.ssh.client.utils.analytics;

import stubs.analytics.AnalyticsService;

// The Avo event tracker: the values its events carry, and the events sent through it.
public final class AvoTracker {

    public enum BillingPeriod { MONTHLY, YEARLY }

    public enum ChargeFailure { BILLING_ISSUE, CONNECTION_ISSUE, ERROR, ITEM_ISSUE, USER_CANCELED }

    public enum ChoosePlanSource {
        AGENT_FORWARDING_SCREEN, AWS_DO_SCREEN, ENVIRONMENT_VARIABLES_SCREEN, FINGERPRINT_GESTURES_SCREEN,
        FINGERPRINT_UNLOCK_SCREEN, HOST_CHAINING_SCREEN, LEARN_MORE, LOGOUT_SCREEN, PATTERN_LOCK_SCREEN,
        PROXIES_SCREEN, SNIPPETS_SCREEN, SYNCHRONIZATION_SCREEN, TRY_PREMIUM_SCREEN
    }

    public enum CloudProvider { AWS, DIGITAL_OCEAN }

    public enum ConnectionFeature { PORT_FORWARDING }

    public enum ConnectionKind { PORT_FORWARDING }

    public enum ConnectionProperty {
        FINGERPRINT_CHANGED, KEYBOARD_INTERACTIVE, NEW_FINGERPRINT, PASSPHRASE, PASSWORD, PROTOCOL, USERNAME
    }

    public enum ConnectionType { LOCAL, MOSH, PORT_FORWARDING, SSH, TELNET }

    public enum Decision { NO, YES }

    public enum HelpButtonType { BUG_REPORT, CHANGELOG, DOCUMENTATION, FEATURE_REQUEST, LIBRARIES }

    public enum HostCreationOrigin { HISTORY }

    public enum ImportFailReason { INCORRECT_CREDENTIALS, USER_CANCELED }

    public enum Screen { HISTORY, KNOWN_HOSTS, PORT_FORWARDING, SFTP, SNIPPETS }

    /**
     * The rule events are static and send only their name, so no AvoTracker object is needed to
     * raise them.
     */
    public static void trackNewRule() {
        AnalyticsService.send("trackNewRule");
    }

    public static void sendNewPortForwardingRuleCreated() {
        AnalyticsService.send("sendNewPortForwardingRuleCreated");
    }

    /**
     * An instance method, reached through AnalyticsTracker.avoTracker; it sends the name with the
     * help button type as the one value.
     */
    public void trackHelpButtonClicked(HelpButtonType type) {
        AnalyticsService.send("trackHelpButtonClicked", type);
    }
}
