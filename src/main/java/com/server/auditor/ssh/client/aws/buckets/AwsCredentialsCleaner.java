/*
 * Static helpers: clear removes a fixed list of entries from the app's secure key-value storage,
 * and the dialog helpers only ask for confirmation and hand the click to the caller's listener,
 * which decides whether to call clear.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

// Forgets the saved AWS keys (the same secure-storage keys AwsCredentialsViewModel writes) and asks before it.
public final class AwsCredentialsCleaner {
    /**
     * Used exactly as written as storage keys; clear removes each one.
     */
    private static final String[] KEYS = {
            "6150B9DD15CA7CE6C1BE16FFDD83",
            "617F64535997E3A43AE129A5C868",
            "6177735F73335F726567696F6E5F6E616D65",
            "6177735F73335F6275636B65745F6E616D65"
    };

    private AwsCredentialsCleaner() {
    }

    public static void clear() {
        SecureStorage storage = AppSettings.getInstance().getKeyValueStorage();
        for (String key : KEYS) {
            storage.remove(key);
        }
    }

    public static void showConfirmDialog(Activity activity, DialogInterface.OnClickListener onConfirm) {
        // With a null activity no dialog appears and onConfirm is never called.
        if (activity == null) return;
        // Cancel has no listener, so it only dismisses.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.forget_aws_credentials_message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the same dialog as showConfirmDialog.
     */
    public static void showForgetCredentialsDialog(Activity activity, DialogInterface.OnClickListener onConfirm) {
        showConfirmDialog(activity, onConfirm);
    }
}
