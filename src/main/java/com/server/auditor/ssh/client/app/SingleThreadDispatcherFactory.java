/*
 * Supplies a coroutine dispatcher backed by its own one-thread executor, so work sent to it runs
 * one task at a time in submission order.
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

final class SingleThreadDispatcherFactory extends Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final SingleThreadDispatcherFactory INSTANCE = new SingleThreadDispatcherFactory();

    SingleThreadDispatcherFactory() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorCoroutineDispatcher dispatcher;
        // Each invoke makes a new pool; the returned dispatcher owns it, and closing the
        // dispatcher shuts that pool thread down.
        dispatcher = ExecutorsKt.from(Executors.newFixedThreadPool(1));
        return dispatcher;
    }
}
