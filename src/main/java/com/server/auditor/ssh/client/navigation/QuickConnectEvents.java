package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.utils.EventBusProvider;

// The main window's hotkeys (with the modifiers that HotkeyMatcher checks): N asks the open list
// for a new item (its fragment listens for NewItemEvent on the bus), K opens quick connect.
public final class QuickConnectEvents {

    public interface Listener {
        void onQuickConnect(android.view.View fromView);
    }

    // Posted when the user asks for a new item of the list on screen.
    public static final class NewItemEvent {
    }

    public boolean handleHotkey(Activity activity, KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_N:
                EventBusProvider.getInstance().post(new NewItemEvent());
                return true;
            case KeyEvent.KEYCODE_K:
                if (activity instanceof Listener) {
                    ((Listener) activity).onQuickConnect(null);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
