/*
 * Reads the stored purchase token from app preferences, giving an empty string when none is
 * stored.
 */
package com.server.auditor.ssh.client.sync.subscription;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

public final class PurchaseTokenStorage {
    private final AppSharedPreferences keyValueRepository;

    public PurchaseTokenStorage(AppSharedPreferences insensitiveKeyValueRepository) {
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    public final String getPurchaseToken() {
        // The key must stay the same as the one used where the token is written; a null result is
        // also turned into an empty string, so callers never see null.
        final String purchaseToken = keyValueRepository.getString("sa_pro_purchase_tooken", "");
        if (purchaseToken == null) {
            return "";
        } else {
            return purchaseToken;
        }
    }
}
