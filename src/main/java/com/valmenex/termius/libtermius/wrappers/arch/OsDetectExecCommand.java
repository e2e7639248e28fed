/*
 * Runs a shell script over an SSH exec channel to find out the remote operating system, and stores
 * the type on the owning client when the output can be recognized. onResponse accepts the result
 * only when the exit code is 0 and TerminalParser.detectOsType returns something other than
 * Unknown. For other systems, getAlternativeExecCommand supplies a RouterOsDetectExecCommand with
 * the same client and the same close-after-execute flag.
 */
package com.valmenex.termius.libtermius.wrappers.arch;

import app.terminal.type.OsType;
import com.valmenex.terminal.utils.TerminalParser;
import com.valmenex.termius.libtermius.wrappers.LibTermiusSshClient;

public class OsDetectExecCommand extends ExecCommand {

    private static final String RESPONSE_BAD_COMMAND = "bad command";

    private static final String OS_DETECT_SCRIPT = "sh -c 'HISTFILE=;SA_OS_TYPE=\"Linux\"\n" +
            "REAL_OS_NAME=`uname`\n" +
            "if [ \"$REAL_OS_NAME\" != \"$SA_OS_TYPE\" ] ;\n" +
            "then\n" +
            "\techo `uname` \n" +
            "else\n" +
            "DISTRIB_ID=\\\"`cat /etc/*release`\\\"\n" +
            "\techo $REAL_OS_NAME;\n" +
            "\techo $DISTRIB_ID;\n" +
            "fi;\n" +
            "exit;'\n";

    public OsDetectExecCommand() {

    }

    public OsDetectExecCommand(boolean isOneTime) {
        super(isOneTime);
    }

    @Override
    public String getCommand() {
        return OS_DETECT_SCRIPT;
    }

    @Override
    public ExecCommand getAlternativeExecCommand() {
        // The fallback keeps this command's one-time flag and must also get the client, or a
        // detected type would have nowhere to be stored.
        ExecCommand alternativeCommand = new RouterOsDetectExecCommand(this.closeAfterExecute());
        alternativeCommand.setLibTermiusSshClient(mLibTermiusSshClient);
        return alternativeCommand;
    }

    @Override
    public boolean onResponse(int code, String result) {
        // A recognized type still returns true when no client is attached; the type is then simply
        // not recorded.
        if (code == 0) {
            OsType osType = TerminalParser.detectOsType(result);
            if (osType != OsType.Unknown) {
                LibTermiusSshClient client = this.mLibTermiusSshClient;
                if (client != null) {
                    client.setOSType(osType);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onError(int errorNumber, int errorCode, String errorMessage) {

    }
}
