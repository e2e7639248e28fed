/*
 * Zero-argument factory that wraps the insensitive key-value preferences repository in a
 * KeyValueGsonStore, using the Gson from AppServices.INSTANCE for serialization;
 * ProviderHolder.keyValueGsonStore() caches the result.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class KeyValueGsonStoreFactory extends Lambda<KeyValueGsonStore> implements Function0<KeyValueGsonStore> {
    public static final KeyValueGsonStoreFactory INSTANCE = new KeyValueGsonStoreFactory();

    KeyValueGsonStoreFactory() {
        super(0);
    }

    @Override
    public final KeyValueGsonStore invoke() {
        AppSharedPreferences keyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // Throws if the settings singleton returns no repository, so the store is never built
        // around null.
        Intrinsics.checkNotNullExpressionValue(keyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new KeyValueGsonStore(keyValueRepository, AppServices.INSTANCE.gson());
    }
}
