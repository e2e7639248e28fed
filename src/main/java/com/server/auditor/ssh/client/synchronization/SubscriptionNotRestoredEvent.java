package com.server.auditor.ssh.client.synchronization;

/** Posted on the app's bus when a purchase of a subscription could not be restored, with the reason. */
public class SubscriptionNotRestoredEvent {

    private final String message;

    public SubscriptionNotRestoredEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
