/*
 * Supplies a new WasDataSharedRepository on each invoke, backed by the insensitive key-value store
 * from AppSettings and running on the kotlinx IO dispatcher.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;

final class KeyValueRepositoryFactory extends Lambda<WasDataSharedRepository> implements Function0<WasDataSharedRepository> {
    public static final KeyValueRepositoryFactory INSTANCE = new KeyValueRepositoryFactory();

    KeyValueRepositoryFactory() {
        super(0);
    }

    @Override
    public final WasDataSharedRepository invoke() {
        // The store is fetched from the AppSettings singleton per call, so each repository uses
        // whatever store it returns at that time.
        AppSharedPreferences repository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        Dispatchers dispatchers = Dispatchers.INSTANCE;
        // Dispatchers.getIO() is the shared kotlinx IO pool, not a pool owned by this repository.
        return new WasDataSharedRepository(repository, Dispatchers.getIO());
    }
}
