/*
 * Stand-in for libtermius' SshAgentPromptRequest (the native libtermius is not here): the
 * question whether the forwarded agent may use the app's keys; accept() or cancel().
 */
package com.valmenex.termius.libtermius;

public class SshAgentPromptRequest extends PendingRequest {
    public void accept() {
        answer(true);
    }
}
