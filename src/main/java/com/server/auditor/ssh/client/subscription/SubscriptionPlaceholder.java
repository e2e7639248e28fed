/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.server.auditor.ssh.client.subscription;

public class SubscriptionPlaceholder {
}
