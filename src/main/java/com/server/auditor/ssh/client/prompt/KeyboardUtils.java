package com.server.auditor.ssh.client.prompt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for the prompts of the connection dialog. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void showKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboardForView(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard the prompt opened (the one of the last focused field); back in a terminal
     * session the terminal keeps its own keyboard unless a tap may hide it.
     */
    public static void hideKeyboard(Activity activity, View lastFocused, boolean isTapForHideKeyboardAllowed,
                                    boolean isTerminalSession) {
        if (isTerminalSession && !isTapForHideKeyboardAllowed) {
            return;
        }
        hideKeyboardForView(activity, lastFocused);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
