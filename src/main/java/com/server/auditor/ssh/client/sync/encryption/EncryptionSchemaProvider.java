/*
 * Reads the encryption schema name from app preferences, with "v3" as the default.
 */
package com.server.auditor.ssh.client.sync.encryption;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

public final class EncryptionSchemaProvider {
    private final AppSharedPreferences keyValueRepository;

    public EncryptionSchemaProvider(AppSharedPreferences insensitiveKeyValueRepository) {
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    public final String getEncryptionSchema() {
        // The default covers a missing key, and the null check also maps a null result to "v3", so
        // callers never receive null.
        final String encryptionSchema = this.keyValueRepository.getString("feature_toggle_encryption_schema", "v3");
        if (encryptionSchema == null) {
            return "v3";
        } else {
            return encryptionSchema;
        }
    }
}
