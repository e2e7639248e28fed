/*
 * Callback that receives a single computed total size as a long.
 */
package com.server.auditor.ssh.client.transfer;

public interface SftpCalcSizeListener {

    void onSizeCalculated(long totalSize);
}
