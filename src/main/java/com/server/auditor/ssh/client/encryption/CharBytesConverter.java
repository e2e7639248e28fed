package com.server.auditor.ssh.client.encryption;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Conversions of secrets between chars and bytes that leave no copies behind, and the hashes of
 * PIN codes, lock patterns and storage keys.
 *
 * A password leaves its field "encoded": the upper-case hex of its UTF-8 bytes, as bytes
 * (toBytes, toHexChars, toBytes); EncryptionHelper.hexToBytes turns it back. Hashes are upper-case
 * hex strings, as the storage keys beside them ("70696E5F...") and the breach check's SHA-1.
 */
public final class CharBytesConverter {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private CharBytesConverter() {
    }

    /** The UTF-8 bytes of the chars; the intermediate buffer is wiped. */
    public static byte[] toBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    public static byte[] charsToBytes(char[] chars) {
        return toBytes(chars);
    }

    /** The hex chars of the bytes: the second step of encoding a password (see the callers). */
    public static char[] toChars(byte[] bytes) {
        return toHexChars(bytes);
    }

    public static char[] toHexChars(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return chars;
    }

    public static char[] bytesToHexChars(byte[] bytes) {
        return toHexChars(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return new String(toHexChars(bytes));
    }

    /** The encoded password as the text that the API receives. */
    public static String toCharString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return toCharString(bytes);
    }

    public static String getString(byte[] bytes) {
        return toCharString(bytes);
    }

    public static String toPasswordHash(byte[] encodedPassword) {
        return toCharString(encodedPassword);
    }

    /** SHA-256 of the password that the encoded password (hex bytes) stands for. */
    public static byte[] decodeHexAndGetSHA256(byte[] encodedPassword) {
        byte[] password = new byte[encodedPassword.length / 2];
        for (int i = 0; i + 1 < encodedPassword.length; i += 2) {
            password[i / 2] = (byte) ((Character.digit((char) encodedPassword[i], 16) << 4)
                    + Character.digit((char) encodedPassword[i + 1], 16));
        }
        byte[] hash = digest("SHA-256", password);
        Arrays.fill(password, (byte) 0);
        return hash;
    }

    /** SHA-256 of the text, as upper-case hex: PIN codes and storage keys. */
    public static String hash(String value) {
        return toHexString(digest("SHA-256", value.getBytes(StandardCharsets.UTF_8)));
    }

    /** SHA-256 of the bytes (an encoded password), as upper-case hex. */
    public static String hash(byte[] value) {
        return toHexString(digest("SHA-256", value));
    }

    public static String encodePinCode(String pinCode) {
        return hash(pinCode);
    }

    /** SHA-1 of the pattern, as upper-case hex. */
    public static String encodeLockPattern(String pattern) {
        return toHexString(digest("SHA-1", pattern.getBytes(StandardCharsets.UTF_8)));
    }

    /** The name under which a secure storage key is kept in the preferences. */
    public static String toPreferenceKey(String key) {
        return hash(key);
    }

    static byte[] digest(String algorithm, byte[] input) {
        try {
            return MessageDigest.getInstance(algorithm).digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
