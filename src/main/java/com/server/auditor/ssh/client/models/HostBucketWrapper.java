package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/**
 * An S3 bucket offered as a place to open: the connection (keys, bucket, region) that opens it.
 * The SFTP host picker hands it back to the pane that asked (as the "bucket" extra).
 */
public class HostBucketWrapper implements Parcelable {

    private final SftpFragment.S3Connection s3Connection;

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        this.s3Connection = s3Connection;
    }

    public SftpFragment.S3Connection getS3Connection() {
        return s3Connection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(s3Connection.getAccessKey());
        dest.writeString(s3Connection.getSecretKey());
        dest.writeSerializable(s3Connection.getBucket());
        dest.writeString(s3Connection.getRegion());
    }

    public static final Creator<HostBucketWrapper> CREATOR = new Creator<HostBucketWrapper>() {
        @Override
        public HostBucketWrapper createFromParcel(Parcel in) {
            return new HostBucketWrapper(new SftpFragment.S3Connection(in.readString(), in.readString(),
                    (Bucket) in.readSerializable(), in.readString()));
        }

        @Override
        public HostBucketWrapper[] newArray(int size) {
            return new HostBucketWrapper[size];
        }
    };
}
