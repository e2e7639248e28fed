/*
 * Stand-in for libtermius' Keygen (the native libtermius is not here): generates, reads and
 * re-encrypts SSH keys, handing on to Apache MINA sshd. Keys are written in OpenSSH format
 * (encrypted with AES-256-CTR and bcrypt when a password is given); PEM, PKCS#8, OpenSSH and
 * PuTTY private keys are read.
 */
package com.valmenex.termius.libtermius;

import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.putty.PuttyKeyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class Keygen {
    private static final String PUTTY_HEADER = "PuTTY-User-Key-File-";

    private Keygen() {
    }

    public static SshKey generateSshKey(KeygenOptions options) throws Exception {
        String keyType;
        int bits;
        switch (options.getKeyType()) {
            case SshKey.TYPE_RSA:
                keyType = KeyPairProvider.SSH_RSA;
                bits = options.getBits() > 0 ? options.getBits() : 2048;
                break;
            case SshKey.TYPE_DSA:
                keyType = KeyPairProvider.SSH_DSS;
                bits = options.getBits() > 0 ? options.getBits() : 1024;
                break;
            case SshKey.TYPE_ECDSA:
                bits = curveBits(options.getCurve(), options.getBits());
                keyType = "ecdsa-sha2-nistp" + bits;
                break;
            case SshKey.TYPE_ED25519:
                keyType = KeyPairProvider.SSH_ED25519;
                bits = 256;
                break;
            default:
                throw new IllegalArgumentException("Unknown key type " + options.getKeyType());
        }
        KeyPair keyPair = KeyUtils.generateKeyPair(keyType, bits);
        String password = options.getEncoding() == 2 ? options.getPassword() : null;
        return toSshKey(keyPair, password, options.getRounds(), options.getIncludePublicKey());
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey != null && privateKey.trim().startsWith(PUTTY_HEADER);
    }

    /** Converts a PuTTY key to OpenSSH format, still encrypted with its passphrase if keepPassphrase. */
    public static SshKey generateSshKeyFromPuttyKey(String privateKey, String passphrase, boolean keepPassphrase) {
        KeyPair keyPair = loadKeyPair(privateKey, passphrase);
        if (keyPair == null) {
            return new SshKey(-1, "", "");
        }
        try {
            return toSshKey(keyPair, keepPassphrase ? passphrase : null, 0, true);
        } catch (Exception e) {
            return new SshKey(-1, "", "");
        }
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        AtomicBoolean asked = new AtomicBoolean();
        FilePasswordProvider provider = (session, resource, retryIndex) -> {
            asked.set(true);
            return null;
        };
        try {
            load(privateKey, provider);
        } catch (Exception ignored) {
            // an encrypted key without its password does not load
        }
        return asked.get();
    }

    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String passphrase) {
        return checkPrivateKeyEncrypted(privateKey) && loadKeyPair(privateKey, passphrase) != null;
    }

    /** The key, read with oldPassword, written again under newPassword (none when null or empty). */
    public static SshKey resetPrivateKeyPassword(String privateKey, String oldPassword, String newPassword) {
        KeyPair keyPair = loadKeyPair(privateKey, oldPassword);
        if (keyPair == null) {
            return new SshKey(-1, "", "");
        }
        try {
            return toSshKey(keyPair, newPassword, 0, true);
        } catch (Exception e) {
            return new SshKey(-1, "", "");
        }
    }

    /** The key pair of a private key text, or null when it cannot be read with this passphrase. */
    static KeyPair loadKeyPair(String privateKey, String passphrase) {
        if (privateKey == null || privateKey.trim().isEmpty()) {
            return null;
        }
        try {
            return load(privateKey, FilePasswordProvider.of(passphrase));
        } catch (Exception e) {
            return null;
        }
    }

    private static KeyPair load(String privateKey, FilePasswordProvider provider) throws Exception {
        NamedResource resource = NamedResource.ofName("key");
        Iterable<KeyPair> keys;
        if (checkPrivateKeyIsPuttyKey(privateKey)) {
            Collection<KeyPair> putty = PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null, resource, provider, privateKey);
            keys = putty;
        } else {
            keys = SecurityUtils.loadKeyPairIdentities(null, resource,
                    new ByteArrayInputStream(privateKey.trim().concat("\n").getBytes(StandardCharsets.UTF_8)), provider);
        }
        Iterator<KeyPair> iterator = keys == null ? null : keys.iterator();
        if (iterator == null || !iterator.hasNext()) {
            throw new IllegalArgumentException("No key found");
        }
        return iterator.next();
    }

    static int typeOf(KeyPair keyPair) {
        String keyType = KeyUtils.getKeyType(keyPair);
        if (KeyPairProvider.SSH_RSA.equals(keyType)) return SshKey.TYPE_RSA;
        if (KeyPairProvider.SSH_DSS.equals(keyType)) return SshKey.TYPE_DSA;
        if (KeyPairProvider.SSH_ED25519.equals(keyType)) return SshKey.TYPE_ED25519;
        if (keyType != null && keyType.startsWith("ecdsa-")) return SshKey.TYPE_ECDSA;
        return -1;
    }

    private static SshKey toSshKey(KeyPair keyPair, String password, int rounds, boolean includePublicKey)
            throws Exception {
        OpenSSHKeyEncryptionContext encryption = null;
        if (password != null && !password.isEmpty()) {
            encryption = new OpenSSHKeyEncryptionContext();
            encryption.setPassword(password);
            encryption.setCipherName("AES");
            encryption.setCipherType("256");
            encryption.setCipherMode("CTR");
            if (rounds > 0) {
                encryption.setKdfRounds(rounds);
            }
        }
        ByteArrayOutputStream privateOut = new ByteArrayOutputStream();
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(keyPair, "", encryption, privateOut);
        String publicKey = includePublicKey ? PublicKeyEntry.toString(keyPair.getPublic()) : "";
        return new SshKey(typeOf(keyPair), publicKey, privateOut.toString(StandardCharsets.UTF_8.name()));
    }

    private static int curveBits(String curve, int bits) {
        if (curve != null && curve.startsWith("nistp")) {
            return Integer.parseInt(curve.substring("nistp".length()));
        }
        return bits == 384 || bits == 521 ? bits : 256;
    }

    private static final class KeyPairProvider {
        static final String SSH_RSA = org.apache.sshd.common.keyprovider.KeyPairProvider.SSH_RSA;
        static final String SSH_DSS = org.apache.sshd.common.keyprovider.KeyPairProvider.SSH_DSS;
        static final String SSH_ED25519 = org.apache.sshd.common.keyprovider.KeyPairProvider.SSH_ED25519;
    }
}
