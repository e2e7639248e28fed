package com.server.auditor.ssh.client.synchronization.api.models;

/** An item received from the server whose fields may fail to decrypt; reported by its id on the server. */
public interface CryptoErrorInterface {
    int getId();
}
