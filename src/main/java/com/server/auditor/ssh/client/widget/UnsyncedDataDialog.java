package com.server.auditor.ssh.client.widget;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Tells that the item an editor shows is not synced. The editor dims the menu item that opened it
 * while the dialog is up; the dialog gives the item back its full opacity when it closes.
 */
public class UnsyncedDataDialog {
    private static final int OPAQUE = 255;

    private final Activity activity;
    private final String title;
    private final MenuItem menuItem;

    public UnsyncedDataDialog(Activity activity, String title, MenuItem menuItem) {
        this.activity = activity;
        this.title = title;
        this.menuItem = menuItem;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.unsynced_data_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (menuItem.getIcon() != null) {
                        menuItem.getIcon().setAlpha(OPAQUE);
                    }
                })
                .show();
    }
}
