/*
 * Describes one item the server rejected in a bulk request: its set, its local and server ids and
 * the message, read by Gson and passed between Android components as a Parcelable. The parcel
 * holds type, local id, server id and message in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The server's answer to a bulk request that it refused for one item: which set and which item, and why. */
public class BulkBadRequest implements Parcelable {

    @SerializedName("object_type")
    private String objectType;

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("remote_id")
    private Long remoteId;

    @SerializedName("error_message")
    private String errorMessage;

    public BulkBadRequest() {
    }

    protected BulkBadRequest(Parcel in) {
        objectType = in.readString();
        // readValue and writeValue carry the Long ids because they keep null, so an id missing
        // from the answer comes out of the parcel as null, not as zero.
        localId = (Long) in.readValue(Long.class.getClassLoader());
        remoteId = (Long) in.readValue(Long.class.getClassLoader());
        errorMessage = in.readString();
    }

    public String getObjectType() {
        return objectType;
    }

    public Long getLocalId() {
        return localId;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectType);
        dest.writeValue(localId);
        dest.writeValue(remoteId);
        dest.writeString(errorMessage);
    }

    public static final Creator<BulkBadRequest> CREATOR = new Creator<BulkBadRequest>() {
        @Override
        public BulkBadRequest createFromParcel(Parcel in) {
            return new BulkBadRequest(in);
        }

        @Override
        public BulkBadRequest[] newArray(int size) {
            return new BulkBadRequest[size];
        }
    };
}
