/*
 * Replaces a terminal font path that points at one bundled font file with the path of another. The
 * change happens only when the stored value matches that path exactly.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public final class FontPathMigration implements PreferenceMigration {

    private final String fontTerminalKey = "fontTerminal";
    private final String operatorMonoPath = "fonts/OperatorMono-Medium.ttf";
    private final String sourceCodeProPath = "fonts/SourceCodePro-Medium.ttf";

    @Override
    public void migrate(final SharedPreferences preferences) {
        // Any exception is swallowed so the remaining migrations still run, for example when the
        // key holds a non-String value that makes getString throw.
        try {
            if (preferences.contains(fontTerminalKey)) {
                String pathFontTerminalPref = preferences.getString(fontTerminalKey, "");
                if (operatorMonoPath.equals(pathFontTerminalPref)) {
                    preferences.edit().putString(fontTerminalKey, sourceCodeProPath).apply();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
