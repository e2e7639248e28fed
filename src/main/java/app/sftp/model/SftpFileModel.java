/*
 * Holds one file entry for a file browser: its name, size, mode, directory and symlink flags, and
 * an ls-style long name. The long name's columns are split apart the first time getPart is called.
 * Entries come from directory-listing records through the static factories, or from explicit
 * values. The parsed column array and the two joined column strings are cached on the instance
 * after first use. longName has no setter, so the cache matches it. Ordering compares names only.
 */
package app.sftp.model;

import android.net.Uri;
import android.text.TextUtils;

import com.valmenex.termius.libtermius.sftp.DirEntry;
import com.valmenex.termius.libtermius.sftp.FileAttributes;

import java.util.List;

public class SftpFileModel implements Comparable<Object> {

    private String name;
    private String longName;
    private Uri uri;
    private boolean directory;
    private int mode;
    private long size;
    private boolean symlink;
    /**
     * Holds the non-empty space-separated columns of longName, packed to the front and filled on
     * the first getPart call. Slots past the packed count stay null when runs of spaces were
     * skipped.
     */
    private String[] parts;
    private String ownerInfo;
    private String dateInfo;

    public SftpFileModel(String name, String longName, FileAttributes attributes) {
        // Attribute type 1 is taken as a directory and type 5 as a symlink. Every other type
        // becomes a plain file.
        this(name, longName, attributes.getSize(),
                attributes.getType() == 1, attributes.getMode(),
                attributes.getType() == 5);
    }

    public SftpFileModel(String name, String longName, long size, boolean isDirectory, int mode) {
        this(name, longName, size, isDirectory, mode, false);
    }

    public SftpFileModel(String name, String longName, long size, boolean isDirectory, int mode, boolean isSymlink) {
        super();
        this.name = name;
        this.longName = longName;
        this.size = size;
        this.directory = isDirectory;
        this.mode = mode;
        this.symlink = isSymlink;
    }

    /**
     * Needs parts already filled, so it is only reached through getPart. An index past the array
     * end throws, and getPart turns that into an empty string.
     */
    private String getOwnerInfo() {
        if (ownerInfo == null) {
            ownerInfo = parts[1] + " " + parts[2] + " " + parts[3];
        }

        return ownerInfo;
    }

    private String getDateInfo() {
        if (dateInfo == null) {
            dateInfo = parts[5] + " " + parts[6] + " " + parts[7];
        }

        return dateInfo;
    }

    public static SftpFileModel fromDirEntry(DirEntry entry) {
        return new SftpFileModel(
                entry.getName(),
                entry.getLongName(),
                entry.getFileAttributes()
        );
    }

    /**
     * Appends to the given list and returns that same list, keeping input order, so a caller can
     * pass in a list it reuses.
     */
    public static List<SftpFileModel> fromDirEntries(List<DirEntry> entries, List<SftpFileModel> to) {
        for (DirEntry entry : entries) {
            to.add(SftpFileModel.fromDirEntry(entry));
        }
        return to;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object another) {
        if (!(another instanceof SftpFileModel)) {
            // A null argument also fails this check and gets the ClassCastException.
            throw new ClassCastException("a decendent of FileModel must be given.");
        }

        // Case-sensitive String order, so "Zeta" sorts before "alpha" because uppercase code
        // points are lower.
        return name.compareTo(((SftpFileModel) another).getName());
    }

    public long getSize() {
        return size;
    }

    /**
     * Returns a column group of the long name, split on spaces.
     *
     * @param i 0: field 0
     *          1: fields 1 to 3, joined
     *          2: field 4
     *          3: fields 5 to 7, joined
     *          Else (or on failure): empty string
     */
    public String getPart(int i) {
        try {
            if (parts == null) {
                // Splitting on single spaces turns a run of spaces into empty strings, which the
                // loop below skips. For example "drwx  2 root" splits into drwx, "", 2, root and
                // packs as drwx, 2, root.
                String[] strings = longName.split("\\ ");
                parts = new String[strings.length];
                int counter = 0;

                for (int j = 0; j < strings.length; j++) {
                    String string = strings[j];

                    if (!TextUtils.isEmpty(string)) {
                        parts[counter] = string;
                        counter++;
                    }
                }
            }

            switch (i) {
                case 0:
                    return parts[0];
                case 1:
                    return getOwnerInfo();
                case 2:
                    return parts[4];
                case 3:
                    return getDateInfo();
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public int getMode() {
        return mode;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSymlink() {
        return symlink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(Uri value) {
        uri = value;
    }
}
