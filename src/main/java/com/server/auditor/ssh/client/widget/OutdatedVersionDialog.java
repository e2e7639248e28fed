package com.server.auditor.ssh.client.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.MarketLinkHelper;

/**
 * Told when the server no longer accepts this version of the app ("VIEW_OUTDATE_ALERT"): says so
 * and offers the app's store page to update it.
 */
public class OutdatedVersionDialog {

    private final Activity activity;

    public OutdatedVersionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.outdated_app_error_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> openMarket())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void openMarket() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(MarketLinkHelper.getMarketUrl(activity))));
        } catch (ActivityNotFoundException ignored) {
            // no store on the device
        }
    }
}
