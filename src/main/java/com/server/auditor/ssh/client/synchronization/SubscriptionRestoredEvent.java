package com.server.auditor.ssh.client.synchronization;

/** Posted on the app's bus when the server accepted a restored purchase of a subscription. */
public class SubscriptionRestoredEvent {
}
