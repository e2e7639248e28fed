package com.server.auditor.ssh.client.searchview;

import android.content.Context;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

/**
 * The icon of a file in the SFTP list: the drawable named after its extension
 * ("ic_file_" + extension) where the app has one, else the plain file icon.
 */
public final class FileIconProvider {

    private FileIconProvider() {
    }

    public static int getIconResource(Context context, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
            int id = context.getResources().getIdentifier("ic_file_" + extension, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.ic_file_sftp;
    }
}
