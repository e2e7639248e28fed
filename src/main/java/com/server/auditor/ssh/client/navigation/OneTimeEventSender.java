/*
 * Sends each of five analytics events at most once per instance. Each method checks its own flag,
 * sets it, and then calls the tracker.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class OneTimeEventSender {

    private boolean sentFirst;
    private boolean sentSecond;
    private boolean sentThird;
    private boolean sentFourth;
    private boolean sentFifth;

    public final void sendFirstEvent() {
        if (!sentFirst) {
            // The flag is set before tracking, so a failing tracker call is not retried on the
            // next call.
            sentFirst = true;
            AnalyticsTracker.getInstance().trackFirstEvent();
        }
    }

    public final void sendSecondEvent() {
        // This method's guard is sentThird, while sendThirdEvent uses sentSecond; each flag still
        // guards exactly one method.
        if (!sentThird) {
            sentThird = true;
            AnalyticsTracker.getInstance().trackSecondEvent();
        }
    }

    public final void sendThirdEvent() {
        if (!sentSecond) {
            sentSecond = true;
            AnalyticsTracker.getInstance().trackThirdEvent();
        }
    }

    public final void sendFourthEvent() {
        if (!sentFourth) {
            sentFourth = true;
            AnalyticsTracker.getInstance().trackFourthEvent();
        }
    }

    public final void sendFifthEvent() {
        if (!sentFifth) {
            sentFifth = true;
            AnalyticsTracker.getInstance().trackFifthEvent();
        }
    }
}
