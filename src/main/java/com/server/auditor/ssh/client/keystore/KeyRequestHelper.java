package com.server.auditor.ssh.client.keystore;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.callbacks.ByteArrayCallback;

import java.util.Arrays;

/**
 * Asks the user for the account password again (the session needs the account's key and the
 * server asked to sign in anew). The password typed is handed to the callback encoded as a
 * password leaves its field (the hex of its UTF-8 bytes, as bytes); closing the request without
 * one tells the callback that nothing comes.
 */
public class KeyRequestHelper {

    private final Context context;
    private final String message;
    private ByteArrayCallback callback;
    private AlertDialog dialog;

    public KeyRequestHelper(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void setCallback(ByteArrayCallback callback) {
        this.callback = callback;
    }

    /** Asks with this message (or the one given when made). */
    public void request(String requestMessage) {
        show(TextUtils.isEmpty(requestMessage) ? message : requestMessage);
    }

    public void start(String startMessage) {
        request(startMessage);
    }

    /** Closes the request; the callback hears that no password comes. */
    public void clear() {
        dismiss();
        if (callback != null) {
            callback.onDataCleared();
        }
    }

    /** Closes the request while another step (a two-factor code) takes over. */
    public void cancel() {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    private void show(String text) {
        dismiss();
        final EditText passwordField = new EditText(context);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint(R.string.password_edit_hint);
        dialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setView(passwordField)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    char[] password = new char[passwordField.length()];
                    passwordField.getText().getChars(0, password.length, password, 0);
                    byte[] bytes = CharBytesConverter.toBytes(password);
                    char[] hexChars = CharBytesConverter.toHexChars(bytes);
                    byte[] encoded = CharBytesConverter.toBytes(hexChars);
                    Arrays.fill(password, '\0');
                    Arrays.fill(bytes, (byte) 0);
                    Arrays.fill(hexChars, '\0');
                    dialog = null;
                    if (callback != null) {
                        callback.onDataReady(encoded);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> clear())
                .create();
        dialog.setOnDismissListener(d -> {
            if (dialog != null) {
                dialog = null;
                if (callback != null) {
                    callback.onDataCleared();
                }
            }
        });
        dialog.show();
    }
}
