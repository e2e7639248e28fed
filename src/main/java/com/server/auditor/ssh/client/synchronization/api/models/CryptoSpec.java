/*
 * Holds the two base64 salts of an account's keys, filled by Gson from the JSON keys salt and
 * hmac_salt and passed between Android components as a Parcelable. The parcel holds the salt first
 * and the HMAC salt second, and the Parcel constructor reads them back in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The salts of an account's encryption keys, as the server gives them (base64). */
public class CryptoSpec implements Parcelable {

    @SerializedName("salt")
    @Expose
    private String mBase64Salt;

    @SerializedName("hmac_salt")
    @Expose
    private String mBase64HmacSalt;

    public CryptoSpec() {
    }

    /**
     * Reads must follow the order of writeToParcel; reading the HMAC salt first would silently
     * swap the two salts, since both are plain strings.
     */
    protected CryptoSpec(Parcel in) {
        mBase64Salt = in.readString();
        mBase64HmacSalt = in.readString();
    }

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public void setBase64Salt(String base64Salt) {
        mBase64Salt = base64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HmacSalt;
    }

    public void setBase64HmacSalt(String base64HmacSalt) {
        mBase64HmacSalt = base64HmacSalt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBase64Salt);
        dest.writeString(mBase64HmacSalt);
    }

    @Override
    public int describeContents() {
        // 0 because neither field is a file descriptor.
        return 0;
    }

    public static final Parcelable.Creator<CryptoSpec> CREATOR = new Parcelable.Creator<CryptoSpec>() {
        @Override
        public CryptoSpec createFromParcel(Parcel source) {
            return new CryptoSpec(source);
        }

        @Override
        public CryptoSpec[] newArray(int size) {
            return new CryptoSpec[size];
        }
    };
}
