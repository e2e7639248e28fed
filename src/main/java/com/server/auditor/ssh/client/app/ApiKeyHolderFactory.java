/*
 * Supplies a new SyncRestInterfaceFactory on each invoke, handing it the ApiKeyFactory supplier
 * rather than an ApiKey value.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiKeyHolderFactory extends Lambda<SyncRestInterfaceFactory> implements Function0<SyncRestInterfaceFactory> {
    public static final ApiKeyHolderFactory INSTANCE = new ApiKeyHolderFactory();

    ApiKeyHolderFactory() {
        super(0);
    }

    @Override
    public final SyncRestInterfaceFactory invoke() {
        // Passing INSTANCE means this class itself never reads or stores a key.
        return new SyncRestInterfaceFactory(ApiKeyFactory.INSTANCE);
    }
}
