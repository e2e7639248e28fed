/*
 * Decides, once the total size of the selected items is known, whether to transfer at once or ask
 * the user first. onSizeCalculated reads a preference index into the max_scp_size string array,
 * converts that entry to bytes and compares the size against it. Within the limit the controller
 * starts the transfer directly. Over the limit, a dialog offers an scp route when both panes have
 * an SSH connection, and a device choice otherwise. The scp route builds a command, lets the user
 * edit it and runs it through the controller as a snippet session.
 */
package com.server.auditor.ssh.client.transfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.util.List;

import timber.log.Timber;

/**
 * Receive the calculated size of selected files
 */
class TransferSizeChecker implements SftpCalcSizeListener {

    /**
     * The transfer request, kept so that it can be started later from a dialog click.
     */
    private final SftpTransferController controller;
    private final SftpFileSystemFragment fragment;
    private final List items;
    private final String destination;
    private final TransferProgressListener listener;

    TransferSizeChecker(@NonNull SftpTransferController controller,
                        @NonNull SftpFileSystemFragment fragment,
                        @NonNull List items,
                        String destination,
                        TransferProgressListener listener) {
        this.controller = controller;
        this.fragment = fragment;
        this.items = items;
        this.destination = destination;
        this.listener = listener;
    }

    /**
     * Used as the cancel listener. It dismisses the controller's shared progress dialog and clears
     * the reference, and the null check covers a dialog that is already gone.
     */
    private void dismissDialog(DialogInterface it) {
        if (null != controller.progressDialog) {
            controller.progressDialog.dismiss();
            controller.clearProgressDialog();
        }
    }

    /**
     * Starts the transfer for any click delivered to it, whatever the button.
     */
    private void startTransferConfirmed(SftpFileSystemFragment fragment,
                                        List items,
                                        String destination,
                                        TransferProgressListener listener,
                                        DialogInterface dialog,
                                        int which) {
        controller.startTransferBetweenRemoteHosts(fragment, items, destination, listener);
    }

    /**
     * Prefills an editable field with the built scp command and opens it in an input dialog; a
     * click in that dialog is handled by EditTextClickListener.
     */
    final void showRenameDialog(String dest) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        LinearLayout parentEditText =
                (LinearLayout) inflater.inflate(R.layout.edit_text_dialog, null);
        EditText editText = (EditText) parentEditText.findViewById(R.id.editTextDialog);
        editText.setText(dest);

        controller.dialogHelper.createInputDialog(
                        fragment,
                        R.string.script,
                        new TransferSizeChecker.EditTextClickListener(this, editText),
                        editText,
                        parentEditText
                );
    }

    /**
     * Converts a size setting such as "10 MB" to bytes; an unparsable or zero value means no limit
     */
    private long parseSizeLimit(String limit) {
        // Splits on a single space, so "10 MB" gives 10 * 1,048,576 = 10,485,760 bytes. Units
        // match only with exact case, and an unknown unit leaves the number as a byte count.
        String[] arr = limit.split("\\ ");
        Long sizeLimit;
        try {
            sizeLimit = Long.parseLong(arr[0]);
        } catch (Exception exc) {
            sizeLimit = (long) 0;
        }
        if (arr.length > 1) {
            if (arr[1].equals("kB")) {
                sizeLimit *= 1024L;
            } else if (arr[1].equals("MB")) {
                sizeLimit *= (1024L * 1024L);
            } else if (arr[1].equals("GB")) {
                sizeLimit *= (1024L * 1024L * 1024L);
            }
        }
        if (sizeLimit == 0) {
            Timber.w("Possible incorrect settedSize");
            sizeLimit = Long.MAX_VALUE;
        }
        return sizeLimit;
    }

    @Override
    public void onSizeCalculated(long size) {
        SharedPreferences sharedPref = AppSettings.getInstance().getPreferences();
        String[] settedSizeArray = fragment.getActivity().getResources().getStringArray(R.array.max_scp_size);

        // With no stored choice the middle entry is used; for five entries that is index 5 / 2 =
        // 2.
        int settedSize = sharedPref.getInt(controller.maxSizeLimitScp, settedSizeArray.length / 2);
        String settedSizeStr = settedSizeArray[settedSize];
        long settedSizeInByte = parseSizeLimit(settedSizeStr);

        TransferSizeChecker.TransferConfirmListener confirmClickListener =
                new TransferSizeChecker.TransferConfirmListener(this);

        DialogInterface.OnCancelListener cancelListener = this::dismissDialog;

        // The comparison is strict, so a size equal to the limit transfers directly. The scp offer
        // needs an SSH connection in both this pane and the other one.
        if (size > settedSizeInByte &&
                fragment.getSftpManager().getSshConnection() != null &&
                controller.getOtherFragment(fragment).getSftpManager().getSshConnection() != null) {
            controller.dialogHelper.showScpDialog(
                    fragment,
                    confirmClickListener,
                    cancelListener,
                    controller.getOtherFragment(fragment)
            );

        } else if (size > settedSizeInByte) {
            controller.dialogHelper.showDeviceChoiceDialog(
                    fragment,
                    (dialog, which) ->
                            startTransferConfirmed(
                                    fragment,
                                    items,
                                    destination,
                                    listener,
                                    dialog,
                                    which
                            ),
                    cancelListener,
                    controller.getOtherFragment(fragment)
            );
        } else {
            controller.startTransferBetweenRemoteHosts(fragment, items, destination, listener);
        }

    }

    class TransferConfirmListener implements DialogInterface.OnClickListener {

        private final TransferSizeChecker checker;

        TransferConfirmListener(TransferSizeChecker c) {
            this.checker = c;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Negative goes ahead with the normal transfer. Positive closes the progress dialog
            // and this dialog, then builds an scp command toward the URI selected in the dialog
            // helper for editing. Any other button does nothing.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    checker.controller.startTransferBetweenRemoteHosts(checker.fragment, checker.items, checker.destination, checker.listener);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    checker.controller.progressDialog.dismiss();
                    checker.controller.clearProgressDialog();
                    dialog.cancel();
                    String dest = checker.controller.buildScpCommand(
                            checker.fragment,
                            checker.items,
                            checker.destination,
                            checker.controller.dialogHelper.getSelectedUri()
                    );
                    checker.showRenameDialog(dest);
                    break;
            }
        }
    }

    class EditTextClickListener implements DialogInterface.OnClickListener {
        private final TransferSizeChecker checker;
        private EditText editText;

        EditTextClickListener(TransferSizeChecker checker, EditText editText) {
            this.checker = checker;
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    String data = editText.getText().toString();

                    // The edited command text is handed unchanged to the controller, which runs it
                    // as a snippet session for this fragment.
                    checker.controller.runSnippetSession(checker.fragment, data);
                    dialog.cancel();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    InputMethodManager imm = (InputMethodManager) checker.fragment.getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before dismissing so that it does not stay open over
                    // the file view.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.dismiss();
                    break;
            }
        }
    }
}
