/*
 * Terminal types, each with the name string it reports. fromString looks a type up by that string,
 * ignoring case.
 */
package app.terminal.type;

public enum TerminalType {

    LINUX("linux"),
    VANILLA("vanilla"),
    VT100("vt100"),
    XTERM("xterm"),
    XTERM256("xterm-256color");

    private String mValue;

    TerminalType(String v) {
        mValue = v;
    }

    public static TerminalType fromString(String v) {
        TerminalType[] values = TerminalType.values();
        for (TerminalType type : values) {
            if (type.asValue().equalsIgnoreCase(v))
                return type;
        }
        // Unknown or null strings fall back to VT100, so fromString("ansi") returns VT100.
        return VT100;
    }

    public String asValue() {
        return mValue;
    }

};
