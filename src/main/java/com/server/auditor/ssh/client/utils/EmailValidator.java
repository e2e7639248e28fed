/*
 * Checks that an address has exactly one "@" with non-empty text on both sides.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

public class EmailValidator {
    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            // "a@b" splits into two parts and passes. "a@b@c" gives three parts, and "a@" gives
            // one because split drops the trailing empty part, so both fail.
            String[] strings = email.split("@");
            if (strings.length != 2) return false;
            String localPart = strings[0];
            String domainPart = strings[1];
            if (!localPart.isEmpty() && !domainPart.isEmpty())
                isValid = true;
        }
        return isValid;
    }
}
