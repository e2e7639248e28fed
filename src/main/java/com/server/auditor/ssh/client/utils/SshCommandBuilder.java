/*
 * Serializes an SSH target as a JSON string with command "ssh" plus host, username and port keys.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.encryption.DefaultCryptor;
import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class SshCommandBuilder {

    private static final StringCipher defaultFactory = new DefaultCryptor();

    /**
     * On Android's org.json, putting a null value removes the key, so a null hostname or username
     * is simply absent from the output.
     */
    public static String buildSshCommand(String hostname, String username, int port) throws JSONException {
        JSONObject sshCommand = new JSONObject();
        sshCommand.put("command", "ssh")
                .put("host", hostname)
                .put("username", username)
                .put("port", port);
        return sshCommand.toString();
    }
}
