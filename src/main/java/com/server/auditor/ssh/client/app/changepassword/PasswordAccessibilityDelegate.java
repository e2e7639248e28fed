package com.server.auditor.ssh.client.app.changepassword;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/** Keeps the typed passwords out of accessibility events (as the key editor does for its passphrase). */
public final class PasswordAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    }
}
