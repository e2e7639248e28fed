package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;

/** DowngradeToPersonalActivity's step when the downgrade failed for another reason. */
public final class OopsFragment extends DowngradeMessageFragment {

    public OopsFragment() {
        super(R.string.unexpected_error);
    }
}
