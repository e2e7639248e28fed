package com.server.auditor.ssh.client.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/** Asks whether to save an item whose name another item of the vault has already. */
public final class RepeatDialog {

    private RepeatDialog() {
    }

    public static void showRepeatDialog(Context context, DialogInterface.OnClickListener saveListener) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.repeat_item_message)
                .setPositiveButton(R.string.save, saveListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
