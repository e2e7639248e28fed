/*
 * Routes error messages, user actions, exceptions and user ids through one replaceable
 * ErrorHandler kept in a static field; the default handler writes everything to Timber. Callers
 * use the static log methods, and setHandler swaps the sink for every later call. report goes
 * through INSTANCE but reaches the same handler as logException.
 */
package com.valmenex.terminal.utils.logging;

import timber.log.Timber;

public final class ErrorReporter {

    public static final ErrorReporter INSTANCE;

    static {
        ErrorReporter errorReporter = new ErrorReporter();
        INSTANCE = errorReporter;
    }

    private ErrorReporter() {}

    /**
     * Default sink: onExceptionWithMessage drops detailMessage and logs only the throwable, and
     * onUserId logs nothing when the id is null.
     */
    private static ErrorHandler handler = new ErrorHandler() {
        @Override
        public void onError(String errorMessage) {
            // Timber's tag applies only to the next log call, so it must be set right before each
            // Timber.e.
            Timber.tag("Exception");
            Timber.e(errorMessage);
        }

        @Override
        public void onAction(String action, String label) {
            Timber.tag("Exception");
            Timber.e("Action = %s; Label = %s;", action, label);
        }

        @Override
        public void onException(Throwable exception) {
            Timber.e(exception);
        }

        @Override
        public void onExceptionWithMessage(Throwable exception,
                                           String detailMessage) {
            Timber.e(exception);
        }

        @Override
        public void onUserId(Integer userId) {
            if (userId != null) {
                Timber.i("Sentry default set userId: %s", userId);
            }
        }
    };

    public static void report(Throwable exception) {
        INSTANCE.logException(exception);
    }

    /**
     * Takes effect for all later calls of every log method, because they read the static field
     * each time.
     */
    public static void setHandler(ErrorHandler data) {
        handler = data;
    }

    public static void logError(String errorMessage) {
        handler.onError(errorMessage);
    }

    public static void logAction(String action, String label) {
        handler.onAction(action, label);
    }

    public static void logException(Throwable exception) {
        handler.onException(exception);
    }

    public static void logExceptionWithMessage(Throwable exception,
                                              String detailMessage) {
        handler.onExceptionWithMessage(exception, detailMessage);
    }

    public static void setUserId(Integer userId) {
        handler.onUserId(userId);
    }
}
