/*
 * Static Android helpers that each stand alone: reading the app's version name, toggling the soft
 * keyboard, checking connectivity, masking text, and building a "user@host[:port]" label. The only
 * shared state is the constant format strings. formatUri passes a URI's parts to formatUserHost.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.net.URI;

public class AppVersion {

    private static final String HOST_PORT_PLACEHOLDER = "%s@%s:%d";
    private static final String HOST_USER_PLACEHOLDER = "%s@%s";
    private static final String STRINGS_EMPTY_VALUE = "";

    public static Editable newEditable2(String text)
    {
        return Editable.Factory.getInstance().newEditable(text);
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty string, so callers never get null from this
            // method.
            return "";
        }
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        // toggleSoftInput flips the current keyboard state, and no flags are given.
        imm.toggleSoftInput(0, 0);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // reports that case as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String maskString(String input) {
        if (input == null) {
            return null;
        }

        // The ".?" pattern matches each character and then the empty string at the end, so "abc"
        // becomes four bullets and "" becomes one. A null input is returned as null.
        return input.replaceAll(".?", "\u2022");
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, and
        // HIDE_IMPLICIT_ONLY is the hide flag used when toggling.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static String formatUri(URI uri) {
        return formatUserHost(uri.getHost(), uri.getUserInfo(), uri.getPort());
    }

    public static String formatUserHost(String host, String user, Integer port) {
        // A null port, 0 and 22 all count as the default, so the port is left out. For example
        // ("h","u",2222) gives "u@h:2222" and ("h","u",22) gives "u@h". A non-default port with no
        // user returns just the host, without the port.
        if (port != null && port != 22 && port != 0) {
            if (!TextUtils.isEmpty(user)) {
                return String.format(HOST_PORT_PLACEHOLDER, user, host, port);
            }
            return host;
        }

        if (!TextUtils.isEmpty(user)) {
            return String.format(HOST_USER_PLACEHOLDER, user, host);
        }

        return host;
    }

    public static String nullToEmpty(String source) {
        // Returns the shared empty constant for null and the same string otherwise.
        if (source == null) return STRINGS_EMPTY_VALUE;
        return source;
    }
}
