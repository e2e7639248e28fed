/*
 * Keeps at most one ProgressDialog at a time: show dismisses any earlier one before creating a new
 * dialog with the stored title and message, and dismiss clears the reference.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;

// Shows a non-cancelable progress dialog with one message (and a title, if given), and dismisses it.
public final class ProgressDialogHelper {

    private final String title;
    private final String message;
    private ProgressDialog dialog;

    public ProgressDialogHelper(String message) {
        this(null, message);
    }

    public ProgressDialogHelper(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void show(Context context) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable, so the back button won't close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is no longer showing, so isShowing reports false
        // afterwards.
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
