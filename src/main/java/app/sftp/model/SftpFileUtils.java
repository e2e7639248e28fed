/*
 * Builds SftpFileModel entries for local Android files and documents, and sorts listings for
 * display. Each entry gets a made-up ls-style long name so getPart splits it into the same columns
 * as a remote listing: type and permissions, three owner columns, size, then three date words.
 * Dates are written as "MMM dd yyyy" in English and UTC. The sort splits entries into directories,
 * symlinks and files and orders each group by name or by file size. It then strips "." and "..",
 * can drop dot-prefixed entries, and puts a ".." entry first below the root.
 */
package app.sftp.model;

import android.provider.DocumentsContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.terminal.type.ViewMode;

public class SftpFileUtils {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
    static {
        // UTC makes the same timestamp format to the same text whatever the device's own zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static SftpFileModel fromAttributes(androidx.documentfile.provider.DocumentFile f) {
        StringBuilder longNameBuilder = new StringBuilder();
        boolean isDirectory = f.isDirectory();
        String fileName = f.getName();
        long fileSize = f.length();
        boolean canRead = f.canRead();
        boolean canWrite = f.canWrite();
        long date = f.lastModified();
        int mode = 0;

        if (isDirectory) {
            longNameBuilder.append('d');
        } else {
            longNameBuilder.append('-');
        }

        if (canRead) {
            // Octal 0400 and 0200 are the owner read and write bits, so a readable, writable file
            // gets mode 0600 (384 decimal). No execute bit is ever set.
            mode += 0400;
            longNameBuilder.append('r');
        } else {
            longNameBuilder.append('-');
        }

        if (canWrite) {
            mode += 0200;
            longNameBuilder.append('w');
        } else {
            longNameBuilder.append('-');
        }

        longNameBuilder.append('-');
        if (isDirectory) {
            // Lists the whole directory just to count its children, so each directory costs one
            // extra listing here.
            int childCount = f.listFiles().length;
            longNameBuilder.append(" ").append(childCount).append(" ");
        } else {
            longNameBuilder.append(" ").append(1).append(" ");
        }

        // Owner and group are '-' placeholders. A readable 10-byte file gives "-r-- 1 - - 10"
        // followed by the three date words, so getPart(1) returns "1 - -", getPart(2) returns "10"
        // and getPart(3) the formatted date.
        longNameBuilder
                .append(" ").append('-').append(" ")
                .append(" ").append('-').append(" ")
                .append("  ").append(fileSize)
                .append("  ").append(dateFormat.format(new Date(date)));

        return new SftpFileModel(fileName, longNameBuilder.toString(), fileSize, isDirectory, mode);
    }

    public static SftpFileModel fromDocument(String name, String mimeType, long size, long lastModified) {
        StringBuilder longNameBuilder = new StringBuilder();
        // Only the MIME type decides whether this is a directory. Mode stays 0 because a document
        // carries no permission bits here.
        boolean isDirectory = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
        int mode = 0;

        // Invisible separators stand in for the columns a document has no value for
        longNameBuilder.append('\u2063');
        longNameBuilder.append(" ");
        longNameBuilder.append('\u2063');
        longNameBuilder.append(" ");
        longNameBuilder.append(" ").append('\u2063').append(" ");
        longNameBuilder.append(" ").append('\u2063').append(" ");
        longNameBuilder.append("  ");
        // A directory gets a separator in the size column instead of a number. That keeps all
        // eight columns non-empty, so getPart(2) shows no size and getPart(3) still finds the
        // date.
        if (!isDirectory) {
            longNameBuilder.append(size);
        } else {
            longNameBuilder.append('\u2063');
        }
        longNameBuilder.append("  ").append(dateFormat.format(new Date(lastModified)));

        return new SftpFileModel(name, longNameBuilder.toString(), size, isDirectory, mode);
    }

    /**
     * Sorts the list in place: directories, then symlinks, then files. Removes "." and,
     * for the hiding modes, entries starting with "."; puts ".." first unless at the root.
     *
     * @param sftpFileModels     the list to sort
     * @param currentPath        the path being listed
     * @param whichSortingMethod sort order and whether hidden entries are removed
     */
    public static void sortFileList(List<SftpFileModel> sftpFileModels, String currentPath, ViewMode whichSortingMethod) {
        List<SftpFileModel> directories = new ArrayList<>();
        List<SftpFileModel> links = new ArrayList<>();
        List<SftpFileModel> files = new ArrayList<>();
        List<SftpFileModel> hiddens = new ArrayList<>();
        SftpFileModel thisDir = null;
        SftpFileModel parent = null;

        // Search for this directory (".") and parent directory ("..")
        for (SftpFileModel item : sftpFileModels) {
            // Dot-prefixed names are collected whatever their type. "." and ".." are also put into
            // one of the three type groups below.
            if (item.getName().startsWith(".")) hiddens.add(item);
            if (item.getName().equals(".")) thisDir = item;
            if (item.getName().equals("..")) parent = item;
            if (item.isDirectory()) {
                directories.add(item);
            } else if (item.isSymlink()) {
                links.add(item);
            } else {
                files.add(item);
            }
        }

        // The caller's list is cleared and refilled, so the sort happens in place and the caller's
        // reference stays valid.
        sftpFileModels.clear();

        switch (whichSortingMethod) {
            case Abc_hide:
            case Abc_show:
                //ABC
                Collections.sort(directories);
                Collections.sort(links);
                Collections.sort(files);

                sftpFileModels.addAll(directories);
                sftpFileModels.addAll(links);
                sftpFileModels.addAll(files);
                break;

            case Size_hide:
            case Size_show:
                // SIZE
                Collections.sort(files, new Comparator<SftpFileModel>() {
                    @Override
                    public int compare(SftpFileModel o1, SftpFileModel o2) {
                        // Puts the largest file first. signum keeps only the sign, so a long
                        // difference beyond int range is not truncated: sizes 5 and 3 give -1, so
                        // 5 sorts ahead.
                        return (int) -Math.signum(o1.getSize() - o2.getSize());
                    }
                });
                // In size modes, directories and links still sort by name.
                Collections.sort(directories);
                Collections.sort(links);

                sftpFileModels.addAll(directories);
                sftpFileModels.addAll(links);
                sftpFileModels.addAll(files);
                break;
        }

        // If no "." or ".." was found, null is passed and nothing is removed.
        sftpFileModels.remove(thisDir);
        sftpFileModels.remove(parent);

        // hide
        switch (whichSortingMethod) {
            case Abc_hide:
            case Size_hide:
                //hide
                sftpFileModels.removeAll(hiddens);
                break;
        }

        // At the root "/" or with a null path, no parent entry is shown. Elsewhere the listing's
        // own ".." is reused, or a directory entry named ".." with size 0 is created.
        if (currentPath != null && !currentPath.equals("/")) {
            sftpFileModels.add(0, parent == null ? new SftpFileModel("..", "", 0, true, 0) : parent);
        }
    }

}
