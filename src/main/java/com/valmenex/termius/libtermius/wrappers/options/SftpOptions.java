/*
 * Passes SFTP session events straight to a LibTermiusSshClient and turns numeric SFTP status codes
 * into localized messages. The code-to-string-resource table is filled once when the class loads.
 * Companion.getErrorByCode reads the table and falls back to a generic unknown-error message for
 * codes outside it.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import android.util.SparseIntArray;

import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.sftp.Sftp;
import com.valmenex.termius.libtermius.wrappers.LibTermiusSshClient;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class SftpOptions implements SshClient.ISftpOptions {

    /**
     * Each constant is both the status code and its key in errorsArray, giving contiguous keys
     * from 0 through 21.
     */
    private final static int ERROR_INDEX_0 = 0;
    private final static int ERROR_INDEX_1 = 1;
    private final static int ERROR_INDEX_2 = 2;
    private final static int ERROR_INDEX_3 = 3;
    private final static int ERROR_INDEX_4 = 4;
    private final static int ERROR_INDEX_5 = 5;
    private final static int ERROR_INDEX_6 = 6;
    private final static int ERROR_INDEX_7 = 7;
    private final static int ERROR_INDEX_8 = 8;
    private final static int ERROR_INDEX_9 = 9;
    private final static int ERROR_INDEX_10 = 10;
    private final static int ERROR_INDEX_11 = 11;
    private final static int ERROR_INDEX_12 = 12;
    private final static int ERROR_INDEX_13 = 13;
    private final static int ERROR_INDEX_14 = 14;
    private final static int ERROR_INDEX_15 = 15;
    private final static int ERROR_INDEX_16 = 16;
    private final static int ERROR_INDEX_17 = 17;
    private final static int ERROR_INDEX_18 = 18;
    private final static int ERROR_INDEX_19 = 19;
    private final static int ERROR_INDEX_20 = 20;
    private final static int ERROR_INDEX_21 = 21;
    /**
     * Single shared instance through which callers reach getErrorByCode without an SftpOptions
     * object.
     */
    public static final Companion Companion = new Companion();
    /**
     * Maps status code to string resource id. The static block fills it before any lookup can run.
     */
    private final static SparseIntArray errorsArray = new SparseIntArray();

    static {
        // Entries must stay contiguous from 0, because getErrorByCode uses size() as the upper
        // bound.
        errorsArray.put(ERROR_INDEX_0, R.string.sftp_error_ok);
        errorsArray.put(ERROR_INDEX_1, R.string.sftp_error_end_of_file);
        errorsArray.put(ERROR_INDEX_2, R.string.sftp_error_no_such_file);
        errorsArray.put(ERROR_INDEX_3, R.string.sftp_error_permission_denied);
        errorsArray.put(ERROR_INDEX_4, R.string.sftp_error_failure);
        errorsArray.put(ERROR_INDEX_5, R.string.sftp_error_bad_message);
        errorsArray.put(ERROR_INDEX_6, R.string.sftp_error_no_connection);
        errorsArray.put(ERROR_INDEX_7, R.string.sftp_error_connection_lost);
        errorsArray.put(ERROR_INDEX_8, R.string.sftp_error_operation_unsupported);
        errorsArray.put(ERROR_INDEX_9, R.string.sftp_error_invalid_handle);
        errorsArray.put(ERROR_INDEX_10, R.string.sftp_error_no_such_path);
        errorsArray.put(ERROR_INDEX_11, R.string.sftp_error_file_already_exist);
        errorsArray.put(ERROR_INDEX_12, R.string.sftp_error_write_protect);
        errorsArray.put(ERROR_INDEX_13, R.string.sftp_error_no_media);
        errorsArray.put(ERROR_INDEX_14, R.string.sftp_error_no_space_on_file_system);
        errorsArray.put(ERROR_INDEX_15, R.string.sftp_error_quota_exceeded);
        errorsArray.put(ERROR_INDEX_16, R.string.sftp_error_unknown_principal);
        errorsArray.put(ERROR_INDEX_17, R.string.sftp_error_lock_conflict);
        errorsArray.put(ERROR_INDEX_18, R.string.sftp_error_directory_is_not_empty);
        errorsArray.put(ERROR_INDEX_19, R.string.sftp_error_not_a_directory);
        errorsArray.put(ERROR_INDEX_20, R.string.sftp_error_invalid_filename);
        errorsArray.put(ERROR_INDEX_21, R.string.sftp_error_link_loop);
    }

    /**
     * All three callbacks call this client without a null check, so it must be non-null.
     */
    private LibTermiusSshClient libTermiusSshClient;

    public SftpOptions(LibTermiusSshClient libTermiusSshClient) {

        this.libTermiusSshClient = libTermiusSshClient;
    }

    @Override
    public void onReady(Sftp fs) {
        libTermiusSshClient.onSftpReady(fs);
    }

    @Override
    public void onDisconnect() {
        libTermiusSshClient.onDisconnected();
    }

    @Override
    public void onError(int errorNumber, int errorCode, String errorMessage) {
        libTermiusSshClient.onError(errorNumber, errorCode, errorMessage);
    }

    public final static class Companion {

        private Companion() {
            super();
        }

        /**
         * The table holds 22 entries, so codes 0 to 21 are valid. For example, 3 resolves to the
         * permission-denied text, while 22 or -1 gets the unknown-error text. The strings come
         * from the application context, so it must be available.
         */
        public final String getErrorByCode(int error) {
            return (error >= ERROR_INDEX_0 && error < errorsArray.size())
                    ? TermiusApplication.getTermiusAppContext().getString(errorsArray.get(error))
                    : TermiusApplication.getTermiusAppContext().getString(R.string.sftp_error_unknown_error);
        }

    }
}
