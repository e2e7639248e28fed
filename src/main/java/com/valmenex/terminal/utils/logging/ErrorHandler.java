package com.valmenex.terminal.utils.logging;

// Where the ErrorReporter hands errors, actions, exceptions and the user id.
public interface ErrorHandler {

    void onError(String errorMessage);

    void onAction(String action, String label);

    void onException(Throwable exception);

    void onExceptionWithMessage(Throwable exception, String detailMessage);

    void onUserId(Integer userId);
}
