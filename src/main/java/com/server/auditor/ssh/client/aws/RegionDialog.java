/*
 * Shows a tappable list of the AWS SDK's known regions and publishes the tapped region's name to
 * the activity-scoped AwsCredentialsViewModel, so every observer of its region LiveData (such as
 * AwsImportFragment's region label) updates. The dialog is fully built in the constructor, and
 * show() only displays it.
 */
package com.server.auditor.ssh.client.aws;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel;

import java.util.List;

public class RegionDialog {

    private AlertDialog dialog;

    public RegionDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Names are copied in the SDK's list order, so the index the click listener receives maps
        // directly to regions[i].
        List<Region> regionList = RegionUtils.getRegions();
        CharSequence[] regions = new CharSequence[regionList.size()];
        for (int i = 0; i < regionList.size(); i++) {
            regions[i] = regionList.get(i).getName();
        }

        // Scoped to the activity, so this is the same view model instance that fragments get via
        // ViewModelProvider(activity), and the selection reaches them.
        AwsCredentialsViewModel viewModel = new ViewModelProvider(activity).get(AwsCredentialsViewModel.class);
        DialogInterface.OnClickListener listener = (dialogInterface, i) ->
                viewModel.getRegionName().setValue(regions[i].toString());

        // The negative button has no listener, so Cancel (like tapping outside, since the dialog
        // is cancelable) just dismisses without touching the view model.
        dialog = builder.setTitle(R.string.regions)
                .setCancelable(true)
                .setItems(regions, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
