package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import u.e0.c.a;

public final class SyncRestInterfaceFactory {
    private final a<ApiKey> apiKeyProvider;

    public SyncRestInterfaceFactory(a<? extends ApiKey> apiKeyStorage) {
        u.e0.d.l.e(apiKeyStorage, "apiKeyStorage");
        this.apiKeyProvider = (a<ApiKey>) apiKeyStorage;
    }

    public final SyncRestInterface getKeyedSyncRestInterface() {
        ApiKey apiKey = apiKeyProvider.invoke();

        return apiKey != null ? RetrofitHelper.getAuthSyncRestInterface(apiKey) : null;
    }

    public final SyncRestInterface getKeyedSyncRestInterfaceWithoutNulls() {
        ApiKey apiKey = apiKeyProvider.invoke();

        return apiKey != null ? RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey) : null;
    }

    public final SyncRestInterface getSyncRestInterface(ApiKey apiKey) {
        u.e0.d.l.e(apiKey, "apiKey");
        SyncRestInterface authSyncRestInterface = RetrofitHelper.getAuthSyncRestInterface(
                apiKey
        );
        u.e0.d.l.d(authSyncRestInterface, "getAuthSyncRestInterface(\n            apiKey\n        )");
        return authSyncRestInterface;
    }

    public final SyncRestInterface getAuthSyncRestInterface() {
        SyncRestInterface authSyncRestInterface2 = RetrofitHelper.getAuthSyncRestInterface();
        u.e0.d.l.d(authSyncRestInterface2, "getAuthSyncRestInterface()");
        return authSyncRestInterface2;
    }

    public final SyncRestInterface getRegularSyncRestInterface() {
        SyncRestInterface regularSyncRestInterface2 = RetrofitHelper.getRegularSyncRestInterface();
        u.e0.d.l.d(regularSyncRestInterface2, "getRegularSyncRestInterface()");
        return regularSyncRestInterface2;
    }
}
