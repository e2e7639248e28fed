package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostPickerPagerFragment;

/**
 * Lets the user pick what an SFTP panel opens, on the host picker's pages: the device's storage
 * (answered as the "local_storage" extra), a vault host ("host") or an S3 bucket ("bucket").
 * SftpFileSystemFragment starts it (with "is_in_terminal") and reads the result.
 */
public class SftpHostPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sftp_host_picker_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sftp_host_picker_container, HostPickerPagerFragment.newInstance(
                            local -> finishWith("local_storage", local),
                            host -> finishWith("host", host),
                            bucket -> finishWith("bucket", bucket)))
                    .commit();
        }
    }

    private void finishWith(String extra, Parcelable picked) {
        Intent data = new Intent();
        data.putExtra(extra, picked);
        setResult(RESULT_OK, data);
        finish();
    }
}
