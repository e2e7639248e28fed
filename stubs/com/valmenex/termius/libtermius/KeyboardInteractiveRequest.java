/*
 * Stand-in for libtermius' KeyboardInteractiveRequest (the native libtermius is not here): the
 * server's keyboard-interactive prompts; the app answers with resolve(answers) or cancel().
 */
package com.valmenex.termius.libtermius;

public class KeyboardInteractiveRequest extends PendingRequest {
    private final String mName;
    private final String mInstruction;
    private final SshPrompt[] mPrompts;
    private volatile String[] mAnswers;

    KeyboardInteractiveRequest(String name, String instruction, SshPrompt[] prompts) {
        mName = name;
        mInstruction = instruction;
        mPrompts = prompts;
    }

    public String getName() {
        return mName;
    }

    public String getInstruction() {
        return mInstruction;
    }

    public SshPrompt[] getPrompts() {
        return mPrompts;
    }

    public void resolve(String[] answers) {
        mAnswers = answers;
        answer(true);
    }

    String[] getAnswers() {
        return mAnswers;
    }
}
