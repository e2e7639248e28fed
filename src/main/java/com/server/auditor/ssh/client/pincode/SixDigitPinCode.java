/*
 * Six-digit PIN variant of AbstractPinCode. It differs from the four-digit one in its length, its
 * six-byte default marker, the text hashed for its disabled marker and its storage key, so the two
 * lengths read and write separate stored entries.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class SixDigitPinCode extends AbstractPinCode {
    public static final Companion companion;
    /**
     * defaultPinBytes hands out this same instance on every call.
     */
    private static final byte[] pinBytes;

    static {
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 253;
        bytes[1] = (byte) 252;
        bytes[2] = (byte) 249;
        bytes[3] = (byte) 254;
        bytes[4] = (byte) 254;
        bytes[5] = (byte) 252;
        pinBytes = bytes;
        companion = new Companion();
    }

    public SixDigitPinCode(SecureStorage keyValueStorage) {
        super(keyValueStorage);
    }

    @Override
    public byte[] defaultPinBytes() {
        return pinBytes;
    }

    @Override
    public byte[] emptyPinBytes() {
        // Uses a text different from the four-digit variant's; it is hashed and UTF-8 encoded the
        // same way hashAndStorePin builds a typed PIN.
        String hashedEmpty = CharBytesConverter.hash("disabled_pin_code_6_length");
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = hashedEmpty.getBytes(charset);
        return bytes;
    }

    @Override
    public int getPinLength() {
        // Caps appendDigit at six digits and sets when isPinComplete becomes true.
        return 6;
    }

    @Override
    public String storageKey() {
        return "365F6C656E6774685F70696E5F636F6465";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
