/*
 * Specializes the host chooser for AWS by supplying the string resources for the one-host and
 * many-hosts import messages.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.chooser.HostChooserFragment;

public class AwsHostsListFragment extends HostChooserFragment {
    @Override
    protected int getPluralStringRes() {
        return R.string.aws_imported_many_hosts;
    }

    @Override
    protected int getSingleStringRes() {
        return R.string.aws_imported_one_host;
    }
}
