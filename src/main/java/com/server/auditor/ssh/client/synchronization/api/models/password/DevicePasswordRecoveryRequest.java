package com.server.auditor.ssh.client.synchronization.api.models.password;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;

import java.util.List;

/**
 * The move of the account to a new password made on this device: the account, the SHA-256 of the
 * new password (hex), the personal key set encrypted with it, the vault's objects encrypted anew
 * and the salts the new keys were derived with. The server answers with the new API key
 * (DevicePasswordRecoveryResponse).
 */
public final class DevicePasswordRecoveryRequest {

    @SerializedName("username")
    private final String username;

    @SerializedName("password")
    private final String password;

    @SerializedName("personal_keyset")
    private final EncryptedPersonalKeySetRequest personalKeySet;

    @SerializedName("terminal_objects")
    private final List<Object> terminalObjects;

    @SerializedName("salt")
    private final String salt;

    @SerializedName("hmac_salt")
    private final String hmacSalt;

    public DevicePasswordRecoveryRequest(String username, byte[] passwordSha256,
                                         EncryptedPersonalKeySetRequest personalKeySet,
                                         List<Object> terminalObjects, String base64Salt, String base64HmacSalt) {
        this.username = username;
        StringBuilder hex = new StringBuilder();
        for (byte b : passwordSha256) {
            hex.append(String.format("%02x", b));
        }
        this.password = hex.toString();
        this.personalKeySet = personalKeySet;
        this.terminalObjects = terminalObjects;
        this.salt = base64Salt;
        this.hmacSalt = base64HmacSalt;
    }
}
