package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.navigation.NavigationRouter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NavigationRouterFactory extends Lambda<NavigationRouter> implements Function0<NavigationRouter> {
    public static final NavigationRouterFactory INSTANCE = new NavigationRouterFactory();

    NavigationRouterFactory() {
        super(0);
    }

    @Override
    public final NavigationRouter invoke() {
        AppSharedPreferences keyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        Intrinsics.checkNotNullExpressionValue(keyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new NavigationRouter(keyValueRepository, AppServices.INSTANCE.gson());
    }
}
