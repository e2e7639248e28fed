/*
 * Creates Material snackbars whose message text takes the mainActiveColor attribute of the given
 * context's theme. The two factories differ only in taking a string resource or a CharSequence.
 * Each returns the snackbar unshown, so the caller must call show.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;

public class SnackbarFactory {

    @NonNull
    public static Snackbar makeSnackbar(Context context, View view, @StringRes int text, @Snackbar.Duration int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // snackbar_text is the message TextView inside the Snackbar layout. Its color is resolved
        // from the passed context, not from the view's context.
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        int snackBarTextColor = ThemeUtils.resolveThemeColor(context, R.attr.mainActiveColor);
        snackbarTextView.setTextColor(snackBarTextColor);
        return snackbar;
    }

    @NonNull
    public static Snackbar makeSnackbarWithText(Context context, View view, CharSequence text, @Snackbar.Duration int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        int snackBarTextColor = ThemeUtils.resolveThemeColor(context, R.attr.mainActiveColor);
        snackbarTextView.setTextColor(snackBarTextColor);
        return snackbar;
    }

}
