/*
 * Builds a local pseudo-terminal session. create first decides whether workingDirectory names a
 * custom shell, meaning any non-null value other than the default hint string. If it does, that
 * path is launched directly. Otherwise the configured local shell starts, and a StartupWriter
 * types a cd into the app's private directory followed by clear once the session's output stream
 * is ready.
 */
package com.server.auditor.ssh.client.terminal.local;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.terminal.pty.FileStreamCallback;
import app.terminal.pty.PtyTerminalSession;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.TransportType;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

public final class LocalSessionFactory implements SessionFactory<TerminalSessionBase> {

    private String workingDirectory;

    public LocalSessionFactory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /**
     * Returns true for any non-null path that differs from the default hint. Null counts as the
     * default.
     */
    private boolean isCustomShell(String shellPath) {
        if (shellPath == null) return false;
        final String defaultPath = TermiusApplication.getContext().getString(R.string.path_local_sh_hint);
        return !shellPath.equals(defaultPath);
    }

    @Override
    public TerminalSessionBase create() {
        ArrayList<String> environment = new ArrayList<>();
        boolean skipStartup = isCustomShell(workingDirectory);

        StartupWriter optionalCallback = new StartupWriter();
        optionalCallback.setSkipStartup(skipStartup);

        // The command array holds one empty string rather than zero elements.
        String commandArg = "";

        return new PtyTerminalSession(
                TransportType.Local,
                skipStartup ? workingDirectory : AppSettings.getLocalShellPath(),
                new String[]{
                        commandArg
                },
                environment,
                optionalCallback);
    }

    /**
     * Receives the PTY output stream from the session and writes the startup command into it,
     * unless skipStartup was set before the stream opened.
     */
    private static class StartupWriter implements FileStreamCallback {

        private boolean skipStartup = false;

        private void setSkipStartup(boolean skipStartup) {
            this.skipStartup = skipStartup;
        }

        @Override
        public void onOutputStreamReady(FileOutputStream fileOutputStream) {
            // With the default shell and a files dir of /x, the stream receives "cd /x/private\n
            // clear\n". Write failures are swallowed, so create still returns the session.
            if (!skipStartup) {
                String path = TermiusApplication.getContext().getFilesDir().getAbsolutePath() + "/private";
                String cdstring = "cd %s\n clear\n";
                String command = String.format(cdstring, path);

                try {
                    fileOutputStream.write(command.getBytes());
                    fileOutputStream.flush();
                } catch (IOException e) {
                    //Ignore we can't write to stream
                }
            }
        }
    }
}
