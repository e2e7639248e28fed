/*
 * Zero-argument factory for the ExportManager that ProviderHolder exposes through exportManager().
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.sync.encryption.ExportManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExportManagerFactory extends Lambda<ExportManager> implements Function0<ExportManager> {
    public static final ExportManagerFactory INSTANCE = new ExportManagerFactory();

    ExportManagerFactory() {
        super(0);
    }

    @Override
    public final ExportManager invoke() {
        // Each invoke builds a new ExportManager; the single shared instance comes only from
        // ProviderHolder's caching lazy, and the parts are read from AppServices.INSTANCE, not
        // from that holder.
        AppServices holder = AppServices.INSTANCE;
        return new ExportManager(holder.appConfig(), holder.ioDispatcher(), holder.gson());
    }
}
