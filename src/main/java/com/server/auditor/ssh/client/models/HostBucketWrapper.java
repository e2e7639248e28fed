package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/** An S3 bucket offered as a place to open: the connection (keys, bucket, region) that opens it. */
public class HostBucketWrapper {

    private final SftpFragment.S3Connection s3Connection;

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        this.s3Connection = s3Connection;
    }

    public SftpFragment.S3Connection getS3Connection() {
        return s3Connection;
    }
}
