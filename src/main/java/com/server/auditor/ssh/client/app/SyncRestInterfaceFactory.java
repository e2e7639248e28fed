/*
 * Hands out SyncRestInterface instances from RetrofitHelper, some bound to an ApiKey and some not.
 * The two keyed getters call the stored provider each time, so they use whatever key it returns at
 * that moment. They return null when it returns null. The other getters pass RetrofitHelper's
 * results through and throw if those are null.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import kotlin.jvm.functions.Function0;

public final class SyncRestInterfaceFactory {
    /**
     * Invoked on every keyed call; its result is never cached here.
     */
    private final Function0<ApiKey> apiKeyProvider;

    public SyncRestInterfaceFactory(Function0<? extends ApiKey> apiKeyStorage) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiKeyStorage, "apiKeyStorage");
        // The cast only changes the declared type. The function is only ever invoked, and its
        // result is read as an ApiKey.
        this.apiKeyProvider = (Function0<ApiKey>) apiKeyStorage;
    }

    public final SyncRestInterface getKeyedSyncRestInterface() {
        ApiKey apiKey = apiKeyProvider.invoke();

        // A null key gives a null interface instead of an exception, so callers must check the
        // result.
        return apiKey != null ? RetrofitHelper.getAuthSyncRestInterface(apiKey) : null;
    }

    public final SyncRestInterface getKeyedSyncRestInterfaceWithoutNulls() {
        ApiKey apiKey = apiKeyProvider.invoke();

        // Same null rule as above, but built through the helper's WithoutSerializeNulls variant.
        return apiKey != null ? RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey) : null;
    }

    public final SyncRestInterface getSyncRestInterface(ApiKey apiKey) {
        // Unlike the keyed getters, this takes the key directly and throws on null instead of
        // returning null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        SyncRestInterface authSyncRestInterface = RetrofitHelper.getAuthSyncRestInterface(
                apiKey
        );
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(authSyncRestInterface, "getAuthSyncRestInterface(\n            apiKey\n        )");
        return authSyncRestInterface;
    }

    public final SyncRestInterface getAuthSyncRestInterface() {
        SyncRestInterface authSyncRestInterface2 = RetrofitHelper.getAuthSyncRestInterface();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(authSyncRestInterface2, "getAuthSyncRestInterface()");
        return authSyncRestInterface2;
    }

    public final SyncRestInterface getRegularSyncRestInterface() {
        SyncRestInterface regularSyncRestInterface2 = RetrofitHelper.getRegularSyncRestInterface();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(regularSyncRestInterface2, "getRegularSyncRestInterface()");
        return regularSyncRestInterface2;
    }
}
