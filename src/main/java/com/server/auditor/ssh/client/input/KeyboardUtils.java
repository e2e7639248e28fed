/*
 * Static helpers that show or hide the soft keyboard. Each returns without effect on a null
 * argument, and the two that use the input method service also skip the call when that service is
 * null.
 */
package com.server.auditor.ssh.client.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for the editors. */
public final class KeyboardUtils {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private KeyboardUtils() {
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Hiding goes through the view's window token rather than the view itself, and flags 0
            // asks for no special behaviour.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Lets the screen open with the keyboard shown, for the field that has the focus. */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            // Only the window's soft input mode is set here, so the keyboard appears when the
            // window gets input focus rather than at once.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because the input method shows only for the focused view;
        // SHOW_IMPLICIT lets the system decline the request.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
