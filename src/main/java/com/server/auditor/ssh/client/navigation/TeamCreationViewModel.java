/*
 * Holds the email shared across team-creation screens; it starts empty and the setter rejects
 * null, so it is never null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class TeamCreationViewModel extends ViewModel {
    private String email = "";

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        email = value;
    }
}
