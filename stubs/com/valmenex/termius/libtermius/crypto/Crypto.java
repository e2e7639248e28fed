// Stands in for the native libtermius crypto (com.valmenex.termius.libtermius.crypto.Crypto), which
// is not here: makes the CryptoSystems the callers use, backed by BouncyCastle (see CryptoSystem).
// A password key is Argon2id of the password with the salt, as libsodium's crypto_pwhash.
package com.valmenex.termius.libtermius.crypto;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

public final class Crypto {
    private Crypto() {
    }

    public static boolean Init() {
        return true;
    }

    public static final class Systems {
        private Systems() {
        }

        /** A secret box under the key derived from the password and the salt. */
        public static CryptoSystem FromPassword(byte[] password, byte[] salt) {
            if (password == null || salt == null || salt.length < 8) {
                return CryptoSystem.failed();
            }
            Argon2Parameters parameters = new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
                    .withSalt(salt).withIterations(2).withMemoryAsKB(16 * 1024).withParallelism(1).build();
            Argon2BytesGenerator generator = new Argon2BytesGenerator();
            generator.init(parameters);
            byte[] key = new byte[CryptoSystem.KEY_SIZE];
            generator.generateBytes(password, key);
            CryptoSystem system = CryptoSystem.forSecretKey(key);
            java.util.Arrays.fill(key, (byte) 0);
            return system;
        }

        /** A secret box under a 32-byte encryption key. */
        public static CryptoSystem FromEncryptionKey(byte[] encryptionKey) {
            return CryptoSystem.forSecretKey(encryptionKey);
        }

        /** A box for the key pair: anyone with the public key encrypts, the private key decrypts. */
        public static CryptoSystem FromKeyPair(KeyPair keyPair) {
            return CryptoSystem.forKeyPair(keyPair);
        }

        /** A secret box under the encryption key that was boxed for the member's key pair. */
        public static CryptoSystem ForMember(KeyPair keyPair, byte[] encryptedKey) {
            CryptoSystem pairSystem = CryptoSystem.forKeyPair(keyPair);
            byte[] key = pairSystem.decrypt(encryptedKey);
            pairSystem.dispose();
            if (key == null) {
                return CryptoSystem.failed();
            }
            CryptoSystem system = CryptoSystem.forSecretKey(key);
            java.util.Arrays.fill(key, (byte) 0);
            return system;
        }

        public static CryptoSystem ForMember(byte[] publicKey, byte[] privateKey, byte[] encryptedKey) {
            return ForMember(new KeyPair(publicKey, privateKey), encryptedKey);
        }
    }
}
