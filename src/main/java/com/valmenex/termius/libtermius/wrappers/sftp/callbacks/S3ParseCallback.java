package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

import java.util.List;

import app.sftp.model.SftpFileModel;
import app.terminal.type.ViewMode;

/** Told when the object listing of an S3 bucket has been read into its tree. */
public interface S3ParseCallback {
    void parseS3Finished(ViewMode sortType,
                         List<SftpFileModel> fileSystemEntries,
                         String path,
                         OnLibTermiusSftpSessionActionListener sftpActionsListener);
}
