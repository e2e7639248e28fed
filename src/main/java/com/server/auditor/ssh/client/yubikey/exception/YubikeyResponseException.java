/*
 * A Yubikey exception that carries a message, response bytes and a boolean flag for the caller.
 * The array reference is stored and returned as given, not copied.
 */
package com.server.auditor.ssh.client.yubikey.exception;

public class YubikeyResponseException extends YubikeyException {

    private final byte[] data;
    private final boolean flag;

    public YubikeyResponseException(String msg, byte[] data, boolean flag) {
        super(msg);
        this.data = data;
        this.flag = flag;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isFlag() {
        return flag;
    }
}
