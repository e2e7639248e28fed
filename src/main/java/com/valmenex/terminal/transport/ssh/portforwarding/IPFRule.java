/*
 * A Parcelable port-forwarding rule with read access to its fields; only the local port can be
 * changed.
 */
package com.valmenex.terminal.transport.ssh.portforwarding;

import android.os.Parcelable;

public interface IPFRule extends Parcelable {

    int getId();

    String getLabel();

    String getHost();

    String getBoundAddress();

    int getRemotePort();

    int getLocalPort();

    String getType();

    boolean isAutoForwarding();

    void setLocalPort(int port);

}
