/*
 * SSH settings section that behaves like SshPropertiesEditor but hides the environment-variables
 * editor. It runs the full parent binding first, so environmentEditor is already set when its
 * visibility is changed.
 */
package com.server.auditor.ssh.client.hostedit;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class SshEditorWithoutEnv extends SshPropertiesEditor {
    public SshEditorWithoutEnv(Context context, FragmentManager fragmentManager, GroupDBModel group, View rootView) {
        super(context, fragmentManager, group, rootView);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        environmentEditor.setVisibility(View.GONE);
    }
}
