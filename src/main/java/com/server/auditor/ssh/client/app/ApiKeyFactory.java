/*
 * Supplies the ApiKey that AppSettings holds at the moment invoke runs; no key is kept in this
 * class.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiKeyFactory extends Lambda<ApiKey> implements Function0<ApiKey> {
    public static final ApiKeyFactory INSTANCE = new ApiKeyFactory();

    ApiKeyFactory() {
        super(0);
    }

    @Override
    public final ApiKey invoke() {
        // Looked up on each call, so a key changed in AppSettings shows up on the next invoke.
        return AppSettings.getInstance().getApiKey();
    }
}
