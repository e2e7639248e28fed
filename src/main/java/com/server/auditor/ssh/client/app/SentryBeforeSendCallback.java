/*
 * A singleton Sentry before-send hook. It hands each event and its hint object to a static helper
 * on the application class, then returns the same event object, so the hook itself never drops an
 * event.
 */
package com.server.auditor.ssh.client.app;

import io.sentry.SentryEvent;
import io.sentry.SentryOptions;

public final class SentryBeforeSendCallback implements SentryOptions.BeforeSendCallback {
    public static final SentryBeforeSendCallback INSTANCE = new SentryBeforeSendCallback();

    private SentryBeforeSendCallback() {
    }

    @Override // io.sentry.SentryOptions.BeforeSendCallback
    public final SentryEvent execute(SentryEvent sentryEvent, Object obj) {
        TermiusApplication.access$19100(sentryEvent, obj);
        return sentryEvent;
    }
}
