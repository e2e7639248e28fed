/*
 * Holds one SRP-6a client exchange as mutable state, so calls follow an order: configure,
 * getPublicValue to send A, acceptServerPublicValue with B, generateClientProof,
 * validateServerProof, then getSaltedSecretKey; generateVerifier needs only configure. Expected
 * failures come back as false or an empty value and leave a code and message for getLastErrorCode
 * and getLastErrorMessage. The session keeps its own copies of password and salt until dispose or
 * the next configure wipes the password and drops the rest.
 */
package com.server.auditor.ssh.client.app.repo;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.agreement.srp.SRP6Client;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.SRP6GroupParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * The client side of the SRP-6a exchange of sign-in (gRPC login, security token) and the verifier
 * that registration and a password change send: group RFC 5054 2048-bit, SHA-256, identity the
 * server's identifier, password the encoded password bytes. Public values, proofs and the verifier
 * travel as Base64 of their unsigned big-endian bytes. The key of a session (which the server
 * encrypts the API key with) is HKDF-SHA256 of the SRP session key under the session salt.
 */
public final class SrpClientSession {
    /**
     * Values of lastErrorCode; NOT_CONFIGURED also covers asking for a proof before a server
     * public value was accepted.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_CONFIGURED = 1;
    public static final int ERROR_INVALID_ARGUMENT = 2;
    public static final int ERROR_INVALID_PUBLIC_VALUE = 3;
    public static final int ERROR_PROTOCOL = 4;

    private static final SRP6GroupParameters GROUP = SRP6StandardGroups.rfc5054_2048;
    private static final int SESSION_KEY_LENGTH = 32;

    private SRP6Client client;
    private byte[] identity;
    private byte[] password;
    private byte[] salt;
    private BigInteger publicValue;
    /**
     * Set only by a successful acceptServerPublicValue and cleared by dispose; it gates both proof
     * methods.
     */
    private boolean secretReady;
    private int lastErrorCode = ERROR_NONE;
    private String lastErrorMessage = "";

    public final boolean configure(String identifier, byte[] password, byte[] salt) {
        // Disposing first means a failed reconfigure leaves an empty session, not the previous
        // one.
        dispose();
        if (identifier == null || password == null || salt == null || salt.length == 0) {
            return fail(ERROR_INVALID_ARGUMENT, "Identifier, password and salt are required");
        }
        this.identity = identifier.getBytes(StandardCharsets.UTF_8);
        // Copies, so the caller may wipe or reuse its arrays; dispose zeroes the copy of the
        // password.
        this.password = password.clone();
        this.salt = salt.clone();
        this.client = new SRP6Client();
        this.client.init(GROUP, new SHA256Digest(), new SecureRandom());
        // Picks a fresh random private value and computes A from it, so each configure yields a
        // different public value.
        this.publicValue = this.client.generateClientCredentials(this.salt, this.identity, this.password);
        return succeed();
    }

    public final boolean acceptServerPublicValue(String serverPublicValue) {
        if (this.client == null) {
            return fail(ERROR_NOT_CONFIGURED, "Session is not configured");
        }
        try {
            // BouncyCastle rejects a B that is zero modulo N with CryptoException; bad or empty
            // Base64 surfaces as IllegalArgumentException from decode.
            this.client.calculateSecret(decode(serverPublicValue));
            this.secretReady = true;
            return succeed();
        } catch (CryptoException | IllegalArgumentException e) {
            return fail(ERROR_INVALID_PUBLIC_VALUE, "Invalid server public value");
        }
    }

    public final String getPublicValue() {
        // Empty before configure or after dispose; this getter leaves the last error untouched.
        return this.publicValue == null ? "" : encode(this.publicValue);
    }

    public final String generateClientProof() {
        if (!this.secretReady) {
            fail(ERROR_NOT_CONFIGURED, "Server public value was not accepted");
            return "";
        }
        try {
            // M1 depends on A, B and the shared secret, so it exists only after
            // acceptServerPublicValue.
            return encode(this.client.calculateClientEvidenceMessage());
        } catch (CryptoException e) {
            fail(ERROR_PROTOCOL, e.getMessage());
            return "";
        }
    }

    public final boolean validateServerProof(String serverProof) {
        if (!this.secretReady) {
            return fail(ERROR_NOT_CONFIGURED, "Server public value was not accepted");
        }
        try {
            // A mismatch and a malformed proof give the same code and message.
            if (this.client.verifyServerEvidenceMessage(decode(serverProof))) {
                return succeed();
            }
            return fail(ERROR_PROTOCOL, "Server proof does not match");
        } catch (CryptoException | IllegalArgumentException e) {
            return fail(ERROR_PROTOCOL, "Server proof does not match");
        }
    }

    /** The session's key under the given salt; empty when the exchange has not reached a session key. */
    public final byte[] getSaltedSecretKey(byte[] salt) {
        try {
            // BouncyCastle's SRP6Client yields the session key only after the client proof and a
            // verified server proof; before that, or with no configured client, the call throws
            // and lands in the catch below.
            byte[] sessionKey = BigIntegers.asUnsignedByteArray(this.client.calculateSessionKey());
            HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
            // The salt here is the argument, not the SRP salt given to configure; with no info,
            // HKDF expands into the 32 bytes of the key.
            hkdf.init(new HKDFParameters(sessionKey, salt, null));
            byte[] key = new byte[SESSION_KEY_LENGTH];
            hkdf.generateBytes(key, 0, key.length);
            succeed();
            return key;
        } catch (CryptoException | RuntimeException e) {
            fail(ERROR_PROTOCOL, "Session key is not ready");
            return new byte[0];
        }
    }

    /** The verifier of the configured identifier, password and salt, as the server keeps it. */
    public final String generateVerifier() {
        if (this.client == null) {
            fail(ERROR_NOT_CONFIGURED, "Session is not configured");
            return "";
        }
        // Computes v = g^x mod N from the configured salt, identity and password; it needs no
        // server value, so it can be sent straight after configure.
        SRP6VerifierGenerator generator = new SRP6VerifierGenerator();
        generator.init(GROUP, new SHA256Digest());
        succeed();
        return encode(generator.generateVerifier(this.salt, this.identity, this.password));
    }

    public final int getLastErrorCode() {
        return this.lastErrorCode;
    }

    public final String getLastErrorMessage() {
        return this.lastErrorMessage;
    }

    public final void dispose() {
        if (this.password != null) {
            Arrays.fill(this.password, (byte) 0);
        }
        this.client = null;
        this.identity = null;
        this.password = null;
        this.salt = null;
        this.publicValue = null;
        this.secretReady = false;
    }

    private boolean succeed() {
        this.lastErrorCode = ERROR_NONE;
        this.lastErrorMessage = "";
        return true;
    }

    private boolean fail(int code, String message) {
        this.lastErrorCode = code;
        this.lastErrorMessage = message == null ? "" : message;
        return false;
    }

    /**
     * Unsigned bytes drop the sign byte: 255 becomes the single byte FF, Base64 "/w==", where
     * toByteArray would give 00 FF.
     */
    private static String encode(BigInteger value) {
        return Base64.encodeToString(BigIntegers.asUnsignedByteArray(value), Base64.NO_WRAP);
    }

    private static BigInteger decode(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("empty value");
        }
        // Signum 1 reads the bytes as positive, so "/w==" decodes back to 255 and not to -1.
        return new BigInteger(1, Base64.decode(value, Base64.DEFAULT));
    }
}
