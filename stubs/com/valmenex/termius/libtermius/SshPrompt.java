/*
 * Stand-in for libtermius' SshPrompt (the native libtermius is not here): one prompt of a
 * keyboard-interactive request.
 */
package com.valmenex.termius.libtermius;

public class SshPrompt {
    private final String mText;
    private final boolean mEcho;

    SshPrompt(String text, boolean echo) {
        mText = text;
        mEcho = echo;
    }

    public String getText() {
        return mText;
    }

    public boolean isEcho() {
        return mEcho;
    }
}
