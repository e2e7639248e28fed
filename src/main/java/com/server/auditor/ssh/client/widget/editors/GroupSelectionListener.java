/*
 * Declares the callback that hands a chosen group model to its listener.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupSelectionListener {
    void onGroupSelected(GroupDBModel groupDBModel);
}
