/*
 * Telnet settings add nothing to the remote ones but the default port 23. toDBModel saves them
 * through the shared fillDBModel, so a Telnet row holds only the id, port, colour scheme, font
 * size and charset.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;

public class TelnetProperties extends ConnectionRemoteProperties {

    public TelnetProperties() {
    }

    /**
     * The six-argument constructor leaves mNeedShowTerminal at true, so the copy sets it
     * afterwards.
     */
    public TelnetProperties(TelnetProperties other) {
        this(other.mDbId, other.mColorScheme, other.mFontSize, other.mCharset, other.mPort, other.mIdentity);
        mNeedShowTerminal = other.mNeedShowTerminal;
    }

    @Override
    protected int getDefaultPort() {
        // Used by getPortOrDefaultValue when the port is null or 0: port 0 connects to 23.
        return 23;
    }

    public TelnetProperties(Long dbId, String colorScheme, Integer fontSize, String charset, Integer port,
                            Identity identity) {
        super(dbId, colorScheme, fontSize, charset, port, identity);
    }

    /** The row these settings are saved as; the identity is linked through telnet_config_identity. */
    public TelnetRemoteConfigDBModel toDBModel() {
        return fillDBModel(new TelnetRemoteConfigDBModel());
    }
}
