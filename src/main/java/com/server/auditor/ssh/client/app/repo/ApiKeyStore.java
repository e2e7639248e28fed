/*
 * Reads the API key only from secure storage. On writes, it saves the key there and also passes it
 * to the app settings object, so both hold the new key.
 */
package com.server.auditor.ssh.client.app.repo;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

public final class ApiKeyStore {

    private final SecureStorage keyValueStorage;
    private final AppSettings termiusStorage;

    public ApiKeyStore(SecureStorage keyValueStorage, AppSettings termiusStorage) {
        this.keyValueStorage = keyValueStorage;
        this.termiusStorage = termiusStorage;
    }

    public final ApiKey getApiKey() {
        return ApiKeyStorage.INSTANCE.readApiKey(keyValueStorage);
    }

    /**
     * Secure storage is written before app settings, so if that first call throws, the settings
     * are not updated.
     */
    public final void setApiKey(final ApiKey apiKey) {
        ApiKeyStorage.INSTANCE.writeApiKey(keyValueStorage, apiKey);
        termiusStorage.updateApiKey(apiKey);
    }
}
