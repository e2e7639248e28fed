package com.server.auditor.ssh.client.group;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.group.editor.GroupEditorFragment;

/**
 * This a simple fragment for creating a new group object.
 * It uses GroupEditorFragment to interact with a user.
 */
public class CreateGroupFragment extends GroupEditorFragment {

    /**
     * @param parentGroupId Can be null, then no arguments are set.
     * @return new instance of fragment
     */
    public static CreateGroupFragment newInstance(Long parentGroupId) {
        CreateGroupFragment fragment = new CreateGroupFragment();
        if (parentGroupId != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", parentGroupId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.create_new_group;
    }
}
