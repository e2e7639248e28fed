package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import java.util.List;

import app.sftp.model.SftpFileModel;

/** The files found under the selected ones, whose sizes are then added up. */
public interface CalculateSizeCallback {
    void onLsResult(List<SftpFileModel> files);
}
