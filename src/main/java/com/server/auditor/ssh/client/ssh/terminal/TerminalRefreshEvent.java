/*
 * Empty marker event, posted once by SftpSessionFragment on its first start.
 */
package com.server.auditor.ssh.client.ssh.terminal;

public final class TerminalRefreshEvent {

}
