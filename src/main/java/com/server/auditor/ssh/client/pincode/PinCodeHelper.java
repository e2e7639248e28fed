/*
 * Stores a boolean as the salt followed by "true" or "false" and reads it back, returning the
 * default when the salt prefix does not match.
 */
package com.server.auditor.ssh.client.pincode;

public final class PinCodeHelper {
    // Flags are stored as the salt followed by the boolean text.
    public static final boolean readFlag(String value, String salt, boolean defaultValue) {
        // Four is the length of "true", the shortest valid suffix; with salt "ab", the value
        // "abfa" passes this check but parses as false.
        if (value.length() < salt.length() + 4) {
            return defaultValue;
        }
        return value.subSequence(0, salt.length()).equals(salt)
            ? Boolean.parseBoolean(value.subSequence(salt.length(), value.length()).toString())
            : defaultValue;
    }

    public static final String writeFlag(boolean value, String salt) {
        return salt + value;
    }
}
