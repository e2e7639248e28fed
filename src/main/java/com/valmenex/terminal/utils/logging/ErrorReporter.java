package com.valmenex.terminal.utils.logging;

public final class ErrorReporter {

    public static final ErrorReporter INSTANCE;

    static {
        ErrorReporter errorReporter = new ErrorReporter();
        INSTANCE = errorReporter;
    }

    private ErrorReporter() {}

    private static ErrorHandler handler = new ErrorHandler() {
        @Override
        public void onError(String errorMessage) {
            timber.log.Timber.tag("Exception");
            timber.log.Timber.e(errorMessage);
        }

        @Override
        public void onAction(String action, String label) {
            timber.log.Timber.tag("Exception");
            timber.log.Timber.e("Action = %s; Label = %s;", action, label);
        }

        @Override
        public void onException(Throwable exception) {
            timber.log.Timber.e(exception);
        }

        @Override
        public void onExceptionWithMessage(Throwable exception,
                                           String detailMessage) {
            timber.log.Timber.e(exception);
        }

        @Override
        public void onUserId(Integer userId) {
            if (userId != null) {
                timber.log.Timber.d("Sentry default set userId: %s", userId);
            }
        }
    };

    public final void setHandler(ErrorHandler data) {
        handler = data;
    }

    public final void logError(String errorMessage) {
        handler.onError(errorMessage);
    }

    public final void logAction(String action, String label) {
        handler.onAction(action, label);
    }

    public final void logException(Throwable exception) {
        handler.onException(exception);
    }

    public final void logExceptionWithMessage(Throwable exception,
                                              String detailMessage) {
        handler.onExceptionWithMessage(exception, detailMessage);
    }

    public final void setUserId(Integer userId) {
        handler.onUserId(userId);
    }
}
