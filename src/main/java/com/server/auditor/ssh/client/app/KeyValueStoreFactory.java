/*
 * Zero-argument factory that builds the BellSettings returned by ProviderHolder.keyValueStore(),
 * backed by the insensitive key-value preferences repository from the settings singleton.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.BellSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class KeyValueStoreFactory extends Lambda<BellSettings> implements Function0<BellSettings> {
    public static final KeyValueStoreFactory INSTANCE = new KeyValueStoreFactory();

    KeyValueStoreFactory() {
        super(0);
    }

    @Override
    public final BellSettings invoke() {
        AppSharedPreferences keyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // Throws if that repository is missing, so BellSettings never receives null.
        Intrinsics.checkNotNullExpressionValue(keyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new BellSettings(keyValueRepository);
    }
}
