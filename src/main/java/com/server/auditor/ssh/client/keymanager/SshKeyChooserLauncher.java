/*
 * Opens the key chooser screen for a result with request code 12, but first checks that external
 * storage is mounted and shows a long toast instead when it is not. The result is delivered to the
 * fragment when one was given; otherwise it goes to the context, which must then be an Activity.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

public class SshKeyChooserLauncher {

    private final Fragment fragment;
    private Context context;

    /**
     * The context is required and checked here; the fragment may be null.
     */
    public SshKeyChooserLauncher(Context context, Fragment fragment) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context;
        this.fragment = fragment;
    }

    private boolean isSdCardMounted() {
        String stateExtStorage = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes, so read-only or missing storage both count as unavailable.
        return stateExtStorage.equals(Environment.MEDIA_MOUNTED);
    }

    public void openKeyChooser() {
        if (!isSdCardMounted()) {
            Toast.makeText(context, context.getString(R.string.sd_card_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        Intent keyChooserActivity = new Intent(context, SshKeyChooserActivity.class);
        keyChooserActivity.setAction(Intent.ACTION_MAIN);

        // With no fragment, the context is cast to Activity, so a non-Activity context would fail
        // with ClassCastException at this point.
        if (fragment == null) {
            ((Activity) context).startActivityForResult(keyChooserActivity, 12);
        } else {
            fragment.startActivityForResult(keyChooserActivity, 12);
        }
    }
}
