/*
 * Reads the stored subscription SKU from app preferences, falling back to the yearly SKU constant.
 */
package com.server.auditor.ssh.client.sync.subscription;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.subscription.SubscriptionSkus;

public final class SubscriptionSkuStorage {
    private final AppSharedPreferences keyValueRepository;

    public SubscriptionSkuStorage(AppSharedPreferences insensitiveKeyValueRepository) {
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    public final String getSubscriptionSku() {
        // A missing key and a null result both fall back to SubscriptionSkus.yearlySku, so callers
        // get that default when nothing is stored.
        final String bySKUSub = keyValueRepository.getString("sa_pro_subscription_sku", SubscriptionSkus.yearlySku);
        if (bySKUSub == null) {
            return SubscriptionSkus.yearlySku;
        } else {
            return bySKUSub;
        }
    }
}
