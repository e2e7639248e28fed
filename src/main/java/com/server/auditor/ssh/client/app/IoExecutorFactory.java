/*
 * Zero-argument factory for a coroutine dispatcher backed by its own single-thread executor;
 * ProviderHolder stores the result in a synchronized lazy and returns it from ioDispatcher().
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IoExecutorFactory extends Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final IoExecutorFactory INSTANCE = new IoExecutorFactory();

    IoExecutorFactory() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        // With one thread, queued tasks run one at a time in the order submitted; the thread comes
        // from the default factory, so it is not a daemon.
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(1);
        Intrinsics.checkNotNullExpressionValue(newFixedThreadPool, "newFixedThreadPool(1)");
        // Closing the returned dispatcher shuts down this executor.
        return ExecutorsKt.from(newFixedThreadPool);
    }
}
