package com.server.auditor.ssh.client.utils;

// Hands out the app's one event bus (greenrobot's default bus) under the names its callers use.
public final class EventBusProvider {

    private EventBusProvider() {
    }

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public static org.greenrobot.eventbus.EventBus getDefault() {
        return getInstance();
    }

    public static org.greenrobot.eventbus.EventBus get() {
        return getInstance();
    }

    public static org.greenrobot.eventbus.EventBus getBus() {
        return getInstance();
    }

    public static org.greenrobot.eventbus.EventBus getEventBus() {
        return getInstance();
    }
}
