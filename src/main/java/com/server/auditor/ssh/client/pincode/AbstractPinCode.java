/*
 * Holds the state of one PIN entry session: typed digits collect in a string builder, are hashed
 * into UTF-8 bytes, and are compared with the PIN loaded from secure storage. initPin must run
 * first, because it loads the stored value (with the subclass default as fallback) and fills the
 * default and disabled markers that the comparison methods read. Subclasses set the length, both
 * markers and the storage key. The confirm, changed and setup flags are plain setters that callers
 * read back.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class AbstractPinCode implements PinScreenContract.PinCodeState {
    private boolean confirmPending;
    private final SecureStorage storage;
    // PIN values are kept as the bytes of the SHA-256 string of the entered digits.
    private byte[] pin;
    /**
     * Default marker from the subclass; it stays null until initPin runs.
     */
    private byte[] defaultPin;
    /**
     * Marker meaning the PIN is turned off; resetToEmptyPin copies it into pin, and isEmptyPin
     * tests for it.
     */
    private byte[] emptyPin;
    private boolean pinChanged;
    private boolean pinSetupRequired;
    /**
     * Raw digits typed so far; appendDigit refuses digits once the builder reaches getPinLength.
     */
    private final StringBuilder pinBuilder;

    public AbstractPinCode(SecureStorage keyValueStorage) {
        this.storage = keyValueStorage;
        this.pinBuilder = new StringBuilder();
    }

    @Override
    public void setConfirmPending(boolean value) {
        this.confirmPending = value;
    }

    @Override
    public void savePin() {
        // Persists whatever pin holds in memory, so call this after hashAndStorePin or
        // resetToEmptyPin for the change to survive.
        SecureStorage secureStorage = this.storage;
        String key = storageKey();

        byte[] value = pin;

        secureStorage.putBytes(key, value);
    }

    @Override
    public boolean isNotDefaultPin() {
        byte[] currentPin = pin;

        byte[] defaultValue = defaultPin;

        return !Arrays.equals(currentPin, defaultValue);
    }

    public abstract byte[] defaultPinBytes();

    @Override
    public boolean isPinComplete() {
        return this.pinBuilder.length() == getPinLength();
    }

    public abstract byte[] emptyPinBytes();

    @Override
    public int getEnteredLength() {
        return this.pinBuilder.length();
    }

    @Override
    public boolean appendDigit(int digit) {
        // Negative digits and input past the subclass length are rejected: with a length of 4, a
        // fifth call returns false and leaves the builder unchanged.
        if (digit < 0 || this.pinBuilder.length() >= getPinLength()) {
            return false;
        }

        this.pinBuilder.append(String.valueOf(digit));
        return true;
    }

    @Override
    public boolean isPinSetupRequired() {
        return this.pinSetupRequired;
    }

    @Override
    public boolean deleteLastDigit() {
        boolean hasEntries = this.pinBuilder.length() > 0;
        // On an empty builder nothing is removed, and false tells the caller there was nothing to
        // delete.
        if (hasEntries) {
            this.pinBuilder.deleteCharAt(this.pinBuilder.length() - 1);
        }
        return hasEntries;
    }

    @Override
    public boolean isEnteredPinMatching() {
        // Hashes the typed digits the same way hashAndStorePin does, so a correct entry produces
        // identical bytes; the builder is not cleared here.
        String candidate = CharBytesConverter.hash(this.pinBuilder.toString());
        byte[] candidateBytes = candidate.getBytes(StandardCharsets.UTF_8);

        byte[] currentPin = pin;

        return Arrays.equals(currentPin, candidateBytes);
    }

    @Override
    public boolean isEmptyPin() {
        byte[] currentPin = pin;

        byte[] emptyValue = emptyPin;

        return Arrays.equals(currentPin, emptyValue);
    }

    @Override
    public void clearPinBuilder() {
        this.pinBuilder.setLength(0);
    }

    @Override
    public void resetToEmptyPin() {
        byte[] value = emptyPin;

        pin = value;
    }

    @Override
    public boolean isPinChanged() {
        return this.pinChanged;
    }

    @Override
    public void setPinChanged(boolean value) {
        this.pinChanged = value;
    }

    @Override
    public boolean isConfirmPending() {
        return this.confirmPending;
    }

    @Override
    public void hashAndStorePin() {
        // Replaces the in-memory PIN with the hash of the typed digits and empties the builder for
        // the next entry; storage is written only by savePin.
        String hashedPin = CharBytesConverter.hash(this.pinBuilder.toString());
        byte[] pinBytes = hashedPin.getBytes(StandardCharsets.UTF_8);
        this.pin = pinBytes;
        this.pinBuilder.setLength(0);
    }

    public void initPin() {
        this.defaultPin = defaultPinBytes();
        this.emptyPin = emptyPinBytes();

        SecureStorage secureStorage = this.storage;
        String key = storageKey();
        byte[] defaultValue = this.defaultPin;

        // The default marker is passed as the second argument, alongside the subclass key.
        this.pin = secureStorage.getBytes2(key, defaultValue);

        byte[] currentPin = this.pin;

        byte[] emptyValue = this.emptyPin;

        // pinChanged starts true whenever the loaded bytes differ from the disabled marker, and
        // false when the PIN was saved as disabled.
        setPinChanged(!Arrays.equals(currentPin, emptyValue));
        setConfirmPending(false);
        setPinSetupRequired(false);
    }

    public void setPinSetupRequired(boolean value) {
        this.pinSetupRequired = value;
    }

    public abstract String storageKey();
}
