/*
 * Holds the API credentials the sync client gets from the server as JSON: a token (or the legacy
 * key), the username, salts handed to CryptoSpec, and an optional encrypted personal key set.
 * getAuthorization joins username and key into one credential string, and saveApiKey hands the
 * whole object to ApiKeyStorage. It also passes between Android components as a Parcelable, with
 * the superclass state written first.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;

public class ApiKey extends CryptoSpec {

    @SerializedName("token")
    @Expose
    private final String mKey;
    @SerializedName("key")
    @Expose
    private String mOldKey;
    /**
     * Not exposed to Gson, so a deserialized instance has no username until setUsername is called.
     */
    private String mUsername;

    @SerializedName("personal_keyset")
    @Expose
    private EncryptedPersonalKeySet mPersonalKeySet;

    public ApiKey(String username, String apiKeyId, String salt, String hmacSalt) {
        mUsername = username;
        mKey = apiKeyId;

        setBase64Salt(salt);
        setBase64HmacSalt(hmacSalt);
    }

    /**
     * Yields "username:key"; for example user "u1" with key "k9" gives "u1:k9", and a null part
     * prints as "null".
     */
    public String getAuthorization() {
        return String.format("%s:%s", mUsername, getKey());
    }

    // Falls back to the legacy "key" field when no token is present
    public String getKey() {
        return TextUtils.isEmpty(mKey) ? mOldKey : mKey;
    }

    public EncryptedPersonalKeySet getPersonalKeySet() {
        return mPersonalKeySet;
    }

    public String getUsername() {
        return mUsername;
    }

    public void saveApiKey(SecureStorage sslizer) {
        ApiKeyStorage.INSTANCE.writeApiKey(sslizer, this);
    }

    public void setPersonalKeySet(EncryptedPersonalKeySet personalKeySet) {
        mPersonalKeySet = personalKeySet;
    }

    public void setUsername(String username) {
        mUsername = username;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields come first in the parcel, and ApiKey(Parcel) reads them back with
        // super(in) in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(mKey);
        dest.writeString(mUsername);
        dest.writeValue(mPersonalKeySet);
    }

    public static final Parcelable.Creator<ApiKey> CREATOR = new Parcelable.Creator<ApiKey>() {
        @Override
        public ApiKey createFromParcel(Parcel source) {
            return new ApiKey(source);
        }

        @Override
        public ApiKey[] newArray(int size) {
            return new ApiKey[size];
        }
    };

    public ApiKey(Parcel in) {
        // Reads in the exact order writeToParcel wrote: superclass state, then key, username, key
        // set.
        super(in);
        mKey = in.readString();
        mUsername = in.readString();
        mPersonalKeySet = (EncryptedPersonalKeySet) in.readValue(EncryptedPersonalKeySet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
