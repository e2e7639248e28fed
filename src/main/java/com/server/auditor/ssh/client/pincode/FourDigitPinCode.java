/*
 * Four-digit PIN variant of AbstractPinCode. It supplies the length 4, a fixed four-byte default
 * marker, a disabled marker made by hashing a fixed text, and a storage key different from the
 * six-digit variant's.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FourDigitPinCode extends AbstractPinCode {
    public static final Companion companion;
    /**
     * defaultPinBytes returns this same array instance on every call, not a copy.
     */
    private static final byte[] pinBytes;

    static {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 253;
        bytes[1] = (byte) 252;
        bytes[2] = (byte) 251;
        bytes[3] = (byte) 255;
        pinBytes = bytes;
        companion = new Companion();
    }

    public FourDigitPinCode(SecureStorage keyValueStorage) {
        super(keyValueStorage);
    }

    @Override
    public byte[] defaultPinBytes() {
        return pinBytes;
    }

    @Override
    public byte[] emptyPinBytes() {
        // Hashed and then UTF-8 encoded like a typed PIN, so isEmptyPin can compare it byte for
        // byte with the in-memory value.
        String hashedEmpty = CharBytesConverter.hash("disabled_pin_code");
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = hashedEmpty.getBytes(charset);
        return bytes;
    }

    @Override
    public int getPinLength() {
        // Caps appendDigit and sets the size at which isPinComplete becomes true.
        return 4;
    }

    @Override
    public String storageKey() {
        return "70696E5F73637265656E5F696E74656E745F636F6465";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
