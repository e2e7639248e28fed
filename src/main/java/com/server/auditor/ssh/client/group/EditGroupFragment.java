/*
 * Fragment for editing an existing group: the factory stores the group id in the arguments under
 * "edit_group_model_id", and the title resource tells it apart from other group editor screens.
 */
package com.server.auditor.ssh.client.group;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.group.editor.GroupEditorFragment;

public class EditGroupFragment extends GroupEditorFragment {

    public static EditGroupFragment newInstance(Long groupId) {
        EditGroupFragment editFragment = new EditGroupFragment();
        Bundle args = new Bundle();
        // putLong takes a primitive, so a null groupId throws NullPointerException during
        // unboxing.
        args.putLong("edit_group_model_id", groupId);
        editFragment.setArguments(args);
        return editFragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.edit_group_fragment;
    }
}
