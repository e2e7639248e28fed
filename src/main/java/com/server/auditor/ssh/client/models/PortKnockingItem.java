package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * A port knocking sequence shown among the snippets: its title, its script (the ports to knock)
 * and the saved host it knocks at by default, if any.
 */
public class PortKnockingItem extends SnippetItem {

    private final Long mHostId;

    public PortKnockingItem(PortKnockingDBModel portKnocking) {
        super(portKnocking.getTitle(), portKnocking.getExpression(), portKnocking.getIdInDatabase());
        mHostId = portKnocking.getHostId();
    }

    public Long getHostId() {
        return mHostId;
    }
}
