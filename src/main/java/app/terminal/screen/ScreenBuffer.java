/*
 * Holds a growable grid of ScreenElement rows, scrollback included, together with the cursor, tab
 * stops and mode flags a terminal emulator writes through. putChar writes or inserts at the cursor
 * using attributeState's current style, then advances the column. scrollUp moves the cursor down:
 * it grows the grid, slides screenOffset once the cursor passes the visible bottom, and trims the
 * oldest rows beyond maxLines. drawOffset marks the first rendered row, and getScreenSnapshot,
 * getAllCells and toString read height rows from there. Many accessors grow the grid with blank
 * rows when given an index past the end.
 */
package app.terminal.screen;

import app.terminal.CharTranslator;
import app.terminal.settings.TerminalModes;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import java.lang.reflect.Array;
import java.util.Locale;
import org.apache.commons.lang3.ArrayUtils;

public class ScreenBuffer {
    /**
     * Reused output array of getScreenSnapshot. It is rebuilt only when the height or width
     * changes.
     */
    private ScreenElement[][] cachedCells;
    /**
     * Every row, scrollback included. Rows may differ in length from width, and several methods
     * widen or truncate them as they go.
     */
    private ScreenElement[][] cells;
    private int height;
    public int width;
    /**
     * One flag per column. The array is fixed at 6000 entries no matter how wide the screen is.
     */
    private boolean[] tabStops = new boolean[6000];
    private TerminalModes attributeState = new TerminalModes();
    public int cursorColumn;
    public int cursorRow;
    /**
     * Index in cells of the first row rendered. It differs from screenOffset while the view is
     * scrolled back.
     */
    private int drawOffset;
    /**
     * Upper bound on the number of rows scrollUp keeps. resetState sets it to 1000.
     */
    private int maxLines;
    public int screenOffset;
    private boolean autoWrap = true;
    private boolean originMode = false;
    private boolean insertMode = false;
    private boolean reverseVideo = false;

    public ScreenBuffer(int rows, int columns) {
        initialize(rows, columns);
    }

    private void initialize(int rows, int columns) {
        this.height = rows;
        this.width = columns;
        // Allocates a rows x columns grid. fillRows then replaces each row with fresh NULL_ELEMENT
        // copies, so no cell starts as null.
        this.cells = (ScreenElement[][]) Array.newInstance(ScreenElement.class, new int[]{rows, columns});
        fillRows();
        resetState();
    }

    private void fillRows() {
        int i = 0;
        while (i < this.height) {
            this.cells[i] = newBlankRow(this.width);
            i++;
        }
    }

    private String rowToString(ScreenElement[] row) {
        StringBuilder sb = new StringBuilder();
        for (ScreenElement element : row) {
            sb.append(ElementUtils.getChar(element));
        }
        return sb.toString();
    }

    /**
     * Zeroes both offsets and moves the cursor to row 0. The cursor column is left as it is.
     */
    private void resetState() {
        this.screenOffset = 0;
        this.drawOffset = 0;
        this.maxLines = 1000;
        setCursorRow(0);
        setCursorRow(0);
        int i = 0;
        while (true) {
            boolean[] stops = this.tabStops;
            if (i >= stops.length) {
                break;
            }
            stops[i] = false;
            i++;
        }
        // Default tab stop every 8 columns.
        for (int column = 0; column < 6000; column += 8) {
            this.tabStops[column] = true;
        }
    }

    private void putCharAtCursor(char c) {
        // Appends rows until the cursor row exists, so writing below the last row never indexes
        // out of bounds.
        if (this.cursorRow >= this.cells.length) {
            while (this.cursorRow >= this.cells.length) {
                expandBuffer();
            }
        }
        // Insert mode shifts the rest of the row right. Otherwise the cell under the cursor is
        // overwritten.
        if (!this.insertMode) {
            ScreenElement[][] rows = this.cells;
            int row = this.cursorRow;
            putCharInRow(rows[row], this.cursorColumn, c);
            return;
        }
        ScreenElement[][] rows = this.cells;
        int row = this.cursorRow;
        insertCharInRow(rows[row], this.cursorColumn, c);
    }

    /**
     * Each cell gets its own ScreenElement and its own CellStyle built from the template's style,
     * so later style edits to one cell leave the others and the template unchanged.
     */
    private ScreenElement[] createRow(int length, ScreenElement template) {
        ScreenElement[] row = new ScreenElement[length];
        for (int i = 0; i < length; i++) {
            row[i] = new ScreenElement(template.getCharacter(), new CellStyle(template.getStyle()));
        }
        return row;
    }

    private String screenToString(ScreenElement[][] rows) {
        StringBuilder sb = new StringBuilder("--------\r\n");
        for (ScreenElement[] row : rows) {
            sb.append(rowToString(row));
            sb.append("\r\n");
        }
        sb.append("--------");
        return sb.toString();
    }

    public boolean[] getTabStops() {
        return this.tabStops;
    }

    /** The number of rows the buffer holds, scrollback included. */
    public synchronized int getRowCount() {
        return this.cells.length;
    }

    public synchronized int getColumns() {
        return this.width;
    }

    /** Sets a tab stop every {@code width} columns, clearing the others. */
    public void setTabWidth(int width) {
        if (width <= 0) {
            return;
        }
        for (int column = 0; column < this.tabStops.length; column++) {
            this.tabStops[column] = column % width == 0;
        }
    }

    public synchronized int getLineCount() {
        return this.cells.length;
    }

    /**
     * Always moves at least one column, then on to the next stop, clamped to the last column. With
     * stops every 8 and the cursor at 3, it stops at 8. At column 79 of an 80-column screen, it
     * ends at 79.
     */
    public void tabForward() {
        int columns = getWidth();
        this.cursorColumn++;
        while (!this.tabStops[this.cursorColumn] && this.cursorColumn < columns) {
            this.cursorColumn++;
        }
        if (this.cursorColumn >= columns) {
            this.cursorColumn = columns - 1;
        }
    }

    /**
     * Moves at least one column left, then back to the previous stop or to column 0. With the
     * cursor at 10 and stops every 8, it lands on 8.
     */
    public void tabBackward() {
        this.cursorColumn--;
        if (this.cursorColumn < 0) {
            this.cursorColumn = 0;
        }
        while (!this.tabStops[this.cursorColumn] && this.cursorColumn > 0) {
            this.cursorColumn--;
        }
        if (this.cursorColumn < 0) {
            this.cursorColumn = 0;
        }
    }

    public void incrementScreenOffset() {
        this.screenOffset++;
    }

    public void insertCharInRow(ScreenElement[] row, int column, char c) {
        ScreenElement[] target;
        // A row shorter than width is widened first. The new array replaces the old one in cells,
        // which ArrayUtils.indexOf finds by identity because arrays don't override equals.
        if (this.width > row.length) {
            target = newStyledRow(this.width);
            System.arraycopy(row, 0, target, 0, row.length);
            int index = ArrayUtils.indexOf(this.cells, row);
            if (index >= 0) {
                this.cells[index] = target;
            }
        } else {
            target = row;
        }
        // A column past the row's end is ignored and nothing is written.
        if (column >= target.length) {
            return;
        }
        CellStyle style = this.attributeState.getCurrentStyle();
        ElementUtils.setBold(style, this.reverseVideo);
        if (this.attributeState.isTranslationEnabled()) {
            c = CharTranslator.translate(c);
        }
        // Cells from column onward move one place right, and the last cell in the row falls off
        // the end.
        System.arraycopy(target, column, target, column + 1, (target.length - column) - 1);
        if (target[column] == null) {
            target[column] = new ScreenElement(c);
        } else {
            target[column].setCharacter(c);
        }
        target[column].getStyle().copyFrom(style);
    }

    public void insertRow(int index, ScreenElement[] row) {
        // The index may equal maxLines. Anything outside 0 to maxLines is silently ignored.
        if (index >= 0 && index <= this.maxLines) {
            this.cells = ArrayUtils.add(this.cells, index, row);
        }
    }

    public boolean isAutoWrap() {
        return this.autoWrap;
    }

    public boolean isReverseVideo() {
        return this.reverseVideo;
    }

    public boolean isOriginMode() {
        return this.originMode;
    }

    /**
     * Appends one row of width NULL_ELEMENT copies at the end. Each call replaces cells with a new
     * array one row longer.
     */
    public void expandBuffer() {
        ScreenElement[] row = new ScreenElement[this.width];
        for (int i = 0; i < this.width; i++) {
            ScreenElement blank = ElementUtils.NULL_ELEMENT;
            row[i] = new ScreenElement(blank.getCharacter(), new CellStyle(blank.getStyle()));
        }
        ScreenElement[][] rows = this.cells;
        this.cells = ArrayUtils.add(rows, rows.length, row);
    }

    public void putCharInRow(ScreenElement[] row, int column, char c) {
        char translated;
        int length = row.length;
        // Empty rows and columns past the row's end are ignored, so nothing is written there.
        if (length != 0 && length > column) {
            if (this.width > length) {
                ScreenElement[] widened = newStyledRow(this.width);
                System.arraycopy(row, 0, widened, 0, length);
                row = widened;
            }
            CellStyle style = this.attributeState.getCurrentStyle();
            ElementUtils.setBold(style, this.reverseVideo);
            if (!this.attributeState.isTranslationEnabled()) {
                translated = c;
            } else {
                translated = CharTranslator.translate(c);
            }
            // Wide characters take an extra column.
            if (ElementUtils.charWidth(c) > 1) {
                setCursorColumn(getCursorColumn() + 1);
            }
            ElementUtils.setChar(row[column], translated);
            row[column].getStyle().copyFrom(style);
        }
    }

    public void resetCursorColumn() {
        setCursorColumn(0);
    }

    public void setMaxLines(int lines) {
        // A limit below the screen height is raised to height + 1. For example, with 24 rows, a
        // request for 10 becomes 25.
        if (lines < getHeight()) {
            lines = getHeight() + 1;
        }
        this.maxLines = lines;
    }

    public void setReverseVideo(boolean enable) {
        this.reverseVideo = enable;
    }

    public synchronized void setWidth(int columns) {
        if (columns <= 0) {
            return;
        }
        this.width = columns;
    }

    /**
     * Out-of-range values are clamped. Negative values become 0. With 80 columns, 85 becomes 80
     * when autoWrap is on (one past the last column) and 79 when it is off.
     */
    public void setCursorColumn(int column) {
        if (column >= 0 && column < this.width) {
            this.cursorColumn = column;
            return;
        }
        if (column < 0) {
            column = 0;
        }
        int columns = this.width;
        if (column >= columns) {
            column = this.autoWrap ? columns : columns - 1;
        }
        this.cursorColumn = column;
    }

    /**
     * Negative rows clamp to 0, and rows past the end grow the grid so that cursorRow always
     * indexes an existing row.
     */
    public void setCursorRow(int row) {
        if (row < 0) {
            row = 0;
        }
        if (row >= this.cells.length) {
            while (this.cells.length <= row) {
                expandBuffer();
            }
        }
        this.cursorRow = row;
    }

    public void setInsertMode(boolean enable) {
        this.insertMode = enable;
    }

    public void setAutoWrap(boolean enable) {
        this.autoWrap = enable;
    }

    public void setRow(int index, ScreenElement[] row) {
        if (index < 0) {
            return;
        }
        if (index >= this.cells.length) {
            while (this.cells.length <= index) {
                expandBuffer();
            }
        }
        this.cells[index] = row;
    }

    public void setOriginMode(boolean enable) {
        this.originMode = enable;
    }

    /**
     * Writes first and then advances. setCursorColumn decides whether the column may pass the last
     * one.
     */
    public void putChar(char c) {
        putCharAtCursor(c);
        setCursorColumn(this.cursorColumn + 1);
    }

    /**
     * The new height is stored before the maxLines check, so setMaxLines(rows) keeps maxLines
     * equal to rows rather than adding one.
     */
    public synchronized void setHeight(int rows) {
        if (rows <= 0) {
            return;
        }
        this.height = rows;
        if (this.maxLines < rows) {
            setMaxLines(rows);
        }
    }

    public void scrollUp() {
        int length = this.cells.length;
        int nextRow = getCursorRow() + 1;
        // Once the cursor would reach maxLines, the oldest row is rotated to the bottom and
        // blanked in place. The cursor row and both offsets stay unchanged.
        if (nextRow >= this.maxLines) {
            // Buffer is full: recycle the first row as a blank last row.
            ScreenElement[][] rows = this.cells;
            ScreenElement[] first = rows[0];
            System.arraycopy(rows, 1, rows, 0, rows.length - 1);
            ScreenElement[][] shifted = this.cells;
            shifted[shifted.length - 1] = first;
            for (int i = 0; i < first.length; i++) {
                first[i].setCharacter(ElementUtils.NULL_ELEMENT.getCharacter());
                first[i].getStyle().copyFrom(ElementUtils.NULL_ELEMENT.getStyle());
            }
            return;
        }
        // Records whether the view was showing the live screen, so that the draw offset follows
        // the scroll only in that case.
        boolean followScreen = getScreenOffset() == getDrawOffset();
        if (nextRow >= length) {
            expandBuffer();
        }
        // When the cursor moves onto the row just below the visible screen, the screen slides down
        // one row. For example, with 24 rows, screenOffset 0 and the cursor on 23, nextRow 24
        // equals 0 + 24, so screenOffset becomes 1.
        if (nextRow == getScreenOffset() + getHeight()) {
            incrementScreenOffset();
        }
        setCursorRow(nextRow);
        if (followScreen) {
            setDrawOffset(getScreenOffset());
        }
        // Drops rows from the top until the limit holds, shifting screenOffset and the cursor up
        // by one for each removed row. The view is then snapped to the live screen.
        if (this.cells.length > this.maxLines) {
            while (this.cells.length > this.maxLines) {
                removeRow(0);
                decrementScreenOffset();
                setCursorRow(getCursorRow() - 1);
            }
            setDrawOffset(getScreenOffset());
        }
    }

    public void setDrawOffset(int offset) {
        this.drawOffset = offset;
    }

    public void spliceRows(int index, ScreenElement[] row) {
        this.cells = ArrayUtils.add(this.cells, index, row);
    }

    /**
     * With moveOnly false, the cell before the cursor is blanked and the cursor steps back, but
     * nothing happens at columns 0 and 1.
     */
    public void backspace(boolean moveOnly) {
        int column = getCursorColumn();
        if (!moveOnly) {
            if (column < 2) {
                return;
            }
            // If the previous cell equals SPACE_ELEMENT (same character and style) and the cell
            // before it is '?' or ':', nothing is erased and the cursor stays.
            if (this.cells[getCursorRow()][column - 1].equals(ElementUtils.SPACE_ELEMENT)) {
                ScreenElement[][] rows = this.cells;
                int row = getCursorRow();
                int before = column - 2;
                if (ElementUtils.getChar(rows[row][before]) == '?' || ElementUtils.getChar(this.cells[getCursorRow()][before]) == ':') {
                    return;
                }
            }
            if (this.cells[getCursorRow()][column - 1] == null) {
                ScreenElement[][] rows = this.cells;
                int row = getCursorRow();
                int previous = column - 1;
                ScreenElement blank = ElementUtils.NULL_ELEMENT;
                rows[row][previous] = new ScreenElement(blank.getCharacter(), new CellStyle(blank.getStyle()));
            } else {
                this.cells[getCursorRow()][column - 1].setCharacter(ElementUtils.NULL_ELEMENT.getCharacter());
                this.cells[getCursorRow()][column - 1].getStyle().reset();
            }
            setCursorColumn(column - 1);
        } else if (column > 0) {
            int columns = this.width;
            // From column width or beyond (reachable with autoWrap), the cursor steps back two
            // columns. For example, with 80 columns, 80 becomes 78. Otherwise it steps back one.
            setCursorColumn(column >= columns ? column - 2 : column - 1);
        } else {
            setCursorColumn(0);
        }
    }

    /**
     * Row numbers are relative to screenOffset. Each covered cell that isn't inverse becomes a
     * space with the current style, and inverse cells are left untouched. Rows past the end of the
     * grid and columns past a row's length are skipped.
     */
    public void applyStyleToRegion(int column, int row, int columns, int rows) {
        CellStyle style = this.attributeState.getCurrentStyle();
        int length = this.cells.length;
        ElementUtils.setBold(style, this.reverseVideo);
        // Caps the row count at the rows that exist below the target. For example, with 30 rows,
        // screenOffset 6, row 20 and rows 10, only 4 rows are filled.
        int count = Math.min((length - row) - this.screenOffset, rows);
        int index = this.screenOffset + row;
        while (index < this.screenOffset + row + count && index < length) {
            if (index >= 0) {
                ScreenElement[] line = this.cells[index];
                int lineLength = line.length;
                for (int x = column; x < column + columns && x < lineLength; x++) {
                    if (!ElementUtils.isInverse(line[x])) {
                        line[x].setCharacter(ElementUtils.SPACE_ELEMENT.getCharacter());
                        line[x].getStyle().copyFrom(style);
                    }
                }
            }
            index++;
        }
    }

    public void clearRow(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= this.cells.length) {
            while (this.cells.length <= index) {
                expandBuffer();
            }
        }
        ScreenElement[] row = this.cells[index];
        // A missing row, or one whose length differs from width, is replaced by a new array of
        // exactly width cells.
        if (row == null || row.length != this.width) {
            row = new ScreenElement[this.width];
        }
        for (int i = 0; i < this.width; i++) {
            if (row[i] == null) {
                row[i] = new ScreenElement(ElementUtils.NULL_ELEMENT.getCharacter(), new CellStyle());
            } else {
                row[i].getStyle().reset();
                row[i].setCharacter(ElementUtils.NULL_ELEMENT.getCharacter());
            }
        }
        this.cells[index] = row;
        // Clearing a row also moves the cursor onto it.
        setCursorRow(index);
    }

    public void decrementScreenOffset() {
        this.screenOffset--;
        if (this.screenOffset < 0) {
            this.screenOffset = 0;
        }
    }

    public void deleteChars(int column, int row, int count) {
        int currentRow = this.cursorRow;
        ScreenElement[][] rows = this.cells;
        if (currentRow >= rows.length) {
            return;
        }
        // The count is clamped so that the deletion stays inside the screen width. For example,
        // with 80 columns, column 78 and count 5, only 2 cells are removed.
        if (column + count > this.width) {
            count = this.width - column;
        }
        if (row <= this.height && row >= 0 && count + column >= 0 && column >= 0) {
            int columns = this.width;
            // The source is the cursor's row, while the result is stored at drawOffset + row. The
            // cells after the removed span move left, and the tail keeps newStyledRow's spaces.
            ScreenElement[] source = rows[currentRow];
            ScreenElement[] result = newStyledRow(columns);
            System.arraycopy(source, 0, result, 0, column);
            System.arraycopy(source, column + count, result, column, (source.length - column) - count);
            setRow(this.drawOffset + row, result);
        }
    }

    public void removeRow(int index) {
        // Grows the grid so that the index exists before removing it, so removing past the end
        // first appends rows.
        if (index >= this.cells.length) {
            while (this.cells.length <= index) {
                expandBuffer();
            }
        }
        this.cells = ArrayUtils.remove(this.cells, index);
    }

    public ScreenElement[] newBlankRow(int length) {
        ScreenElement[] row = new ScreenElement[length];
        for (int i = 0; i < length; i++) {
            ScreenElement blank = ElementUtils.NULL_ELEMENT;
            row[i] = new ScreenElement(blank.getCharacter(), new CellStyle(blank.getStyle()));
        }
        System.arraycopy(row, 0, row, 0, length);
        return row;
    }

    public ScreenElement[] newEmptyRow(int length) {
        return createRow(length, ElementUtils.DEFAULT_ELEMENT);
    }

    /**
     * Every cell copies SPACE_ELEMENT's style. The current style only has its bold flag updated
     * here.
     */
    public ScreenElement[] newStyledRow(int length) {
        ElementUtils.setBold(this.attributeState.getCurrentStyle(), this.reverseVideo);
        return createRow(length, ElementUtils.SPACE_ELEMENT);
    }

    /**
     * Each row is copied into a new array truncated to width, but the ScreenElement objects are
     * shared with the grid, so editing a cell through the copy also edits the grid.
     */
    public ScreenElement[][] copyRows() {
        int length = this.cells.length;
        ScreenElement[][] rows = new ScreenElement[length][];
        for (int i = 0; i < length; i++) {
            int min = Math.min(this.cells[i].length, this.width);
            rows[i] = new ScreenElement[min];
            System.arraycopy(this.cells[i], 0, rows[i], 0, min);
        }
        return rows;
    }

    public synchronized int getWidth() {
        return this.width;
    }

    public int getCursorColumn() {
        return this.cursorColumn;
    }

    public int getCursorRow() {
        return this.cursorRow;
    }

    /**
     * Returns the shared cachedCells array, which the next call overwrites. Errors on a single row
     * are logged and that row is skipped. A row shorter than width leaves the rest of its slot as
     * it was in the previous snapshot.
     */
    public ScreenElement[][] getScreenSnapshot() {
        int offset = this.drawOffset;
        int rows = this.height;
        int columns = this.width;
        int target = 0;
        if (this.cachedCells == null || this.cachedCells.length != rows || this.cachedCells[0].length != columns) {
            this.cachedCells = (ScreenElement[][]) Array.newInstance(ScreenElement.class, new int[]{rows, columns});
        }
        for (int index = offset; index < offset + rows; index++) {
            try {
                if (index < 0) {
                    this.cachedCells[target] = new ScreenElement[getWidth()];
                }
                if (index >= this.cells.length) {
                    while (this.cells.length <= index) {
                        expandBuffer();
                    }
                }
                ScreenElement[] source = this.cells[index];
                int length = source.length;
                ScreenElement[] destination = this.cachedCells[target];
                if (destination.length < length) {
                    length = destination.length;
                }
                System.arraycopy(source, 0, destination, 0, length);
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException(e);
            }
            target++;
        }
        return this.cachedCells;
    }

    /**
     * Returns the live row, so changes made through it affect the grid. A negative index yields a
     * fresh array of nulls instead.
     */
    public ScreenElement[] getRow(int index) {
        try {
            if (index < 0) {
                return new ScreenElement[getWidth()];
            }
            if (index >= this.cells.length) {
                while (this.cells.length <= index) {
                    expandBuffer();
                }
            }
            return this.cells[index];
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            return new ScreenElement[getWidth()];
        }
    }

    /**
     * Always returns exactly width slots. Longer rows are truncated, and shorter ones are padded
     * with nulls.
     */
    public ScreenElement[] getRowCopy(int index) {
        try {
            if (index < 0) {
                return new ScreenElement[getWidth()];
            }
            if (index >= this.cells.length) {
                while (this.cells.length <= index) {
                    expandBuffer();
                }
            }
            ScreenElement[] copy = new ScreenElement[this.width];
            System.arraycopy(this.cells[index], 0, copy, 0, Math.min(this.cells[index].length, this.width));
            return copy;
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            return new ScreenElement[this.width];
        }
    }

    @Override
    public String toString() {
        ScreenElement[][] screenSnapshot = getScreenSnapshot();
        Object[] args = new Object[8];
        args[0] = Integer.valueOf(getHeight());
        args[1] = Integer.valueOf(getWidth());
        args[2] = Integer.valueOf(this.drawOffset);
        args[3] = Integer.valueOf(this.screenOffset);
        args[4] = Integer.valueOf(this.cells.length);
        args[5] = Integer.valueOf(this.cursorColumn);
        args[6] = Integer.valueOf(this.cursorRow);
        args[7] = screenToString(screenSnapshot);
        return String.format(Locale.US, "Screen Back Buffer: %dx%d%nCurrent offset for drawing: %d%nCurrent offset for screen: %d%nTotal lines on screen: %d%nCursor: %dx%d%n%s", args);
    }

    /**
     * Flattens the visible rows in row-major order, so cell (r, c) sits at r * width + c. For
     * example, with 80 columns, row 2, column 5 is at index 165.
     */
    public ScreenElement[] getAllCells() {
        int offset = this.drawOffset;
        int rows = this.height;
        int target = 0;
        ScreenElement[] all = new ScreenElement[(this.width * rows)];
        for (int index = offset; index < offset + rows; index++) {
            try {
                ScreenElement[] rowCopy = getRowCopy(index);
                int columns = this.width;
                System.arraycopy(rowCopy, 0, all, target * columns, columns);
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException(e);
            }
            target++;
        }
        return all;
    }

    public synchronized int getHeight() {
        return this.height;
    }

    public TerminalModes getAttributeState() {
        return this.attributeState;
    }

    public int getDrawOffset() {
        return this.drawOffset;
    }

    public int getScreenOffset() {
        return this.screenOffset;
    }
}
