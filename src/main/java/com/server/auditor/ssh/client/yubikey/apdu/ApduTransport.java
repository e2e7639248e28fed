/*
 * A closeable channel that sends a command as bytes, returns the response bytes, and reports
 * whether it is connected.
 */
package com.server.auditor.ssh.client.yubikey.apdu;

import java.io.Closeable;

public interface ApduTransport extends Closeable {
    byte[] transceive(byte[] bytes);

    boolean isConnected();
}
