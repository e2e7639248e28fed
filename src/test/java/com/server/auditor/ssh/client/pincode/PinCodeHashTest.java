/*
 * Checks, under Robolectric, the hashes and encodings that PIN, pattern and password code compare
 * with each other. One test writes a hashed PIN through Base64KeyValueStorage over proxied
 * SharedPreferences and checks entered digits against it. Another checks that CharBytesConverter's
 * disabled-lock values equal HashUtils digests, and a third checks that two conversion chains give
 * the same hex password.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinCodeHashTest {
    /** FourDigitPinCode's storage key. */
    private static final String PIN_KEY = "70696E5F73637265656E5F696E74656E745F636F6465";

    /**
     * Each call wraps the same "pin" preferences in a new proxy that forwards every
     * AppSharedPreferences call by reflection, so separate calls see the same entries.
     */
    private static AppSharedPreferences preferences() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("pin", Context.MODE_PRIVATE);
        return (AppSharedPreferences) Proxy.newProxyInstance(PinCodeHashTest.class.getClassLoader(),
                new Class<?>[]{AppSharedPreferences.class},
                (proxy, method, args) -> method.invoke(preferences, args));
    }

    /** As AbstractPinCode.isEnteredPinMatching: the hash of the entered digits against the stored bytes. */
    private static boolean matches(byte[] storedPin, String enteredDigits) {
        // Compares, byte by byte, the UTF-8 bytes of the entered digits' hash with the stored
        // bytes.
        return Arrays.equals(storedPin, CharBytesConverter.hash(enteredDigits).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pinCodeIsStoredHashedAndCheckedAgainstTheEnteredDigits() {
        Base64KeyValueStorage storage = new Base64KeyValueStorage(preferences());
        byte[] noPin = {(byte) 253, (byte) 252, (byte) 251, (byte) 255};

        // AbstractPinCode.hashAndStorePin, then savePin
        storage.putBytes(PIN_KEY, CharBytesConverter.hash("1234").getBytes(StandardCharsets.UTF_8));
        // noPin comes back only when the key is missing, so this reads back what putBytes wrote.
        byte[] stored = storage.getBytes2(PIN_KEY, noPin);

        assertTrue(matches(stored, "1234"));
        assertFalse(matches(stored, "1243"));
        // Only the hash was written, so no stored value is the plain digits.
        assertFalse(preferences().getAll().containsValue("1234"));

        storage.removeKey(PIN_KEY);
        // After removeKey the default comes back.
        assertArrayEquals(noPin, storage.getBytesOrDefault(PIN_KEY, noPin));
    }

    @Test
    public void disabledLockValuesAreTheSameForEveryCaller() {
        // FourDigitPinCode/SixDigitPinCode (hash), SecuritySettingsPreferences (encodePinCode,
        // encodeLockPattern) and PinLockManager (HashUtils) compare each other's stored values.
        assertEquals(CharBytesConverter.hash("disabled_pin_code"), HashUtils.getSHA256("disabled_pin_code"));
        assertEquals(CharBytesConverter.encodePinCode("disabled_pin_code_6_length"),
                HashUtils.getSHA256("disabled_pin_code_6_length"));
        assertEquals(CharBytesConverter.encodeLockPattern("disabled_lock_pattern"),
                HashUtils.getSHA1("disabled_lock_pattern"));
        // Keeps the pattern check above from passing when both helpers use one digest.
        assertNotEquals(HashUtils.getSHA256("disabled_lock_pattern"), HashUtils.getSHA1("disabled_lock_pattern"));
    }

    @Test
    public void passwordIsEncodedAsHexOfItsUtf8Bytes() {
        // ä takes two bytes in UTF-8, so these 8 characters give 9 bytes and 18 hex digits.
        char[] password = "pässword".toCharArray();

        // LoginFragment: toBytes, toHexChars, toBytes
        byte[] encoded = CharBytesConverter.toBytes(CharBytesConverter.toHexChars(CharBytesConverter.toBytes(password)));
        // RegistrationFragment: toBytes, toChars, toBytes
        byte[] registered = CharBytesConverter.toBytes(CharBytesConverter.toChars(CharBytesConverter.toBytes(password)));

        // replace drops the space, leaving one upper-case run of 18 hex digits.
        assertEquals("70C3A4737377 6F7264".replace(" ", ""), new String(encoded, StandardCharsets.UTF_8));
        // toChars on the registration path must give the same characters as toHexChars.
        assertArrayEquals(encoded, registered);
    }
}
