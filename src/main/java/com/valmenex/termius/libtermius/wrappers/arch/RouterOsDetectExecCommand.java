/*
 * Sends a RouterOS command and checks whether the reply matches OsType.RouterOS. On a zero exit
 * status with matching output, it marks the client's OS type as RouterOS and reports success.
 * Otherwise it reports failure and leaves the client untouched. The constructor flag decides
 * whether the connection closes afterwards.
 */
package com.valmenex.termius.libtermius.wrappers.arch;

import app.terminal.type.OsType;

/**
 * Tried when OsDetectExecCommand finds no Unix: a MikroTik router answers this command with
 * its RouterOS identity.
 */
public class RouterOsDetectExecCommand extends ExecCommand {

    private static final String ROUTER_OS_DETECT_COMMAND = "/system resource print";

    public RouterOsDetectExecCommand(boolean isOneTime) {
        super(isOneTime);
    }

    @Override
    public String getCommand() {
        return ROUTER_OS_DETECT_COMMAND;
    }

    @Override
    public ExecCommand getAlternativeExecCommand() {
        return null;
    }

    @Override
    public boolean onResponse(int code, String result) {
        if (code == 0 && result != null && OsType.RouterOS.match(result)) {
            if (mLibTermiusSshClient != null) {
                mLibTermiusSshClient.setOSType(OsType.RouterOS);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onError(int errorNumber, int errorCode, String errorMessage) {

    }
}
