/*
 * Reuses the generic host chooser and only supplies the DigitalOcean single and plural messages
 * for the imported-host count. The host items, group and tags are set on it by the fragment that
 * creates it.
 */
package com.server.auditor.ssh.client.digitalocean.droplets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.chooser.HostChooserFragment;

public class ImportFragmentBase<T> extends HostChooserFragment<T> {

    @Override // com.server.auditor.ssh.client.iaas.base.chooser.HostChooserFragment
    protected int getPluralStringRes() {
        return R.string.do_imported_many_hosts;
    }

    @Override // com.server.auditor.ssh.client.iaas.base.chooser.HostChooserFragment
    protected int getSingleStringRes() {
        return R.string.do_imported_one_host;
    }
}
