package com.valmenex.terminal.view;

import android.view.MotionEvent;

import java.util.ArrayList;

import app.terminal.core.KeyCode;

/**
 * A client which receives callbacks from events triggered by a TerminalView.
 */
public interface TerminalViewListener {

    void onBell();

    void onCopy();

    void onPaste();

    /** A text was sent to the session by a gesture (a double tap sends "Tab"). */
    default void onPaste(String text) {
        onPaste();
    }

    void onClose();

    void onTitleChanged(String title);

    void onViewFocused(TerminalView focusedView);

    void onViewDetached(TerminalView terminalView);

    void onViewAttached(TerminalView terminalView);

    void onKeyInput(TerminalView terminalView, KeyCode keyCode, boolean sendConfirmation);

    void onScrollChanged(int currentPosition, int maxPosition, int maxHistoryCount, int children);

    void onLinkClicked(TerminalView terminalView, ArrayList<String> links, MotionEvent motionEvent);

    void onSelectionCleared();

    void onFocusChanged(TerminalView view, boolean hasFocus);

    void onSizeChanged(TerminalView terminalView, int width, int height, int oldHeight);
}
