package com.server.auditor.ssh.client.crypto;

/** What a field holds when its cipher text cannot be decrypted. */
public enum DecryptionFallback {
    /** The field is set to null. */
    NULL,
    /** The field keeps the text it had (it was not encrypted). */
    UNCHANGED
}
