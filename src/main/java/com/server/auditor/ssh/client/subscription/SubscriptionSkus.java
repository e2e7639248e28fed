/*
 * Exposes the annual product id as a mutable public static string.
 */
package com.server.auditor.ssh.client.subscription;

public class SubscriptionSkus {
    public static String yearlySku = "annual_v5_99.00";
}
