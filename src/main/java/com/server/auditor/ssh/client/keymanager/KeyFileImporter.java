/*
 * Reads an SSH private key from a path, plus an optional public key from the same path with ".pub"
 * appended, and returns both in a new SshKeyDBModel with an empty passphrase. importKey does the
 * checks and calls readFileBytes for the raw reads. A failed private key read is thrown to the
 * caller, while a failed public key read becomes an empty string.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.valmenex.termius.libtermius.Keygen;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyFileImporter {
    /**
     * Copies the file in 1024-byte chunks into an in-memory buffer, writing only the count each
     * read returns, so a short final chunk adds no stale bytes.
     */
    private byte[] readFileBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream to = new ByteArrayOutputStream();
        int content;
        byte[] contentChars = new byte[1024];
        while ((content = in.read(contentChars)) != -1) {
            to.write(contentChars, 0, content);
        }
        to.flush();
        to.close();
        in.close();
        return to.toByteArray();
    }

    private String readPrivateKey(File file) throws IOException {
        // Bytes are decoded with the platform default charset.
        return new String(readFileBytes(file));
    }

    /**
     * Any read failure is printed and yields an empty string, so a missing or unreadable public
     * key never stops the import.
     */
    private String readPublicKeyOrEmpty(File file) {
        try {
            return new String(readFileBytes(file));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public SshKeyDBModel importKey(String privateKeyPath) throws IOException {
        return importKey(privateKeyPath, null);
    }

    /**
     * An empty or null label falls back to the full private key path, so importing
     * "/sdcard/id_rsa" gives that key the label "/sdcard/id_rsa".
     */
    SshKeyDBModel importKey(String privateKeyPath, String label) throws IOException {
        if (TextUtils.isEmpty(label)) {
            label = privateKeyPath;
        }
        String publicKeyPath = privateKeyPath + ".pub";

        File privateKeyFile = new File(privateKeyPath);
        File publicKeyFile = new File(publicKeyPath);

        String privateKeyValue = readPrivateKey(privateKeyFile);
        // Both key texts are capped at 10000 characters, and longer input is rejected with
        // IllegalArgumentException.
        if (privateKeyValue.length() > 10000) {
            throw new IllegalArgumentException("Private key is too long");
        }
        // The key is accepted if the PuTTY check passes or the text starts with "-----". The
        // activity's private key validators use the same test.
        if (!Keygen.checkPrivateKeyIsPuttyKey(privateKeyValue)
                && !privateKeyValue.startsWith("-----")) {
            throw new IllegalArgumentException("Invalid format for ssh private key");
        }

        String publicKeyValue = "";
        // The public key is read only when the ".pub" path is a regular file. Otherwise it stays
        // empty.
        if (publicKeyFile.isFile()) {
            publicKeyValue = readPublicKeyOrEmpty(publicKeyFile);
            if (publicKeyValue.length() > 10000) {
                throw new IllegalArgumentException("Public key is too long");
            }
        }

        return new SshKeyDBModel(label, "", privateKeyValue,
                TextUtils.isEmpty(publicKeyValue) ? "" : publicKeyValue);
    }
}
