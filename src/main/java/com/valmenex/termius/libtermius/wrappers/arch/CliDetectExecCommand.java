/*
 * Runs "echo $SHELL" on the host and hands the output to TerminalParser.detectShell. The shell
 * type found is stored on the attached client even when it is unknown. The command counts as
 * successful only when a known shell was recognised, and no alternative command is offered.
 */
package com.valmenex.termius.libtermius.wrappers.arch;

import com.valmenex.terminal.transport.ssh.session.type.ShellType;
import com.valmenex.terminal.utils.TerminalParser;

/** Finds the login shell of the host, so that FetchHistoryExecCommand knows its history file. */
public class CliDetectExecCommand extends ExecCommand {

    private static final String SHELL_DETECT_COMMAND = "echo $SHELL";

    @Override
    public String getCommand() {
        return SHELL_DETECT_COMMAND;
    }

    @Override
    public ExecCommand getAlternativeExecCommand() {
        return null;
    }

    @Override
    public boolean onResponse(int code, String result) {
        ShellType shellType = TerminalParser.detectShell(result);
        if (mLibTermiusSshClient != null) {
            mLibTermiusSshClient.setShellType(shellType);
        }
        return shellType != ShellType.unknown;
    }

    @Override
    public void onError(int errorNumber, int errorCode, String errorMessage) {

    }
}
