/*
 * Empty interface that declares no methods, so implementers only gain the type.
 */
package com.server.auditor.ssh.client.transfer;

public interface SftpSessionActionListener {
}
