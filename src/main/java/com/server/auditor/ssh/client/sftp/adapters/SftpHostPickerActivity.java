package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment;
import com.server.auditor.ssh.client.models.Host;

/**
 * Lets the user pick the host an SFTP panel connects to; answers the picked host as the "host" extra.
 * SftpFileSystemFragment starts it (with "is_in_terminal") and reads the result.
 */
public class SftpHostPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sftp_host_picker_activity);
        if (savedInstanceState == null) {
            HostListFragment hostsFragment = new HostListFragment();
            hostsFragment.setPickerType(HostGroupsBaseFragment.HostPickerType.SFTP);
            hostsFragment.openGroup(null);
            hostsFragment.setListener(this::onHostSelected);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sftp_host_picker_container, hostsFragment).commit();
        }
    }

    private void onHostSelected(Host host) {
        Intent data = new Intent();
        data.putExtra("host", (android.os.Parcelable) host);
        setResult(RESULT_OK, data);
        finish();
    }
}
