/*
 * Builds the bulk item for one telnet config from its port, charset and color scheme. V3 sends the
 * three as separate fields; V5 packs them into a TelnetConfigContent that the ContentPatcher turns
 * into one JSON string together with the config's stored content.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.telnetconfig.TelnetConfigContent;

public final class TelnetConfigBulkCreator extends BaseBulkApiCreator<TelnetConfigBulk, TelnetConfigBulkV3, TelnetConfigBulkV5, TelnetRemoteConfigDBModel> {

    private final ContentPatcher<TelnetConfigContent> contentPatcher;

    public TelnetConfigBulkCreator(AppSettings termiusStorage, ContentPatcher<TelnetConfigContent> contentPatcher) {
        super(termiusStorage);
        this.contentPatcher = contentPatcher;
    }

    @Override
    public TelnetConfigBulkV3 createV3(TelnetRemoteConfigDBModel dbModel) {
        // Unlike the ssh key and tag creators, both telnet config bulk constructors take the
        // prepared id on the server before the local id, so any change to these calls has to keep
        // that order.
        return new TelnetConfigBulkV3(dbModel.getPort(), dbModel.getCharset(), dbModel.getColorScheme(),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getIdInDatabase(),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public TelnetConfigBulkV5 createV5(TelnetRemoteConfigDBModel dbModel) {
        // The content gets a fixed 1 after the three settings, the same value the tag content
        // gets.
        TelnetConfigContent telnetConfigContent = new TelnetConfigContent(dbModel.getPort(), dbModel.getCharset(),
                dbModel.getColorScheme(), 1);
        return new TelnetConfigBulkV5(contentPatcher.createPatchedJsonString(telnetConfigContent, dbModel.getContent()),
                prepareIdOnServer(dbModel.getIdOnServer()), dbModel.getIdInDatabase(),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
