/*
 * Part of the stand-in for the native libtermius: a question that a connection puts to the app
 * (host key, keyboard-interactive, agent prompt) and waits for until it is resolved or cancelled.
 */
package com.valmenex.termius.libtermius;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class PendingRequest {
    /** How long a connection waits for the user's answer. */
    static final long ANSWER_TIMEOUT_MINUTES = 10;

    private final CountDownLatch mAnswered = new CountDownLatch(1);
    private volatile boolean mResolved;

    protected void answer(boolean resolved) {
        if (mAnswered.getCount() > 0) {
            mResolved = resolved;
            mAnswered.countDown();
        }
    }

    /** Waits for the answer; false when cancelled, not answered in time, or interrupted. */
    boolean await() {
        try {
            return mAnswered.await(ANSWER_TIMEOUT_MINUTES, TimeUnit.MINUTES) && mResolved;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void cancel() {
        answer(false);
    }
}
