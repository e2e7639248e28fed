package com.server.auditor.ssh.client.synchronization.api;

import java.util.Locale;

/**
 * The names of colour schemes: the API names them in title case ("Solarized Dark"), the app's
 * settings and hosts in lower case ("solarized dark", app.terminal.settings.ColorSchemes).
 */
public final class VariablesConverter {

    private VariablesConverter() {
    }

    public static String convertFromApiColorScheme(String apiColorScheme) {
        return apiColorScheme == null ? null : apiColorScheme.trim().toLowerCase(Locale.ENGLISH);
    }

    public static String convertToClientColorScheme(String apiColorScheme) {
        return convertFromApiColorScheme(apiColorScheme);
    }

    public static String deconvertToAPIColorScheme(String clientColorScheme) {
        if (clientColorScheme == null) {
            return null;
        }
        StringBuilder apiName = new StringBuilder();
        for (String word : clientColorScheme.trim().split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (apiName.length() > 0) {
                apiName.append(' ');
            }
            apiName.append(word.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(word.substring(1));
        }
        return apiName.toString();
    }
}
