/*
 * Zero-argument factory for the IsFirstSyncDoneRepository behind ProviderHolder.scopedStore(). It
 * combines the insensitive key-value preferences repository with the library's shared IO
 * dispatcher.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScopedStoreFactory extends Lambda<IsFirstSyncDoneRepository> implements Function0<IsFirstSyncDoneRepository> {
    public static final ScopedStoreFactory INSTANCE = new ScopedStoreFactory();

    ScopedStoreFactory() {
        super(0);
    }

    @Override
    public final IsFirstSyncDoneRepository invoke() {
        AppSharedPreferences keyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // Throws if the settings singleton has no repository, so the repository is never built
        // around null.
        Intrinsics.checkNotNullExpressionValue(keyValueRepository, "getInstance().insensitiveKeyValueRepository");
        Dispatchers dispatchers = Dispatchers.INSTANCE;
        // Dispatchers.IO is the shared pool for blocking work, not the single-thread executor from
        // IoExecutorFactory.
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        return new IsFirstSyncDoneRepository(keyValueRepository, dispatcher);
    }
}
