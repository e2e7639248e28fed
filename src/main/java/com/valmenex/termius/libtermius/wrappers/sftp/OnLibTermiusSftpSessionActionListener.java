/*
 * Callbacks through which file system transport operations report their outcome. There is one
 * method per kind of request, such as listing, changing directory, transfers, removal, size
 * queries and directory creation, plus two error routes: onError with an integer code and
 * showErrorMessage with text.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.net.Uri;
import android.view.View;

import java.util.List;

import app.sftp.model.SftpFileModel;

public interface OnLibTermiusSftpSessionActionListener {
    /**
     * LocalFileReader and LocalFileWriter use separate callback types; this integer code comes
     * from the transport operations.
     */
    void onError(int error);
    void onCdRequestFinished(boolean isFile);
    void onLsRequestFinished(List<SftpFileModel> list, String path);
    void onPutRequestFinished(String remoteFile, String localFile, View.OnClickListener clickListener);
    void onGetRequestFinished(String remoteFile, String localFile, View.OnClickListener clickListener);
    void onRmDirRequestFinished(String path, String remoteFile, View.OnClickListener clickListener);
    void onRmRequestFinished(String remoteFile, String localFile);
    void onGetHomePathRequestFinished(String path);
    void onGetPathRequestFinished(String path);
    /**
     * Carries the content URI of a transferred file, such as the one LocalFileWriter exposes
     * through getTransferFileUri.
     */
    void onTransferredUriReady(Uri fileUri);
    void onRequestSizeExecuted(int direction, boolean isFile, String path, long size);
    void onFileTransferred(int direction, boolean isFile);
    void onFilesListPrepared(int direction, boolean isFile, boolean isHidden, String path, List<SftpFileModel> list);
    void onMkDirRequestFinished(String message);
    void onChangeModeRequestFinished(String message);
    void onRenameRequestFinished(String message);
    void showErrorMessage(String exceptionMessage);
}
