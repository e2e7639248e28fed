/*
 * Operating systems matched by name. Each constant matches its own name and any extra aliases,
 * ignoring case, and Unknown is the catch-all constant.
 */
package app.terminal.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum OsType {
    Raspbian("Raspbian GNU/Linux"),
    Centos("Centos Linux"),
    OSX("Darwin"),
    Ubuntu,
    Openbsd,
    Netbsd,
    Freebsd,
    Suse("Suse Linux"),
    Redhat,
    Fedora,
    Mageia,
    Arch("Arch Linux"),
    Gentoo("Gentoo Linux"),
    Debian("Debian GNU/Linux"),
    Linux,
    Android,
    RouterOS("MikroTik"),
    KDE("KDE"),
    Unknown;

    private List<String> mNames = new ArrayList<String>();

    private OsType() {
        mNames.add(this.name());
    }

    /**
     * Calls the no-argument constructor first, so the constant's own name is in the list before
     * the aliases.
     */
    private OsType(String... names) {
        this();
        mNames.addAll(Arrays.asList(names));
    }

    /**
     * For example, "darwin" and "osx" both match OSX. A null input matches nothing and returns
     * false.
     */
    public boolean match(String input) {
        for (String name : mNames) {
            if (name.equalsIgnoreCase(input)) return true;
        }
        return false;
    }

}
