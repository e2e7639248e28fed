package com.server.auditor.ssh.client.app.changepassword;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/** Keeps the typed passwords (and the key editor's passphrase) out of accessibility events. */
public final class PasswordAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setPassword(true);
        event.setBeforeText(null);
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
    }
}
