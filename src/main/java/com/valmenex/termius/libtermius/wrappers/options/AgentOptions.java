/*
 * Holds the agent-forwarding flag and the agent storage handed to SshClient, both fixed at
 * construction. The class is abstract, so only subclasses can be instantiated.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.SshAgentStorage;
import com.valmenex.termius.libtermius.SshClient;

public abstract class AgentOptions implements SshClient.IAgentOptions {

    private final boolean isEnabled;
    private final SshAgentStorage sshAgentStorage;

    public AgentOptions(boolean enabled, SshAgentStorage sshAgentStorage) {
        this.isEnabled = enabled;
        this.sshAgentStorage = sshAgentStorage;
    }

    @Override
    public SshAgentStorage getStorage() {
        return sshAgentStorage;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }
}
