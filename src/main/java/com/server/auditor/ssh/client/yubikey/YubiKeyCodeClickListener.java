package com.server.auditor.ssh.client.yubikey;

/** Told which YubiKey code the user picked. */
public interface YubiKeyCodeClickListener {
    void onItemClick(YubiKeyCode yubiKeyCode);
}
