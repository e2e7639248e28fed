/*
 * Stand-in for libtermius' PtyOptions (the native libtermius is not here): the terminal type and
 * size that a shell or interactive exec channel asks the server for.
 */
package com.valmenex.termius.libtermius;

public class PtyOptions {
    private final String mTerminalType;
    private final int mColumns;
    private final int mRows;

    public PtyOptions(String terminalType, int columns, int rows) {
        mTerminalType = terminalType;
        mColumns = columns;
        mRows = rows;
    }

    public String getTerminalType() {
        return mTerminalType;
    }

    public int getColumns() {
        return mColumns;
    }

    public int getRows() {
        return mRows;
    }
}
