package com.server.auditor.ssh.client.utils;

// The app's event bus under the name most callers import: the same bus as EventBusProvider's.
public final class EventBus {

    private EventBus() {
    }

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return EventBusProvider.getInstance();
    }

    public static org.greenrobot.eventbus.EventBus getDefault() {
        return EventBusProvider.getInstance();
    }
}
