/*
 * Wraps a callback for a connection result as a Kotlin Function1. It holds a presenter, host, rule
 * and rule database id, and when invoked it passes them to the presenter's onConnectResult along
 * with the result.
 */
package com.server.auditor.ssh.client.portforwarding;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.server.auditor.ssh.client.models.Host;

import kotlin.jvm.functions.Function1;

public final class PortForwardingSaveAction implements Function1 {
    public final BasePortForwardingPresenter fragment;
    public final Host host;
    public final IPFRule rule;
    public final long ruleDatabaseId;

    public PortForwardingSaveAction(BasePortForwardingPresenter basePortForwardingPresenter, Host host, IPFRule rule, long ruleDatabaseId) {
        this.fragment = basePortForwardingPresenter;
        this.host = host;
        this.rule = rule;
        this.ruleDatabaseId = ruleDatabaseId;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to Boolean, so any other type throws ClassCastException, while a
        // null result passes through as null. The call returns null because the Function1 return
        // value is not used.
        this.fragment.onConnectResult(this.host, this.rule, this.ruleDatabaseId, (Boolean) obj);
        return null;
    }
}
