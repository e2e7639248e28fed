/*
 * Turns a local port-knocking database record into sync bulk payloads in two shapes: V3, which
 * takes the title and expression as separate fields, and V5, which takes them as one JSON string
 * merged over the record's stored content. Both shapes resolve the linked host through
 * prepareHostId, which reads the injected hosts adapter. The settings object goes to the base
 * creator, which supplies prepareIdOnServer.
 */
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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PortKnockingBulkCreator extends BaseBulkApiCreator<PortKnockingBulk, PortKnockingBulkV3, PortKnockingBulkV5, PortKnockingDBModel> {
    /**
     * Prefix for the fallback host reference, used when the host has no server id.
     */
    private static final String hostIdPrefix = "host_set/";
    public static final Companion Companion = new Companion(null);
    private final HostsDBAdapter hostDBAdapter;
    private final ContentPatcher<PortKnockingContent> contentPatcher;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public PortKnockingBulkCreator(HostsDBAdapter hostDBAdapter, AppSettings termiusStorage, ContentPatcher<PortKnockingContent> contentPatcher) {
        super(termiusStorage);
        Intrinsics.checkNotNullParameter(hostDBAdapter, "hostDBAdapter");
        Intrinsics.checkNotNullParameter(termiusStorage, "termiusStorage");
        Intrinsics.checkNotNullParameter(contentPatcher, "contentPatcher");
        this.hostDBAdapter = hostDBAdapter;
        this.contentPatcher = contentPatcher;
    }

    // Uses the host's server id when known, otherwise a local "host_set/<id>" reference.
    private final Object prepareHostId(Long hostId) {
        Object o;
        if (hostId != null) {
            HostDBModel hostDBModel = (HostDBModel) this.hostDBAdapter.getItemByRemoteId(hostId);
            // If the host lookup finds nothing or the host has no server id, a local reference is
            // built instead; for example, hostId 7 becomes "host_set/7". A null hostId gives null,
            // so the payload carries no host.
            if (hostDBModel == null || (o = hostDBModel.getIdOnServer()) == null) {
                o = Intrinsics.stringPlus(hostIdPrefix, hostId);
            }
        } else {
            o = null;
        }
        return o;
    }

    @Override
    public PortKnockingBulkV3 createV3(PortKnockingDBModel dbModel) {
        Intrinsics.checkNotNullParameter(dbModel, "dbModel");
        // The host and server id both go through the same conversion helpers that createV5 uses,
        // so the V3 and V5 payloads refer to the same host and server id.
        return new PortKnockingBulkV3(dbModel.getTitle(), dbModel.getExpression(), prepareHostId(dbModel.getHostId()), dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public PortKnockingBulkV5 createV5(PortKnockingDBModel dbModel) {
        Intrinsics.checkNotNullParameter(dbModel, "dbModel");
        String title = dbModel.getTitle();
        // Title and expression must be non-null here; a null fails fast with a
        // NullPointerException before any payload is built.
        Intrinsics.checkNotNullExpressionValue(title, "dbModel.title");
        String expression = dbModel.getExpression();
        Intrinsics.checkNotNullExpressionValue(expression, "dbModel.expression");
        // The new title and expression are patched over the record's existing content JSON, and
        // that string takes the place of separate title and expression fields.
        return new PortKnockingBulkV5(this.contentPatcher.createPatchedJsonString(new PortKnockingContent(title, expression, 1), dbModel.getContent()), prepareHostId(dbModel.getHostId()), dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
