package com.server.auditor.ssh.client.utils.paths;

import android.content.Context;

import java.io.File;

/** Where the app keeps its files; set once the main screen starts. */
public final class AppPaths {

    private static File filesDir;

    private AppPaths() {
    }

    public static void init(Context context) {
        filesDir = context.getApplicationContext().getFilesDir();
    }

    /** The terminal descriptions (TERMINFO) handed to the programs the app starts, such as mosh. */
    public static String getTerminfoDirectory() {
        return new File(filesDir, "terminfo").getAbsolutePath();
    }
}
