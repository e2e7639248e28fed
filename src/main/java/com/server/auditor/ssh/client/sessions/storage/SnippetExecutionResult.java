package com.server.auditor.ssh.client.sessions.storage;

/**
 * The outcome of the startup snippet run in a session: its exit code, -1 while it has not ended.
 */
public class SnippetExecutionResult {
    private int sessionId;
    private int exitCode = -1;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
