/*
 * Reads the shell history of the host's user over an exec channel. The history file is chosen from
 * the shell type on the attached client, so the shell must be detected first. Success needs exit
 * status 0 and non-null output, which TerminalParser.parseHistory turns into the client's history
 * commands.
 */
package com.valmenex.termius.libtermius.wrappers.arch;

import com.valmenex.terminal.transport.ssh.session.type.ShellType;
import com.valmenex.terminal.utils.TerminalParser;

/** Reads the history file of the shell that CliDetectExecCommand found; its commands go to the client. */
public class FetchHistoryExecCommand extends ExecCommand {

    @Override
    public String getCommand() {
        // Without a client the type is unknown, which falls to the default, bash's file, as any
        // unlisted shell type does.
        ShellType shellType = mLibTermiusSshClient != null ? mLibTermiusSshClient.getShellType() : ShellType.unknown;
        switch (shellType) {
            case zsh:
                return "cat ~/.zsh_history";
            case ksh:
            case sh:
                return "cat ~/.sh_history";
            case bash:
            default:
                return "cat ~/.bash_history";
        }
    }

    @Override
    public ExecCommand getAlternativeExecCommand() {
        return null;
    }

    @Override
    public boolean onResponse(int code, String result) {
        if (code != 0 || result == null) {
            return false;
        }
        if (mLibTermiusSshClient != null) {
            mLibTermiusSshClient.setHistoryCommands(TerminalParser.parseHistory(result));
        }
        return true;
    }

    @Override
    public void onError(int errorNumber, int errorCode, String errorMessage) {

    }
}
