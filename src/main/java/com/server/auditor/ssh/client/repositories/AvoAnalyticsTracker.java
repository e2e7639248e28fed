/*
 * Turns fixed analytics events into calls on the wrapped AnalyticsTracker: consent answers become
 * acknowledgement events with YES or NO, the encryption-migration methods send one step value
 * each, and screen open and close pass straight through. It holds no state beyond the tracker, so
 * its methods may be called in any order.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsProperties;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class AvoAnalyticsTracker {
    private final AnalyticsTracker avoAnalytics;

    public AvoAnalyticsTracker(AnalyticsTracker avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    public final void trackConsentYes() {
        avoAnalytics.trackAcknowledgement(AnalyticsProperties.Acknowledgement.YES);
    }

    public final void trackConsentNo() {
        avoAnalytics.trackAcknowledgement(AnalyticsProperties.Acknowledgement.NO);
    }

    /**
     * Each of the four methods from here to trackSuccess differs only in which
     * EncryptionMigrationStep value it sends.
     */
    public final void trackBeforeYouProceed() {
        avoAnalytics.trackEncryptionMigrationStep(AnalyticsProperties.EncryptionMigrationStep.BEFORE_YOU_PROCEED);
    }

    public final void trackEnterPassword() {
        avoAnalytics.trackEncryptionMigrationStep(AnalyticsProperties.EncryptionMigrationStep.ENTER_PASSWORD);
    }

    public final void trackForgotPassword() {
        avoAnalytics.trackEncryptionMigrationStep(AnalyticsProperties.EncryptionMigrationStep.FORGOT_PASSWORD);
    }

    public final void trackSuccess() {
        avoAnalytics.trackEncryptionMigrationStep(AnalyticsProperties.EncryptionMigrationStep.SUCCESS);
    }

    public final void trackScreenOpened() {
        avoAnalytics.trackScreenOpened();
    }

    public final void trackScreenClosed() {
        avoAnalytics.trackScreenClosed();
    }
}
