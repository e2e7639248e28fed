package app.terminal.emulator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import app.terminal.core.TerminalListener;
import app.completion.Snapshot;
import app.terminal.screen.CellStyle;
import app.terminal.screen.ElementUtils;
import app.terminal.screen.ScreenBuffer;
import app.terminal.screen.ScreenElement;
import app.terminal.settings.ColorScheme;
import app.terminal.settings.ColorSchemes;
import app.terminal.settings.TerminalModes;
import app.terminal.settings.TerminalSettings;
import com.valmenex.terminal.utils.TerminalGeometry;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import java.util.Arrays;
import java.util.Locale;

/**
 * The core of terminal emulation. Receives input through
 * {@link #writeChar(char)} and draws output through
 * {@link #drawBuffer(Canvas, int, int)}.
 */

public class TerminalEmulator {

    // Screen buffers: index 0 = primary, index 1 = alternate
    private final ScreenBuffer[] screens = new ScreenBuffer[2];
    private ScreenBuffer screen;

    // Flag to check if the alternate screen is active
    private boolean altScreenActive;
    private int scrollTop;
    private int scrollBottom;

    // Scroll region for the alternate screen
    private int altScrollTop;
    private int altScrollBottom;

    // Rendering context for this emulator
    private final CanvasRenderer renderer;

    private Snapshot hoverTracker;
    private String title;
    private boolean  scrollable;
    private boolean  ignoreInput;
    private boolean  notifyChanges = true;
    private TerminalSettings textSize = new TerminalSettings();

    private boolean  applicationCursorKeys;
    private boolean cursorVisible;
    private boolean originMode;

    private boolean[] dirtyRows;
    private String windowName;
    /** The id of the session this emulator shows (set by TerminalSessionHelper). */
    private int terminalId;
    private EmulatorListener callback;

    // Receives output bytes and size changes
    private TerminalListener listener;

    // Snapshot
    private ScreenSnapshot snapshot = null;

    /** Current mouse tracking mode: -1=off, 0..3 for modes 1000..1003 */
    private int mouseTrackingMode = -1;
    /** Active mouse protocol: 0=default, 1 for mode 1005, 2 for mode 1015, 3 for mode 1006 */
    private int mouseProtocol = 0;

    // Saved cursor coordinates for primary screen
    private int savedCursorX;
    private int savedCursorY;

    // Saved cursor coordinates for alternate screen
    private int altSavedCursorX;
    private int altSavedCursorY;

    // Input buffer
    private final byte[] inputBuffer;

    public TerminalEmulator(int columns, int rows, byte[] inputBuffer) {
        initBuffers(columns, rows);
        savedCursorX = 0;
        savedCursorY = 0;
        altSavedCursorX = 0;
        altSavedCursorY = 0;
        this.inputBuffer = inputBuffer;
        renderer = new CanvasRenderer(this);
    }

    /**
     * Reflows the rows when the terminal width changes.
     */
    private void reflowRows(int newColCount, int newRowCount, int oldRowCount, int oldColCount,
                            int screenOffset) {
        if (newColCount < oldColCount) {
            // Shrinking columns
            growLines(newColCount, oldRowCount, oldColCount, screenOffset);
        } else if (oldColCount < newColCount) {
            // Growing columns
            shrinkLines(newColCount, oldRowCount, oldColCount, screenOffset);
        }

        // Set final column count on the current screen
        screen.setWidth(newColCount);
    }

    /**
     * Adjusts the number of rows when the terminal height changes.
     */
    private void adjustRows(int newRowCount, int newColCount, int oldRowCount, int screenOffset) {
        if (newRowCount < oldRowCount) {
            // Shrinking rows
            if (!isAltScreenActive()) {
                int cursorRow = getCursorRow();
                if (cursorRow >= newRowCount) {
                    // Scroll up to keep cursor visible
                    for (int i = 0; i < cursorRow - (newRowCount - 1); i++) {
                        screen.incrementScreenOffset();
                        screen.setDrawOffset(screen.getScreenOffset());
                    }
                }
            } else {
                // Remove rows from the bottom
                for (int i = oldRowCount - 1; i >= newRowCount; i--) {
                    screen.removeRow(i + screenOffset);
                }
            }
        } else if (newRowCount > oldRowCount) {
            // Growing rows
            if (!isAltScreenActive()) {
                int cursorRow = getCursorRow();
                if (cursorRow < newRowCount && cursorRow == oldRowCount - 1) {
                    // If cursor happens to be at the bottom line while expanding, pull some lines from the scrollback
                    for (int i = oldRowCount; i < newRowCount; i++) {
                        screen.decrementScreenOffset();
                        screen.setDrawOffset(screen.getScreenOffset());
                    }
                }
            } else {
                // Add rows at the bottom
                for (int i = oldRowCount; i < newRowCount; i++) {
                    screen.setRow(i + screenOffset, screen.newBlankRow(newColCount));
                }
            }
        }

        // Reset scroll region margins
        setScrollTop(0);
        setScrollBottom(newRowCount - 1);

        // Set final row count on the current screen
        screen.setHeight(newRowCount);
    }

    /** Narrows the screen: truncates rows on the alternate screen, wraps overflow on the primary screen. */
    private void growLines(int newColCount, int oldRowCount, int oldColCount, int screenOffset) {
        if (isAltScreenActive()) {
            copyRowsWide(newColCount, oldRowCount, screenOffset);
        } else {
            shrinkRowsWrapped(newColCount, oldColCount);
        }
    }

    /** Copies each visible row into a new row of the new, smaller width (alternate screen). */
    private void copyRowsWide(int newColCount, int oldRowCount, int screenOffset) {
        for (int idx = 0; idx < oldRowCount; ++idx) {
            ScreenElement[] row = screen.getRow(idx + screenOffset);

            ScreenElement[] rowNew = screen.newBlankRow(newColCount);
            System.arraycopy(row, 0, rowNew, 0, newColCount);
            screen.setRow(idx + screenOffset, rowNew);
        }
    }

    /** Wraps the overflow of each row into the row below when the screen gets narrower. */
    private void shrinkRowsWrapped(int newColCount, int oldColCount) {

        // The wrap marker lives on the first cell of a continuation row
        for (int rowIdx = 0; rowIdx < screen.getRowCount() - 1; ++rowIdx) {
            ScreenElement[] row = screen.getRow(rowIdx);
            ScreenElement[] rowBelow = screen.getRow(rowIdx + 1);
            ScreenElement[] rowNew = screen.newBlankRow(newColCount);

            if (!ElementUtils.isUnderline(rowBelow[0])) {
                // Need to break this row down into 2 separate rows...
                ScreenElement[] rowExtra = screen.newBlankRow(Math.max(row.length - newColCount, newColCount));
                System.arraycopy(row, 0, rowNew, 0, newColCount);
                System.arraycopy(row, newColCount, rowExtra, 0, row.length - newColCount);

                screen.setRow(rowIdx, rowNew);
                for (ScreenElement anExtra : rowExtra) {
                    if (!anExtra.equals(ElementUtils.SPACE_ELEMENT) && !anExtra.equals(ElementUtils.NULL_ELEMENT)) {
                        // The cut-off part has text, so it goes into a new continuation row
                        ElementUtils.setUnderline(rowExtra[0], true);
                        screen.spliceRows(rowIdx + 1, rowExtra);
                        if (rowIdx != screen.getCursorRow()) {
                            screen.setCursorRow(screen.getCursorRow() + 1);
                        }
                        screen.incrementScreenOffset();
                        screen.setDrawOffset(getEndPosition());
                        break;
                    }
                }
            } else {
                // Remove the wrap marker from the row below and join the overflow with it
                ElementUtils.setUnderline(rowBelow[0], false);
                ScreenElement[] rowTogether = screen.newBlankRow(row.length + rowBelow.length - newColCount);
                System.arraycopy(row, 0, rowNew, 0, newColCount);
                // Rows may be of different sizes
                System.arraycopy(row, newColCount, rowTogether, 0, row.length - newColCount);
                System.arraycopy(rowBelow, 0, rowTogether, row.length - newColCount, rowBelow.length);

                ElementUtils.setUnderline(rowTogether[0], true);
                screen.setRow(rowIdx, rowNew);
                screen.setRow(rowIdx + 1, rowTogether);
            }
        }

        // Now we can deal with the last row...
        ScreenElement[] row = screen.getRow(screen.getRowCount() - 1);
        ScreenElement[] rowNew = screen.newBlankRow(newColCount);
        ScreenElement[] rowExtra = screen.newBlankRow(Math.max(row.length - newColCount, newColCount));
        System.arraycopy(row, 0, rowNew, 0, newColCount);
        System.arraycopy(row, newColCount, rowExtra, 0, row.length - newColCount);
        screen.setRow(screen.getRowCount() - 1, rowNew);
        // Check for text in the cut-off part of the last row.
        for (int extraCol = 0; extraCol < (oldColCount - newColCount); ++extraCol) {
            if (!rowExtra[extraCol].equals(ElementUtils.SPACE_ELEMENT) && !rowExtra[extraCol].equals(ElementUtils.NULL_ELEMENT)) {
                ElementUtils.setUnderline(rowExtra[0], true);
                if (screen.getRowCount() - 1 != screen.getCursorRow()) {
                    screen.setCursorRow(screen.getCursorRow() + 1);
                }
                screen.spliceRows(screen.getRowCount(), rowExtra);
                screen.incrementScreenOffset();
                screen.setDrawOffset(getEndPosition());
                break;
            }
        }
    }

    /** @return The saved X cursor for the active screen.*/
    private int getSavedCursorX() {
        return !isAltScreenActive() ? savedCursorX : altSavedCursorX;
    }

    /** @return The saved Y cursor for the active screen.*/
    private int getSavedCursorY() {
        return !isAltScreenActive() ? savedCursorY : altSavedCursorY;
    }

    /** Widens the screen: extends rows on the alternate screen, joins wrapped rows on the primary screen. */
    private void shrinkLines(int newColCount, int oldRowCount, int oldColCount, int screenOffset) {
        if (isAltScreenActive()) {
            copyRowsTruncated(newColCount, oldRowCount, screenOffset);
        } else {
            shrinkRowsUnwrapped(newColCount, oldColCount);
        }
    }

    /** Copies each visible row into a new row of the new width (alternate screen). */
    private void copyRowsTruncated(int newColCount, int oldRowCount, int screenOffset) {
        for (int idx = 0; idx < oldRowCount; ++idx) {
            ScreenElement[] row = screen.getRow(idx + screenOffset);

            ScreenElement[] rowNew = screen.newBlankRow(newColCount);
            System.arraycopy(row, 0, rowNew, 0, Math.min(row.length, newColCount));
            screen.setRow(idx + screenOffset, rowNew);
        }
    }

    /**
     * Joins wrapped rows back together when the screen gets wider.
     * This is the reverse of {@link #shrinkRowsWrapped(int, int)}.
     */
    private void shrinkRowsUnwrapped(int newColCount, int oldColCount) {

        for (int rowIdx = 0; rowIdx < screen.getRowCount() - 1; ++rowIdx) {
            ScreenElement[] row = screen.getRow(rowIdx);
            ScreenElement[] rowBelow = screen.getRow(rowIdx + 1);


            if (ElementUtils.isUnderline(rowBelow[0])) {
                // Seek to the last non-blank cell of the row below
                int z = rowBelow.length - 1;
                for (; z > 0; z--) {
                    if (rowBelow[z].equals(ElementUtils.SPACE_ELEMENT) || rowBelow[z].equals(ElementUtils.NULL_ELEMENT)) {
                        continue;
                    }
                    break;
                }

                // Pull the cells from the row below and clear its wrap marker
                ScreenElement[] rowTogether = screen.newBlankRow(newColCount);
                ElementUtils.setUnderline(rowBelow[0], false);
                if ((z + 1) + oldColCount <= newColCount) {
                    // The line below us can fit on the current line, so just flop it in
                    System.arraycopy(row, 0, rowTogether, 0, oldColCount);
                    System.arraycopy(rowBelow, 0, rowTogether, oldColCount, z + 1);
                    screen.setRow(rowIdx, rowTogether);
                    screen.removeRow(rowIdx + 1);
                    if (rowIdx != screen.getCursorRow()) {
                        // Adjust the cursor for the removed row
                        screen.setCursorRow(screen.getCursorRow() - 1);
                    }
                    screen.decrementScreenOffset();
                    screen.setDrawOffset(getEndPosition());
                } else {
                    // It can't fit, so move what fits and keep the rest as a continuation row
                    ScreenElement[] rowBelowExtra = screen.newBlankRow(newColCount);
                    System.arraycopy(row, 0, rowTogether, 0, oldColCount);
                    System.arraycopy(rowBelow, 0, rowTogether, oldColCount, newColCount - oldColCount);
                    System.arraycopy(rowBelow, newColCount - oldColCount, rowBelowExtra, 0, (z + 1) - newColCount + oldColCount);
                    ElementUtils.setUnderline(rowBelowExtra[0], true);
                    screen.setRow(rowIdx, rowTogether);
                    screen.setRow(rowIdx + 1, rowBelowExtra);
                }
            } else {
                // Not wrapped, so the row only has to grow
                ScreenElement[] rowNew = screen.newBlankRow(newColCount);
                System.arraycopy(row, 0, rowNew, 0, row.length);
                screen.setRow(rowIdx, rowNew);
            }
        }
        // Now we can deal with the last row...
        ScreenElement[] row = screen.getRow(screen.getRowCount() - 1);
        ScreenElement[] newRow = screen.newBlankRow(newColCount);
        System.arraycopy(row, 0, newRow, 0, row.length);
        screen.setRow(screen.getRowCount() - 1, newRow);
    }

    /** Allocates screen buffers and initializes default modes. */
    private void initBuffers(int columns, int rows) {
        screens[0] = new ScreenBuffer(rows, columns);
        screens[1] = new ScreenBuffer(rows, columns);

        // Set first screen as active screen
        this.screen = screens[0];

        // Terminal scrolls by default
        setScrollable(true);

        // Initialize our dirty flags
        allocateDirtyRows();
        markAllDirty();

        // Reset modes to their defaults
        resetModes();
    }

    /** Marks all rows as dirty (needing a redraw). */
    private void markAllDirty() {
        Arrays.fill(dirtyRows, true);
    }

    /** Resets terminal modes to their default values. */
    private void resetModes() {
        cursorVisible               = false;
        originMode                  = false;
        altScreenActive             = false;
        setIgnoreInput(false);

        // Set default scroll region to entire display
        this.scrollTop    = 0;
        this.scrollBottom = getHeight() - 1;
        // Set default scroll region for the alternate screen
        this.altScrollTop = 0;
        this.altScrollBottom = getHeight() - 1;
    }

    /** Clears all tab stop flags. */
    private void clearLineFlags() {
        boolean[] lineFlags = screen.getTabStops();
        for (int idx = 0; idx < lineFlags.length; ++idx) {
            lineFlags[idx] = false;
        }
    }

    /** Clears all dirty-row flags. */
    private void clearDirtyRows() {
        Arrays.fill(dirtyRows, false);
    }

    /** Clears the tab stop at the current cursor column. */
    private void clearTabAtCursor() {
        int columnToChange = getCursorColumn();
        if (columnToChange < getWidth()) {
            boolean[] lineFlags = screen.getTabStops();
            lineFlags[columnToChange] = false;
        }
    }

    /** Saves the X cursor for the active screen.*/
    private void setSavedCursorX(int cursorX) {
        if (!isAltScreenActive()) {
            this.savedCursorX = cursorX;
        } else {
            this.altSavedCursorX = cursorX;
        }
    }

    /** Saves the Y cursor for the active screen.*/
    private void setSavedCursorY(int cursorY) {
        if (!isAltScreenActive()) {
            this.savedCursorY = cursorY;
        } else {
            this.altSavedCursorY = cursorY;
        }
    }

    /** Recreates the dirty rows array based on the current terminal height. */
    private void allocateDirtyRows() {
        dirtyRows = new boolean[getHeight()];
    }

    /** Sets the bottom scroll margin for the active screen. */
    private void setScrollBottom(int scrollBottom) {
        if (!altScreenActive) {
            this.scrollBottom = scrollBottom;
        } else {
            altScrollBottom = scrollBottom;
        }
    }

    /** Sets the top scroll margin for the active screen. */
    private void setScrollTop(int scrollTop) {
        if (!altScreenActive) {
            this.scrollTop = scrollTop;
        } else {
            altScrollTop = scrollTop;
        }
    }

    /** Notifies the listener that the terminal size has changed. */
    private void notifySizeChanged(boolean is132Width) {
        int rows = getHeight();
        int cols = is132Width ? 132 : 80;
        if (null != listener) listener.onSizeChanged(rows, cols);
    }

    /** @return The characters of the screen buffer's cells as a string. */
    public String getText() {
        ScreenElement[] row = screen.getAllCells();
        char[] chars = new char[row.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = row[i].getCharacter();
        }
        return new String(chars);
    }

    /**
     * Resizes the terminal to the specified dimensions.
     * @param newHeight The new height in rows.
     * @param newWidth The new width in columns.
     */
    public void resize(int newHeight, int newWidth){
        synchronized (this) {
            // Ignore input during resize operations
            setIgnoreInput(true);
            int oldHeight = getHeight();
            int oldWidth = getWidth();
            int screenOffset = screen.getScreenOffset();

            try {
                reflowRows(newWidth, newHeight, oldHeight, oldWidth, screenOffset);
                adjustRows(newHeight, newWidth, oldHeight, screenOffset);
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException(e);
            }
            // Ensure cursor is at a safe location based on the new rows and columns
            int safeX = getCursorColumn();
            int safeY = getCursorRow();
            int rows = safeY;
            // Verify we don't place the cursor somewhere it shouldn't go
            if (safeY >= newHeight) {
                rows = newHeight - 1;
            }
            safeX = safeX >= newWidth ? newWidth - 1 : safeX;
            // Force the cursor back into the bounds of the screen
            clampCursorColumn(safeX);
            setCursorRow(rows);
            // Reset our dirty flags for the new size
            allocateDirtyRows();
            if (isAltScreenActive()) {
                clearDirtyRows();
            } else {
                this.markAllDirty();
            }
            setIgnoreInput(false);
            // Keep the saved cursor inside the new bounds
            int savedCursorX = getSavedCursorX();
            if (savedCursorX > newWidth) {
                setSavedCursorX(newWidth-1);
            }
            int savedCursorY = getSavedCursorY();
            if (savedCursorY > newHeight) {
                setSavedCursorY(newHeight-1);
            }
        }
    }

    /** @return The cells of the screen buffer. */
    public ScreenElement[] getCursorLine() {
        return screen.getAllCells();
    }
    /** @return The active mouse protocol. */
    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getMouseProtocol() {
        return mouseProtocol;
    }
    /** @return The current mouse tracking mode (-1=off). */
    public int getMouseTrackingMode()
    {
        return mouseTrackingMode;
    }

    /** @return The terminal height in rows. */
    public int getHeight() {
        return screen.getHeight();
    }

    /** @return The active screen buffer. */
    public ScreenBuffer getScreen() {
        return screen;
    }
    /** @return The rows of the current screen as a 2D array. */
    public ScreenElement[][] getCellGrid() {
        return screen.copyRows();
    }
    /** @return The current cursor row, accounting for screen offset. */
    public int getCursorRow() {
        return screen.getCursorRow() - screen.getScreenOffset();
    }
    /** Restores the cursor position from the saved cursor state. */
    public void restoreCursor() {
        // Check if the alt screen is active or not
        if (!isAltScreenActive()) {
            clampCursorColumn(savedCursorX);
            setCursorRow(savedCursorY);
        } else {
            clampCursorColumn(altSavedCursorX);
            setCursorRow(altSavedCursorY);
        }
    }

    /** @return The bottom scroll region margin. */
    protected int getScrollBottom() {
        return !altScreenActive ? scrollBottom : altScrollBottom;
    }

    /** Saves the current cursor position. */
    public void saveCursor() {
        // Check if the alt screen is active or not
        if (!isAltScreenActive()) {
            savedCursorX = getCursorColumn();
            savedCursorY = getCursorRow();
        } else {
            altSavedCursorX = getCursorColumn();
            altSavedCursorY = getCursorRow();
        }
    }

    /** Gets the top scroll region margin. */
    public int getScrollTop() {
        return !altScreenActive ? scrollTop : altScrollTop;
    }

    /** Shifts the rows from top to bottom down by one and puts a blank row at top. */
    protected void insertLines(boolean decrScrollBot, int top, int bottom)
    {
        if (top < bottom) {
            int screenOffset = screen.getScreenOffset();
            // Move the rows down from bottom to the target
            for (int y = bottom - 1; y >= top; y--) {
                ScreenElement[] curRow = screen.getRow(y + screenOffset);
                screen.setRow(y + screenOffset + 1, curRow);
            }
            // Now put a styled blank row at the target
            ScreenElement[] rowNew = screen.newStyledRow(getWidth());
            screen.setRow(screenOffset + top, rowNew);
            markDirtyRange(top - 1, bottom + 1);
        }
    }

    /** @return The draw offset of the screen buffer. */
    public int getMark() {
        return screen.getDrawOffset();
    }

    /** Moves the draw offset by an amount, not below zero. */
    public synchronized void moveMark(int offset){
        int offset1 = screen.getDrawOffset() + offset;
        if (offset1 < 0) offset1 = 0;
        screen.setDrawOffset(offset1);
    }

    /** @return The screen offset of the buffer. */
    public int getEndPosition() {
        return screen.getScreenOffset();
    }

    /** Moves the draw offset by an amount, not past the screen offset. */
    public synchronized void moveMarkClamped(int offset){
        offset = screen.getDrawOffset() + offset;
        int bufferOffset = screen.getScreenOffset();
        offset = offset > bufferOffset ? bufferOffset : offset;
        screen.setDrawOffset(offset);
    }

    /**
     * @return The x, y position of the hover tracker's start, or null if there is none.
     */
    public Point getHoverPoint() {
        if (hoverTracker != null) {
            int width = getScreen().getWidth();
            int start = hoverTracker.getStart();
            int x = start % width;
            int y = start / width;
            return new Point(x, y);
        }
        return null;
    }

    /** Shifts the rows from top to bottom up by one and puts a blank row at bottom. */
    protected void deleteLines(boolean decrScrollBot, int top, int bottom)
    {
        int screenOffset = screen.getScreenOffset();
        // Move all rows below the top up by one
        for (int y = top + 1; y < bottom + 1; y++) {
            ScreenElement[] curRow = screen.getRow(y + screenOffset);
            screen.setRow(y + screenOffset - 1, curRow);
        }
        // Now put a styled blank row at the bottom
        ScreenElement[] rowNew = screen.newStyledRow(getWidth());
        screen.setRow(screenOffset + bottom, rowNew);
        markDirtyRange(top - 1, bottom + 1);
    }
    /** @return The current input buffer. */
    public byte[] getInputBuffer() {
        return inputBuffer;
    }

    /**
     * Moves the cursor vertically by one line.
     * Handles scrolling at top and bottom margins.
     * @param isUp True to move up, false to move down.
     */
    public void moveCursorVertical(boolean isUp) {
        int ys = getCursorRow();
        if (isUp) {
            if (ys == getScrollTop()) {
                insertLines(hasScrollRegion(), getScrollTop(), getScrollBottom());
            } else {
                moveCursor(getCursorColumn(), getCursorRow() - 1, 0);
            }
        } else {
            if (ys == getScrollBottom()) {
                deleteLines(hasScrollRegion(), getScrollTop(), getScrollBottom());
            } else {
                moveCursor(getCursorColumn(), getCursorRow() + 1, 0);
            }
        }
    }
    /** @return The current terminal settings. */
    public TerminalSettings getTextSize(){
        return this.textSize;
    }

    /** Sends raw bytes via the terminal listener. */
    public void sendBytes(byte[] bytes){
        if (null != listener) {
            listener.sendData(bytes);
        }
    }

    /** @return The distance between the screen offset and the draw offset. */
    public int getSelectionLength() {
        return screen.getScreenOffset() - screen.getDrawOffset();
    }

    /** Moves the cursor to a column on the current row. */
    public void setCursorColumn(int xs) {
        moveCursor(xs, getCursorRow(), screen.isOriginMode() ? 2 : 0);
        markDirty(getCursorRow());
    }

    /** Sets a color of the current color scheme. */
    public void setSize(int type, int size){
        // Get the current styling
        ColorScheme style = renderer.getColorScheme();
        style.setColor(type, size);
        renderer.setColorScheme(style);
        notifyChanged();
    }

    /** Applies a copy of the given color scheme. */
    public void applyState(final ColorScheme scheme){
        try {
            renderer.setColorScheme(scheme.clone());
        } catch (CloneNotSupportedException e) {
            ErrorReporter.INSTANCE.logException(e);
        }
    }

    /** Sets the hover tracker and moves it to the cursor position. */
    public void setHoverTracker(final Snapshot hover) {
        this.hoverTracker = hover;
        if (null != hover) {
            hover.setPosition(getCursorRow() * getScreen().getWidth() + getCursorColumn());
        }
    }

    /** Inserts a number of blank characters at the cursor position. */
    public void insertBlanks(int nBlanks) {
        TerminalModes state = screen.getAttributeState();
        int x = getCursorColumn();
        int y = getCursorRow();
        int screenOffset = this.screen.getScreenOffset();
        int lenX = Math.min(screen.getWidth() - x, nBlanks);
        ScreenElement[] row = this.screen.getRow(screenOffset + y);
        ScreenElement blankStyle = ElementUtils.applyStyle(
                new ScreenElement(

                        ElementUtils.SPACE_ELEMENT.getCharacter(), state.getCellStyle()),
                state.getForegroundIndex(),
                state.getBackgroundIndex(),
                state.getForegroundColor(),
                state.getBackgroundColor(),
                state.isBold(),
                state.isItalic(),
                state.isUnderline(),
                state.isBlink(),
                screen.isReverseVideo());
        // Move all of the row elements over by the number of blanks
        System.arraycopy(row, x, row, x + lenX, row.length - lenX - x);
        // Now fill the area in that we vacated with blanks
        for (int idx = x; idx < x + lenX; ++idx) {
            row[idx] = new ScreenElement(
                    blankStyle.getCharacter(),
                    new CellStyle(blankStyle.getStyle()));
        }
        markDirty(y);
    }

    /** Sets whether the terminal is scrollable. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Ensures the cursor X position is within valid column bounds.
     * @param newPosition The desired column index.
     */
    public void clampCursorColumn(int newPosition) {
        if (newPosition < 0) {
            newPosition = 0;
        }
        if (newPosition >= getWidth()) {
            newPosition = getWidth() - 1;
        }
        screen.setCursorColumn(newPosition);
    }

    /** @return True if the alternate screen buffer is active. */
    public boolean isAltScreenActive() {
        return altScreenActive;
    }

    /** Sets whether reverse video mode is active. */
    public void setReverseVideo(boolean reverseVideo) {
        screen.setReverseVideo(reverseVideo);
    }

    /** @return True if application cursor key mode is active. */
    public boolean isApplicationCursorKeys(){
        return applicationCursorKeys;
    }

    /**  Sets the screen's insert mode flag. */
    public void setAutoWrap(boolean enable) {
        screen.setInsertMode(enable);
    }


    /**  Sets mouse button reporting mode. */
    public void setMouseReporting(final boolean isReportingEnabled) {
        renderer.setMouseReporting(isReportingEnabled);
    }

    /**
     * Processes a single character from the terminal input stream.
     * Handles control characters and writes printable characters
     * to the current screen buffer.
     */
    public void writeChar(char ch) {
        // Discard input if the ignore flag is set
        if (ignoreInput) return;
        if (!handleControlChar(ch)) {
            // Do wrapping here
            if (screen.cursorColumn == screen.width && screen.isAutoWrap()) {
                markDirty(screen.cursorRow - screen.screenOffset);
                screen.resetCursorColumn();
                newLine();
            }
            screen.putChar(ch);
        }
        markDirty(screen.cursorRow - screen.screenOffset);
    }

    /**
     * Sets the ignore input flag. When true, all terminal input is discarded.
     */
    public void setIgnoreInput(boolean ignore) {
        ignoreInput = ignore;
    }


    /** Marks a row as dirty, requiring a redraw. */
    protected void markDirty(int row) {
        if (row >= 0 && row < dirtyRows.length) {
            dirtyRows[row] = true;
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Sets the scroll region for the terminal.
     * @param top The top line of the scroll region, negative for the first line
     * @param bottom The bottom line of the scroll region, negative for the last line
     */
    public void setScrollRegion(int top, int bottom) {
        int maxLines = this.getHeight();

        // Sanity check the incoming data
        if (top < 0) {
            top = 0;
        }
        if (bottom < 0) {
            bottom = maxLines - 1;
        }

        // Ignore the request if the region is invalid
        if (top < 0 ||
                top >= maxLines ||
                bottom < 0 ||
                bottom >= maxLines ||
                bottom < top) return;

        // Cool, mark the scroll offsets
        setScrollTop(top);
        setScrollBottom(bottom);
        // Move the cursor home, relative to the region if the screen's mode flag is set
        if (screen.isOriginMode()) {
            clampCursorColumn(0);
            setCursorRow(scrollTop);
        } else {
            clampCursorColumn(0);
            setCursorRow(0);
        }
    }

    /**
     * Marks a range of rows as dirty, requiring a redraw.
     * @param top Starting row position.
     * @param bottom Ending row position (exclusive).
     */
    protected void markDirtyRange(int top, int bottom) {
        for (int idx = top; idx < bottom; ++idx) {
            markDirty(idx);
        }
    }


    /**
     * Sets a terminal mode flag.
     * @param flag The mode flag identifier.
     * @param value True to enable, false to disable.
     */

    public void setModeFlag(int flag, boolean value){
        switch (flag) {
            case 4:
                setAutoWrap(value);
                break;
            case 20:
                cursorVisible = value;
                break;
            default:
                break;
        }
    }

    /**
     * Switches between main and alternate screen buffers.
     * @param enabled True to use alternate screen.
     */
    protected final void setAltScreen(boolean enabled) {
        if (altScreenActive == enabled) return;
        altScreenActive = enabled;
        if (enabled) {
            // Switch to alternate screen
            screen = screens[1];
            if ((screen.getWidth() != this.screens[0].getWidth() || screen.getHeight() != this.screens[0].getHeight()) &&
                    null != listener) {
                resize(screens[0].getHeight(), screens[0].getWidth());
            }

            // The alternate screen starts with the main screen's margins
            altScrollTop = scrollTop;
            altScrollBottom = scrollBottom;

            clearDirtyRows();
        } else {
            // Switch to main/regular screen
            screen = screens[0];
            if ((screen.getWidth() != this.screens[1].getWidth() || screen.getHeight() != this.screens[1].getHeight()) &&
                    null != listener) {
                resize(screens[1].getHeight(), screens[1].getWidth());
            }
            markAllDirty();
        }
    }


    public void setWindowName(final String newTitle) {
        this.windowName = newTitle;
    }

    /**
     * Applies SGR (Select Graphic Rendition) parameters to the current attribute state.
     * Handles text attributes (bold, underline, etc.) and colors (16, 256, and RGB).
     */
    public void applySgr(final int[] csiParams, int paramIndex) {
        TerminalModes attributeState = screen.getAttributeState();
        // Without parameters, reset to defaults
        if (csiParams.length == 0) {
            attributeState.reset();
        } else {
            int lastParam = Math.min(paramIndex, csiParams.length - 1);
            for (int idx = 0; idx <= lastParam; ++idx) {
                int code = csiParams[idx];
                switch (code) {
                    case -1:
                    case 0:
                        attributeState.reset();
                        break;
                    case 1:
                        attributeState.setBold(true);
                        break;
                    case 4:
                        attributeState.setUnderline(true);
                        break;
                    case 5:
                    case 6:
                        // blink is ignored
                        break;
                    case 7:
                        attributeState.setInverse(true);
                        break;
                    case 10:
                        attributeState.setAltFont(false);
                        break;
                    case 11:
                        attributeState.setAltFont(true);
                        break;
                    case 21:
                    case 22:
                        attributeState.setBold(false);
                        break;
                    case 25:
                        break;
                    case 24:
                        attributeState.setUnderline(false);
                        break;
                    case 27:
                        attributeState.setInverse(false);
                        break;
                    default:
                        boolean is38 = isForegroundColor(code);
                        boolean is48 = isBackgroundColor(code);
                        if (is38 || is48) {
                            if (hasSubParam(code)) {
                                // 38/48 are followed by 5;index or 2;r;g;b
                                if (idx + 1 > lastParam) {
                                    break;
                                }
                                ++idx;
                                code = csiParams[idx];
                                if (code == 5) {
                                    if (idx + 1 > lastParam) {
                                        break;
                                    }
                                    ++idx;
                                    code = csiParams[idx];
                                    if (is38) {
                                        attributeState.setForegroundIndex(code);
                                    } else {
                                        attributeState.setBackgroundIndex(code);
                                    }
                                } else if (code == 2) {
                                    if (idx + 3 > lastParam) {
                                        idx = lastParam;
                                        break;
                                    }
                                    ++idx;
                                    int rr = csiParams[idx];
                                    ++idx;
                                    int g = csiParams[idx];
                                    ++idx;
                                    int b = csiParams[idx];
                                    if (is38) {
                                        attributeState.setForegroundColor(Color.rgb(rr, g, b));
                                    } else {
                                        attributeState.setBackgroundColor(Color.rgb(rr, g, b));
                                    }
                                }
                            } else {
                                if (is38) {
                                    attributeState.setForegroundIndex(getForegroundIndex(code));
                                    if (isDefaultForeground(code)) {
                                        attributeState.setForegroundColor(null);
                                    }
                                } else {
                                    attributeState.setBackgroundIndex(getBackgroundIndex(code));
                                    if (isDefaultBackground(code)) {
                                        attributeState.setBackgroundColor(null);
                                    }
                                }
                            }
                        } else {
                            // Unhandled codes are ignored
                            break;
                        }
                }
            }
        }
    }

    /** @return The flag set by mode 20. */
    public boolean isCursorVisible(){
        return cursorVisible;
    }

    /**
     * Sets the terminal window title.
     * @param newTitle The new title string.
     */
    public void setTitle(final String newTitle) {
        // Set them to the same thing, we have no way to differentiate the two
        this.windowName = newTitle;
        this.title = newTitle;
    }

    /** Clears the entire active screen. */
    protected void clearScreen() {
        int rowCount = screen.getScreenOffset();
        for (int idx = rowCount; idx < getHeight() + rowCount; ++idx) {
            screen.clearRow(idx);
        }
    }

    /** @return True if a custom scroll region is set. */
    protected boolean hasScrollRegion() {
        return getScrollTop() != 0 || getScrollBottom() != getHeight() - 1;
    }

    /** Handles a new line / line feed. */
    protected void newLine(){
        int y = getCursorRow();
        int bottom = getScrollBottom();
        int top = getScrollTop();

        if (y < bottom || (y < (getHeight() - 1) && y > getScrollBottom())) {
            // We are not at the bottom of the scroll region, just move the cursor down
            setCursorRow(++y);
            return;
        }
        if (hasScrollRegion()) {
            deleteLines(hasScrollRegion(), top, bottom);
        } else if (y >= getHeight() - 1) {
            // Scroll the screen up by one row
            screen.scrollUp();
            // Clear the new line and we're good
            screen.clearRow(screen.getScreenOffset() + y);
            markAllDirty();
        }
    }
    /** @return True if the draw offset equals the screen offset. */
    public boolean isSelectionEmpty() {
        return screen.getDrawOffset() == screen.getScreenOffset();
    }

    /** Sets the terminal event callback. */
    public void setCallback(EmulatorListener callback){
        this.callback = callback;
    }

    /** @return True if terminal input is being ignored. */
    public boolean isIgnoreInput() {
        return ignoreInput;
    }

    /** Sets the data listener for terminal output. */
    public void setListener(TerminalListener listener) {
        this.listener = listener;
    }

    /**
     * Clears part or all of the current line.
     * @param mode 0 = cursor to end, 1 = start to cursor, 2 = entire line.
     */
    public void eraseInLine(int mode) {
        int start = getCursorColumn();
        int y = getCursorRow();
        int end;
        switch (mode) {
            case 0:
                // Clear to right
                end = getWidth();
                start = getCursorColumn();
                break;
            case 1:
                // Clear to left
                start = 0;
                end = getCursorColumn() + 1;
                break;
            case 2:
                start = 0;
                end = getWidth();
                // Clear full line
                break;
            default:
                start = 0;
                end = 0;
                break;
        }
        screen.applyStyleToRegion(start, y, end - start, 1);
        markDirty(y);
    }

    /** @return The flag set by mode 5. */
    public boolean isOriginMode() {
        return originMode;
    }

    /** Controls whether notifyChanged() fires callbacks. */
    public void setNotifyChanges(boolean enable) {
        this.notifyChanges = enable;
    }

    /** Notifies the callback that the bell was rung.  */
    protected void notifyBell(){
        if (callback != null) callback.onBell();
    }

    /** Sets or resets a private mode. */
    public void setPrivateMode(int csi, boolean set) {
        switch (csi) {
            case 1:
                applicationCursorKeys = set;
                break;
            case 20:
                cursorVisible = set;
                break;
            case 3:
                // 132/80 columns
                scrollTop = 0;
                scrollBottom = getHeight() - 1;
                moveCursor(0, 0, 0);
                clearScreen();
                markDirtyRange(0, getHeight());
                notifySizeChanged(set);
                break;

            case 25:
                setScrollable(set);
                break;

            case 5:
                originMode = set;
                markDirtyRange(0, getHeight());
                break;

            case 6:
                screen.setOriginMode(set);
                if (set) {
                    setCursorRow(getScrollTop());
                } else {
                    setCursorRow(0);
                }
                clampCursorColumn(0);
                break;

            case 7:
                screen.setAutoWrap(set);
                break;

            case 47:
                setAltScreen(set);
                break;

            case 1047:
                // Clear the alt screen when leaving it
                if (!set && altScreenActive) {
                    screen.applyStyleToRegion(0, getScrollTop(), getWidth(), getScrollBottom() - getScrollTop() + 1);
                    markDirtyRange(0, getHeight());
                }
                setAltScreen(set);
                break;

            case 1000:
                mouseTrackingMode = set ? 0 : -1;
                break;

            case 1001:
                mouseTrackingMode = set ? 1 : -1;
                break;

            case 1002:
                mouseTrackingMode = set ? 2 : -1;
                break;

            case 1003:
                mouseTrackingMode = set ? 3 : -1;
                break;

            case 1005:
                mouseProtocol = set ? 1 : 0;
                break;

            case 1006:
                mouseProtocol = set ? 3 : 0;
                break;

            case 1015:
                mouseProtocol = set ? 2 : 0;
                break;

            case 1049:
                // Save cursor and clear screen
                if (set) {
                    saveCursor();
                }
                setAltScreen(set);
                if (set) {
                    screen.applyStyleToRegion(0, getScrollTop(), getWidth(), getScrollBottom() - getScrollTop() + 1);
                }
                if (!set) {
                    restoreCursor();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clears part or all of the display.
     * @param mode 0 = cursor to end, 1 = start to cursor, 2 = entire screen.
     */
    public void eraseInDisplay(int mode) {
        int xs = getCursorColumn();
        int ys = getCursorRow();
        int top = getScrollTop();
        int bottom = getScrollBottom();
        try {
            switch (mode) {
                case 0:
                    screen.applyStyleToRegion(xs, ys, getWidth() - xs, 1);    //Right
                    screen.applyStyleToRegion(0,ys + 1, getWidth(), bottom - ys);//Down
                    markDirtyRange(ys, bottom + 1);
                    break;
                case 1:
                    screen.applyStyleToRegion(0, ys, xs + 1, 1); // Left
                    screen.applyStyleToRegion(0, top, getWidth(), ys - top);     //Up
                    markDirtyRange(0, ys);
                    break;
                case 2:
                    // Full screen
                    screen.applyStyleToRegion(0, 0, getWidth(), getHeight());
                    markDirtyRange(0, getHeight());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
        }
    }

    /** Moves the cursor backward by the given number of tab stops. */
    public void moveCursorRight(int amt){
        for (int idx = 0; idx < amt; ++idx) {
            screen.tabBackward();
        }
        markDirty(getCursorRow());
    }

    /** Moves the cursor forward by the given number of tab stops. */
    public void moveCursorLeft(int amt){
        for (int idx = 0; idx < amt; ++idx) {
            screen.tabForward();
        }
        markDirty(getCursorRow());
    }

    /** Deletes characters at the cursor position by shifting. */
    public void deleteChars(int amt){
        screen.deleteChars(getCursorColumn(), getCursorRow(), amt);
        markDirty(getCursorRow());
    }

    /** Fills the entire screen with empty cells. */
    public void fillWithDefault() {
        int rowOffset = screen.getScreenOffset();
        int ys = 0;
        for (int idx = rowOffset; idx < getHeight() + rowOffset; ++idx) {
            ScreenElement[] newRow = screen.newEmptyRow(getWidth());
            screen.setRow(idx, newRow);
            markDirty(ys);
            ++ys;
        }
    }

    /** Removes lines at the cursor row and adds blank lines at the bottom of the scroll region. */
    public void insertLinesBelow(int lines){
        int yCur = getCursorRow();
        int yTop = getScrollTop();
        int yBot = getScrollBottom();
        int screenOffset = screen.getScreenOffset();
        // Check first if we are the outside of the range that we can manipulate
        if (!(yCur + lines < yTop || yCur >= yBot)) {
            // The first line must always be at least yTop, otherwise, it will be at our cursor position
            int y0 = Math.max(yCur, yTop);
            lines = Math.min(lines, (yBot - y0) + 1);
            for (int yss = 0; yss < lines; ++yss) {
                ScreenElement[] newRowStyle = screen.newStyledRow(getWidth());
                screen.removeRow(screenOffset + y0);
                screen.insertRow(screenOffset + yBot, newRowStyle);
            }
            markDirtyRange(y0, yBot + 1);
        }
    }

    /** Inserts blank lines at the cursor row and drops lines at the bottom of the scroll region. */
    public void insertRowsAtCursor(int lines){
        int yCur = getCursorRow();
        int yTop = getScrollTop();
        int yBot = getScrollBottom();
        int screenOffset = screen.getScreenOffset();
        if (!(yCur + lines < yTop || yCur >= yBot)) {
            int y0 = Math.max(yCur, yTop);
            lines = Math.min(lines, (yBot - y0) + 1);
            for (int yss = 0; yss < lines; ++yss) {
                ScreenElement[] newRowStyle = screen.newStyledRow(getWidth());
                screen.removeRow(screenOffset + yBot);
                screen.insertRow(screenOffset + y0, newRowStyle);
            }
            markDirtyRange(y0, yBot + 1);
        }
    }

    public void setCursorRow(int row) {
        int offset = screen.getScreenOffset();
        int maxRows = getHeight();
        // Validate the row bounds
        if (row < 0) {
            row = 0;
        }
        if (row >= maxRows) {
            row = maxRows - 1;
        }
        // Adjust row with the offset value
        screen.setCursorRow(offset + row);
    }

    public void reportStatus(int code, boolean isPrivate){
        if (code == 5) {
            sendBytes(StatusReports.DEVICE_OK);
        } else if (code == 6) {
            String seq;
            int y = getCursorRow();
            if (screen.isOriginMode()) {
                y -= getScrollTop();
            }
            int row = y + 1;
            int col = getCursorColumn() + 1;
            if (isPrivate) {
                seq = String.format(Locale.US, "%c[?%d;%dR", '\u001b', row, col);
            } else {
                seq = String.format(Locale.US, "%c[%d;%dR", '\u001b', row, col);
            }
            sendBytes(seq.getBytes());
        }
    }

    /** Erases a number of characters starting at the cursor. */
    public void eraseChars(int count){
        int x = getCursorColumn();

        // Cap the number of characters to the remaining line length
        int amount = Math.min(getWidth() - x, count);
        screen.applyStyleToRegion(x, getCursorRow(), amount, 1);
        markDirty(getCursorRow());
    }


    /** Passes the value on to the screen's tab width. */
    public void setBufferWidth(int width){
        this.screen.setTabWidth(width);
    }

    /** Draws the visible terminal buffer onto the given canvas. */
    public void drawBuffer(Canvas canvas, int scrollBottom, int scrollTop) {
        // Offset the buffer by the cell height
        canvas.translate(0, textSize.getCellHeight());
        renderer.drawBuffer(canvas, textSize, scrollBottom, scrollTop);
        canvas.translate(0, -textSize.getCellHeight());
    }

    /** Notifies the callback that the buffer content has changed. */
    public void notifyChanged() {
        if (!notifyChanges) return;
        if (this.isIgnoreInput()) return;
        if (callback != null) {
            this.callback.onChanged();
        }
    }

    /** Draws the selection overlay onto the canvas. */
    public void drawSelection(Canvas canvas, int scrollBottom, int scrollTop) {
        // Offset the buffer by the cell height
        canvas.translate(0, textSize.getCellHeight());
        renderer.drawSelection(canvas, textSize, scrollBottom, scrollTop);
        canvas.translate(0, -textSize.getCellHeight());
    }

    /** Sets the draw offset to the screen offset if they differ. */
    public void scrollToBottom() {
        int drawOffset = screen.getDrawOffset();
        int screenOffset = screen.getScreenOffset();
        if (drawOffset != screenOffset) {
            screen.setDrawOffset(screenOffset);
        }
    }

    /**
     * Repeats the character left of the cursor a given number of times.
     * @param count The number of times to repeat.
     */
    public void repeatLastChar(int count){
        int xSeek = getCursorColumn();
        int y = getCursorRow();
        if (xSeek == 0){
            return;
        }
        char printableCharacter = ElementUtils.getChar(screen.getScreenSnapshot()[y][--xSeek]);
        for (int n = 0; n < count; ++n) {
            writeChar(printableCharacter);
        }
    }

    /** Marks the current cursor position as a tab stop. */
    public void markWrapped(){
        int x = getCursorColumn();
        boolean[] lineFlags = screen.getTabStops();
        lineFlags[x] = true;
    }

    /** @return The current cell height. */
    public int getFontHeight(){
        return textSize.getCellHeight();
    }
    /** Sets the terminal settings. */
    public void setTextSize(TerminalSettings settings){
        renderer.setSettings(settings);
        this.textSize = settings;
    }
    /** @return The current color scheme. */
    public ColorScheme getStyle() {
        return renderer.getColorScheme();
    }
    /** Inserts blank lines at the top of the scroll region. */
    public void insertBlankLinesAtCursor(int nLines){
        for (int n = 0; n < nLines; ++n) {
            insertLines(hasScrollRegion(), getScrollTop(), getScrollBottom());
        }
    }

    /**
     * Sets the icon name for the terminal window.
     * @param name The icon name string.
     */
    public void setIconName(String name) {
        this.title = name;
    }

    @Override
    public String toString() {
        return TerminalEmulator.class.getName() + "\r\n" + screen.toString();
    }
    /** @return The current terminal width in columns. */
    public int getWidth() {
        return screen.getWidth();
    }
    /** Deletes lines at the top of the scroll region. */
    public void deleteLinesN(int nLines){
        for (int n = 0; n < nLines; ++n) {
            deleteLines(hasScrollRegion(), getScrollTop(), getScrollBottom());
        }
    }

    /** Moves the cursor to a 1-based row position. */
    public void setCursorRowOneBased(int logicalRow) {
        setCursorRow(logicalRow - 1);
    }

    /** Drops the current selection. */
    public void clearSelection() {
        this.hoverTracker = null;
    }

    /** @return The terminal settings (font metrics) in use. */
    public TerminalSettings getSettings() {
        return textSize;
    }

    /** @return The cursor as (column, row). */
    public Point getCursorPosition() {
        return new Point(getCursorColumn(), getCursorRow());
    }

    /** @return The currently configured hover tracker. */
    public Snapshot getSelection() {
        return hoverTracker;
    }

    /**
     * Moves the cursor to the given position.
     * @param clamping 0 to ignore the scroll region, 2 to always clamp to it,
     *                 any other value to clamp only when the cursor starts inside it.
     */
    public void moveCursor(int xSeek, int ySeek, int clamping) {
        int cursorY = getCursorRow();
        int yTop = getScrollTop();
        int yBottom = getScrollBottom();
        // Do bounds checking
        if (xSeek < 0) xSeek = 0;
        if (xSeek >= getWidth()) xSeek = getWidth() - 1;
        // Clamp to the scroll region, if requested
        if (clamping != 0) {
            if ((cursorY >= yTop || clamping == 2) && ySeek < yTop) {
                ySeek = yTop;
            }
            if ((cursorY <= yBottom || clamping == 2) && ySeek > yBottom) {
                ySeek = yBottom;
            }
        }
        // Do bounds checking
        if (ySeek < 0) ySeek = 0;
        if (ySeek >= getHeight()) ySeek = getHeight() - 1;
        clampCursorColumn(xSeek);
        setCursorRow(ySeek);
        // Redraw the line we left and the line we moved to
        markDirty(cursorY);
        markDirty(ySeek);
    }

    /** Moves the cursor down by the given number of lines. */
    public void moveCursorDown(int amount){
        setCursorRow(getCursorRow() + amount);
    }

    /** @return The cursor Y position in pixels. */
    public int getCursorPixelY(){
        return TerminalGeometry.calculateY(getCursorRow(), textSize.getCellHeight(), 0.0F);
    }
    /** Moves to the start of the next row, scrolling if needed. */
    public void lineFeed(){
        clampCursorColumn(0);
        int y = getCursorRow();
        if (y == getScrollBottom()) {
            // Scroll the region up
            deleteLines(hasScrollRegion(), getScrollTop(), getScrollBottom());
        } else if (y < getHeight() - 1) {
            markDirty(y);
            setCursorRow(++y);
            markDirty(y);
        }
    }

    /**
     * Handles a single control character from the input stream.
     * @return True if the character was consumed as a control character.
     */
    public boolean handleControlChar(int originalByte) {
        if (originalByte >= 0 && originalByte <= 31
                || originalByte == 0xfffd || originalByte == 44975) {
            if (originalByte == 44975) {
                screen.backspace(false);
                return true;
            }
            switch (originalByte) {
                case 8:
                    // Backspace
                    screen.backspace(true);
                    markDirty(getCursorRow());
                    break;

                case 0xf:
                    // SI (shift in)
                    screen.getAttributeState().setAltFont(false);
                    break;
                case 0xe:
                    // SO (shift out)
                    screen.getAttributeState().setAltFont(true);
                    break;
                case 0x7:
                    notifyBell();
                    break;
                case 0xd:
                    // Carriage return
                    screen.resetCursorColumn();
                    break;
                case 0xb:
                case 0xc:
                case 0xa:
                    newLine();
                    break;
                case 0x9:
                    // Horizontal tab
                    screen.tabForward();
                    markDirty(getCursorRow());
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }


    /** @return The current cursor column position. */
    public int getCursorColumn(){
        return screen.getCursorColumn();
    }
    /** Resets a color of the current scheme to the value of its named scheme. */
    public void setTextColor(int key) {
        ColorScheme style = renderer.getColorScheme();
        ColorScheme scheme = ColorSchemes.getScheme(style.getSchemeName());
        style.setColor(key, scheme.getColor(key));
        notifyChanged();
    }

    /** @return A snapshot of the current screen state. */
    ScreenSnapshot getSnapshot() {
        if (snapshot == null) {
            snapshot = new ScreenSnapshot(
                    getHeight(),
                    getWidth(),
                    screen.getScreenSnapshot());
        } else {
            snapshot.setHeight(getHeight());
            snapshot.setWidth(getWidth());
            snapshot.setCells(screen.getScreenSnapshot());
        }
        return snapshot;
    }

    /** Resets the color scheme to the defaults of its named scheme. */
    public void resetState() {
        ColorScheme currentProperties = ColorSchemes.getScheme(renderer.getColorScheme().getSchemeName());
        try {
            renderer.setColorScheme(currentProperties.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        notifyChanged();
    }

    /** @return A 2D array of all cells in the visible buffer. */
    public ScreenElement[][] getAllCells() {
        return this.screen.getScreenSnapshot();
    }

    /** Clears tab stops according to the given mode. */
    public void clearByMode(int mode){
        // Mode 0 clears the tab at the cursor, mode 3 clears all tabs
        if (mode == 0) {
            clearTabAtCursor();
        } else if (mode == 3) {
            clearLineFlags();
        }
    }


    // PRIVATE HELPER METHODS

    private static boolean hasSubParam(int code) {
        return code == 38 || code == 48;
    }

    private static boolean isBackgroundColor(int code) {
        return (40 <= code && code <= 49) || (100 <= code && code <= 107);
    }

    private static boolean isDefaultBackground(int code) {
        return code == 49;
    }

    private static boolean isForegroundColor(int code) {
        return (30 <= code && code <= 39) || (90 <= code && code <= 97);
    }


    private static boolean isDefaultForeground(int code) {
        return code == 39;
    }

    private static int getBackgroundIndex(int code) {
        if (code == 49) {
            return -1;
        } else if (40 <= code && code <= 47) {
            return code - 40;
        } else if (100 <= code && code <= 107) {
            return 8 + code - 100;
        }
        return -1;
    }

    private static int getForegroundIndex(int code) {
        if (code == 39) {
            return -1;
        } else if (30 <= code && code <= 37) {
            return code - 30;
        } else if (90 <= code && code <= 97) {
            return 8 + code - 90;
        }
        return -1;
    }
}
