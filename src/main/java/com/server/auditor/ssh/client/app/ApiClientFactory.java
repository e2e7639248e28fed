/*
 * Zero-argument factory that builds a new SrpMigrationRepo from the config, IO dispatcher and Gson
 * read from AppServices.INSTANCE; ProviderHolder wraps its INSTANCE in a lazy, so invoke runs on
 * first access.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.SrpMigrationRepo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiClientFactory extends Lambda<SrpMigrationRepo> implements Function0<SrpMigrationRepo> {
    public static final ApiClientFactory INSTANCE = new ApiClientFactory();

    ApiClientFactory() {
        super(0);
    }

    @Override
    public final SrpMigrationRepo invoke() {
        AppServices holder = AppServices.INSTANCE;
        return new SrpMigrationRepo(holder.appConfig(), holder.ioDispatcher(), holder.gson());
    }
}
