package com.server.auditor.ssh.client.local;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.host.local.BaseLocalEditFragment;

/**
 * This a simple fragment for creating a new local Host object.
 * It uses BaseLocalEditFragment to interact with a user.
 */
public class CreateLocalFragment extends BaseLocalEditFragment {

    /**
     * @param groupId Can be null, then no arguments are set.
     * @return new instance of fragment
     */
    public static CreateLocalFragment newInstanceForGroup(Long groupId) {
        CreateLocalFragment fragment = new CreateLocalFragment();
        if( groupId != null ) {
            Bundle args = new Bundle();
            args.putLong("group_id", groupId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.create_new_local;
    }
}
