package com.valmenex.terminal.transport.ssh.verification;

/** Told when the exec command that starts mosh-server on the host fails (type, code and message of the error). */
public interface MoshErrorListener {
    void onError(int errorType, int errorCode, String errorMessage);
}
