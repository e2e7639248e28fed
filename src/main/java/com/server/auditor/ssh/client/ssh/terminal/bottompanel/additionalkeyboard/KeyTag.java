package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/** The tag of a key view of the extra-keys row: its position and the key it stands for. */
public class KeyTag {
    private final int position;
    private final String key;

    public KeyTag(int position, String key) {
        this.position = position;
        this.key = key;
    }

    public int getPosition() {
        return position;
    }

    public String getKey() {
        return key;
    }
}
