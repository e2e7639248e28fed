/*
 * Both fields start as empty strings, and the setters store any value unchanged, null included.
 * Nothing here validates or wipes them, so the screen decides when they are cleared.
 */
package com.server.auditor.ssh.client.app.changepassword;

import androidx.lifecycle.ViewModel;

/** The two passwords typed on the change-password screen, kept across its re-creation. */
public final class ChangePasswordViewModel extends ViewModel {
    private String currentPassword = "";
    private String newPassword = "";

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
