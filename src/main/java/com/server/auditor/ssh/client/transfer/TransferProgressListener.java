/*
 * Callback contract between a running transfer and whatever displays or controls its progress.
 */
package com.server.auditor.ssh.client.transfer;

public interface TransferProgressListener {
    boolean onProgress(long progress);

    void onFinish();

    void onInit(int operation, String source, String target, long max);

    void onTotalSize(long max);

    void stop();
}
