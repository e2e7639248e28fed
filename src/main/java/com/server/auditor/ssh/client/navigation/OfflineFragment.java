package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;

/** DowngradeToPersonalActivity's step when the downgrade failed offline (or timed out). */
public final class OfflineFragment extends DowngradeMessageFragment {

    public OfflineFragment() {
        super(R.string.new_crypto_network_error);
    }
}
