package com.server.auditor.ssh.client.yubikey;

/** A one-time code read from a YubiKey, offered for a keyboard-interactive prompt. */
public final class YubiKeyCode {
    private final String mName;
    private final String mCode;

    public YubiKeyCode(String name, String code) {
        mName = name;
        mCode = code;
    }

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }
}
