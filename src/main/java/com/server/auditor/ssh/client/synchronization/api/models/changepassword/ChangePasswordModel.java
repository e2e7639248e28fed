package com.server.auditor.ssh.client.synchronization.api.models.changepassword;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The change of the account password before SRP sign-in (action_change_password): the new
 * password's hash, the salts of the keys derived from it and the vault's items encrypted anew (each
 * kind as its *ChangePasswordModel writes it). The server answers with the new API key.
 */
public class ChangePasswordModel {

    @SerializedName("password")
    public String password;

    @SerializedName("salt")
    public String salt;

    @SerializedName("hmac_salt")
    public String hmacSalt;

    @SerializedName("objects")
    public List<JsonObject> objects;
}
