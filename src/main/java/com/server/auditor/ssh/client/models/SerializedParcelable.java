package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of the models that go whole into a Bundle or an Intent (hosts, open connections, snippets,
 * known hosts, proxies, the vault's rows): written to the parcel as a Serializable and read back as the same class, so that
 * every subclass shares this CREATOR.
 */
public abstract class SerializedParcelable implements Parcelable, Serializable {

    public static final Creator<SerializedParcelable> CREATOR = new Creator<SerializedParcelable>() {
        @Override
        public SerializedParcelable createFromParcel(Parcel in) {
            return (SerializedParcelable) in.readSerializable();
        }

        @Override
        public SerializedParcelable[] newArray(int size) {
            return new SerializedParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
