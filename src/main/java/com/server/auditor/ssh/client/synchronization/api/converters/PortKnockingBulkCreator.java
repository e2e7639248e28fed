package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.portknocking.PortKnockingContent;

import u.e0.d.g;
import u.e0.d.l;

public final class PortKnockingBulkCreator extends BaseBulkApiCreator<PortKnockingBulk, PortKnockingBulkV3, PortKnockingBulkV5, PortKnockingDBModel> {
    private static final String hostIdPrefix = "host_set/";
    public static final Companion Companion = new Companion(null);
    private final HostsDBAdapter hostDBAdapter;
    private final ContentPatcher<PortKnockingContent> contentPatcher;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }

    public PortKnockingBulkCreator(HostsDBAdapter hostDBAdapter, AppSettings termiusStorage, ContentPatcher<PortKnockingContent> contentPatcher) {
        super(termiusStorage);
        l.e(hostDBAdapter, "hostDBAdapter");
        l.e(termiusStorage, "termiusStorage");
        l.e(contentPatcher, "contentPatcher");
        this.hostDBAdapter = hostDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    // Uses the host's server id when known, otherwise a local "host_set/<id>" reference.
    private final Object prepareHostId(Long hostId) {
        Object o;
        if (hostId != null) {
            HostDBModel hostDBModel = (HostDBModel) this.hostDBAdapter.getItemByRemoteId(hostId);
            if (hostDBModel == null || (o = hostDBModel.getIdOnServer()) == null) {
                o = l.l(hostIdPrefix, hostId);
            }
        } else {
            o = null;
        }
        return o;
    }

    @Override
    public PortKnockingBulkV3 createV3(PortKnockingDBModel dbModel) {
        l.e(dbModel, "dbModel");
        return new PortKnockingBulkV3(dbModel.getTitle(), dbModel.getExpression(), prepareHostId(dbModel.getHostId()), dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public PortKnockingBulkV5 createV5(PortKnockingDBModel dbModel) {
        l.e(dbModel, "dbModel");
        String title = dbModel.getTitle();
        l.d(title, "dbModel.title");
        String expression = dbModel.getExpression();
        l.d(expression, "dbModel.expression");
        return new PortKnockingBulkV5(this.contentPatcher.createPatchedJsonString(new PortKnockingContent(title, expression, 0, 4, null), dbModel.getContent()), prepareHostId(dbModel.getHostId()), dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
