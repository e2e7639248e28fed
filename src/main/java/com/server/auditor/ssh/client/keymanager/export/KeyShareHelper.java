/*
 * Exports SSH keys in two ways. startKeyExport opens SshKeyExpActivity with the key model and a
 * host id as extras. shareKeyPublic writes the public key to "<label>.pub" in an app-private
 * "share" folder and offers it through a send chooser using a FileProvider content URI. The static
 * shareDir is set by shareKeyPublic before it calls writeFile, so writeFile depends on that order.
 * clearCache empties a separate folder on external storage.
 */
package com.server.auditor.ssh.client.keymanager.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.valmenex.terminal.utils.TerminalLog;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyExpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

public class KeyShareHelper {

    /**
     * A Cache folder under Termius/SshKeys on external storage; only clearCache uses it, and
     * nothing in this class writes there.
     */
    private static final String cacheDir;
    /**
     * Reassigned on every shareKeyPublic call and created with mkdirs before any write.
     */
    private static File shareDir;

    static {
        cacheDir = Environment.getExternalStorageDirectory() + File.separator + "Termius"
                + File.separator + "SshKeys" + File.separator + "Cache";
    }

    /**
     * Replaces any existing file of the same name and returns null when the old file cannot be
     * deleted or the new one cannot be created. After a logged IOException the File is still
     * returned, so callers check exists().
     */
    private static File writeFile(String fileName, byte[] content) {
        File file = new File(shareDir, fileName);
        try {
            // If file exists, delete it
            if (!file.exists() || file.delete()) {
                if (file.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(content);
                    fos.close();
                } else {
                    file = null;
                }
            } else {
                file = null;
            }
        } catch (IOException e) {
            TerminalLog.INSTANCE.logException(e);
        }

        return file;
    }

    /**
     * Deletes only the direct entries of the folder and then the folder itself; all delete results
     * are ignored, so a non-empty subfolder or a failed delete leaves data behind silently.
     */
    public static void clearCache() {
        File cacheDirectory = new File(cacheDir);
        if (cacheDirectory.isDirectory()) {
            String[] files = cacheDirectory.list();
            // list() returns null on an I/O error, and in that case the folder itself is left in
            // place too.
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                new File(cacheDirectory, files[i]).delete();
            }
        }

        cacheDirectory.delete();
    }

    public static void startKeyExport(Context context,
                                      SshKeyDBModel sshKeyDBModel,
                                      long keyHostId) {
        // Validate.notNull throws NullPointerException on a null model before any intent is built.
        Validate.notNull(sshKeyDBModel);
        Intent intent = new Intent(context, SshKeyExpActivity.class);
        intent.putExtra("ssh_key_extra", (android.os.Parcelable) sshKeyDBModel);
        intent.putExtra("idOfKeyOfDataBase", keyHostId);
        context.startActivity(intent);
    }

    public static void shareKeyPublic(Context context, SshKeyDBModel model) {
        String keyName = model.getLabel();
        ArrayList<Uri> filesToShare = new ArrayList<>();

        shareDir = new File(context.getFilesDir(), "share");
        shareDir.mkdirs();

        // Example: the label "work" gives files/share/work.pub, holding the public key text
        // encoded with the platform default charset.
        File pubKeyFile = writeFile(keyName + ".pub", model.getPublicKey().getBytes());
        if (pubKeyFile != null && pubKeyFile.exists()) {
            filesToShare.add(KeyShareHelper.getShareUri(pubKeyFile));

            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("*/*");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToShare);

            context.startActivity(Intent.createChooser(sendIntent, "Email:"));
        }
    }

    /**
     * The authority must match a FileProvider declared by the app, and the file must be in a path
     * that provider exposes; otherwise getUriForFile throws IllegalArgumentException.
     */
    private static Uri getShareUri(File file) {
        return FileProvider.getUriForFile(TermiusApplication.getTermiusAppContext(),
                "com.server.auditor.ssh.client.fileprovider", file);
    }

}
