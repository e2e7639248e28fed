package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import app.sftp.model.SftpFileModel;

/** The entries of one folder listed while a folder is scanned, or that its listing failed. */
public interface LsCallback {
    void lsFinishedSuccess(List<SftpFileModel> list);

    void lsFinishedError();
}
