/*
 * Shows a bottom sheet with three buttons (keep running and exit, close all, and cancel) and
 * reports the pressed one to the callback given at construction as an integer code. Each button
 * handler passes its code and only then dismisses the sheet, so the callback runs while the dialog
 * is still showing.
 */
package com.server.auditor.ssh.client.connections;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

public final class CloseSnippetRunDialog extends BottomSheetDialog {
    private final CloseActionCallback callback;

    public CloseSnippetRunDialog(Context context, CloseActionCallback callback) {
        super(context);
        this.callback = callback;
        setContentView(getLayoutInflater().inflate(R.layout.close_snippet_run_dialog_layout, null));
        ((AppCompatTextView) findViewById(ViewIds.keep_running_and_exit_button)).setOnClickListener((view) -> {
            onKeepRunningClick(CloseSnippetRunDialog.this, view);
        });
        ((AppCompatTextView) findViewById(ViewIds.close_all_button)).setOnClickListener((view) -> {
            onCloseAllClick(CloseSnippetRunDialog.this, view);
        });
        ((AppCompatTextView) findViewById(ViewIds.cancel_button)).setOnClickListener(
                (view) -> {
                    onCancelClick(CloseSnippetRunDialog.this, view);
                });
    }

    /**
     * Reports code 0. The codes 0, 1 and 2 used by the three handlers are the only values this
     * dialog ever passes to onActionSelected.
     */
    private static final void onKeepRunningClick(CloseSnippetRunDialog dialog, View it) {
        dialog.getCallback().onActionSelected(0);
        dialog.dismiss();
    }

    private static final void onCloseAllClick(CloseSnippetRunDialog dialog, View it) {
        dialog.getCallback().onActionSelected(1);
        dialog.dismiss();
    }

    private static final void onCancelClick(CloseSnippetRunDialog dialog, View it) {
        dialog.getCallback().onActionSelected(2);
        dialog.dismiss();
    }

    public final CloseActionCallback getCallback() {
        return this.callback;
    }

    /**
     * Receives 0 for keep running and exit, 1 for close all, or 2 for cancel.
     */
    public interface CloseActionCallback {
        void onActionSelected(int action);
    }
}
