/*
 * Sets the title, message or custom view of a fixed set of prompts on one shared
 * AlertDialog.Builder and returns that same builder, so the caller can chain buttons onto it and
 * show it. Every prompt writes to the one builder, so calling two prompts on a factory leaves the
 * later one's text. A title set earlier stays when a later prompt sets only a message, as
 * clearRecentPrompt and deleteRecentPrompt do.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.view.View;

import java.util.List;

// Fills an AlertDialog builder with the title and message of one of the app's confirmations;
// the caller adds the buttons and shows it.
public final class AlertDialogFactory {

    private final AlertDialog.Builder builder;

    public AlertDialogFactory(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    public AlertDialog.Builder logoutPrompt() {
        return builder.setTitle("Log out").setMessage("Do you want to log out? Data that is not synced will be lost.");
    }

    public AlertDialog.Builder unshareHostPrompt() {
        return builder.setTitle("Unshare host")
                .setMessage("The host is no longer shared with your team.");
    }

    public AlertDialog.Builder clearRecentPrompt() {
        return builder.setMessage("Clear all recent connections?");
    }

    public AlertDialog.Builder deleteRecentPrompt(String alias) {
        return builder.setMessage("Delete \"" + alias + "\" from recent connections?");
    }

    public AlertDialog.Builder deleteGroupPrompt() {
        return builder.setTitle("Delete group")
                .setMessage("The group holds shared hosts: they will be deleted for your team too.");
    }

    public AlertDialog.Builder deleteKeysPrompt(String label, List<?> connections) {
        // The count is the size of the list, so a key used by three hosts reads "is used by 3
        // host(s)".
        return builder.setTitle("Delete key")
                .setMessage("The key \"" + label + "\" is used by " + connections.size() + " host(s). Delete it?");
    }

    public AlertDialog.Builder deletePrompt(View view) {
        return builder.setView(view);
    }

    public AlertDialog.Builder sftpErrorPrompt(String message) {
        return builder.setTitle("SFTP error").setMessage(message);
    }

    public AlertDialog.Builder throttledPrompt(Integer errorCode) {
        // A null code drops the parentheses; a code of 5 gives "Too many attempts (5). Try again
        // later."
        return builder.setTitle("Login is blocked")
                .setMessage("Too many attempts" + (errorCode == null ? "" : " (" + errorCode + ")")
                        + ". Try again later.");
    }

    public AlertDialog.Builder wirelessConnectingPrompt() {
        return builder.setTitle("No connection").setMessage("Connect to a network? Open the Wi-Fi settings.");
    }
}
