/*
 * Turns touches on a terminal view into either a copy selection bounded by two draggable handles
 * or a single paste anchor at the terminal cursor, and extracts the selected text from the
 * emulator's cell grid. setSession and setCharSize must run before touches arrive, because onTouch
 * reads the emulator, the cell array and the cell metrics; setCallback supplies the listener that
 * many paths call directly. Pixel and grid positions of both handles live in one
 * SelectionGeometry, which onTouch, scrollSelection, scrollByLines and placeHandlesAtCursor update
 * and SelectionOverlay draws. A CountDownTimer keeps shifting the selection by one cell height
 * while a handle sits in the top row or the bottom rows.
 */
package app.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.terminal.emulator.TerminalEmulator;
import app.terminal.screen.ElementUtils;
import app.terminal.screen.ScreenElement;
import app.terminal.core.session.TerminalSession;
import app.terminal.settings.ColorScheme;
import app.terminal.settings.TerminalSettings;
import com.valmenex.terminal.utils.TerminalGeometry;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.terminal.view.TerminalViewListener;
import com.server.auditor.ssh.client.R;

public class TextSelectionController implements View.OnTouchListener {

    /**
     * Handle bitmaps are kept for hit testing: their widths and heights set the touch tolerance in
     * ACTION_DOWN, and the right one's height is reported by getHandleHeight.
     */
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private SelectionListener callback;
    private TerminalViewListener terminalListener;
    private TerminalSession session;
    /**
     * Cell metrics (average width, cell height, descent) used for every conversion between pixels
     * and grid rows or columns; set through setCharSize.
     */
    private TerminalSettings charSize;
    /**
     * Shared pixel and grid state for the start point, end point and paste anchor; read by the
     * overlay when drawing and by copySelectedText when extracting.
     */
    private SelectionGeometry handles;
    private SelectionOverlay handleRenderer;
    /**
     * Cell rows taken from the emulator in setSession; onTouch and the move handling index into it
     * by screen row.
     */
    private ScreenElement[][] cells;
    /**
     * copy when the first touch landed on text, paste when it landed on blank space; draw picks
     * the renderer from it.
     */
    private SelectionAction mode;
    /**
     * Reported by the overlay listener; a flipped handle changes the sign of the horizontal
     * hit-test offset in ACTION_DOWN.
     */
    private boolean leftFlipped, rightFlipped;
    /**
     * While false, the next touch event of any action starts a new selection instead of being
     * treated as a gesture on existing handles.
     */
    private boolean selecting;
    /**
     * 1 when the start handle was grabbed and 2 for the end handle; it decides which point a move
     * updates and which one scrollSelection shifts.
     */
    private int draggedHandle;
    /**
     * Distance between the finger and the grabbed handle's point at grab time, subtracted on every
     * move so the handle does not jump to the finger.
     */
    private float touchOffsetX, touchOffsetY;
    private TerminalView terminalView;

    private CountDownTimer scrollTimer;
    /**
     * Direction read by each timer tick; set just before the timer starts.
     */
    private boolean scrollingUp;
    private boolean autoScrolling = false;

    /**
     * Set by an ACTION_DOWN in copy mode that hit neither handle; a release then ends the
     * selection, while a move turns it into dragInProgress.
     */
    private boolean touchHeld = false;
    /**
     * Once set, every further ACTION_MOVE of the gesture is swallowed until the next ACTION_DOWN
     * clears it.
     */
    private boolean dragInProgress = false;

    public TextSelectionController(Context context, ColorScheme colors, TerminalViewListener terminalListener) {
        init(context, colors, terminalListener);
    }

    /**
     * Scans from the right for the first cell whose character is not a space. For "ab  " it
     * returns 1; an all-space or empty row returns 0, the same as a row whose only character is in
     * column 0.
     */
    private int findLastNonBlankColumn(ScreenElement[] line) {
        for (int i = line.length - 1; i >= 0; i--) {
            char ele = ElementUtils.getChar(line[i]);
            if (ele != ' ') {
                return i;
            }
        }
        return 0;
    }

    /**
     * A row counts only when its last non-blank column is above 0, so a row holding a character
     * only in column 0 is passed over like a blank one; returns 0 when no row qualifies.
     */
    private int findLastNonBlankRow(ScreenElement[][] lines) {
        for (int i = lines.length - 1; i >= 0; i--) {
            if (findLastNonBlankColumn(lines[i]) != 0)
                return i;
        }
        return 0;
    }

    /**
     * Pixel x of the row's last non-blank column, scaled by the average cell width; 0 for a blank
     * row.
     */
    private int lineEndX (ScreenElement[] line) {
        int lastNonBlankCol = findLastNonBlankColumn(line);
        return (TerminalGeometry.scale(lastNonBlankCol, charSize.getAverageWidth()));
    }

    /**
     * Resets drag and flip state, loads the three handle drawables and wires the overlay and the
     * auto-scroll timer.
     */
    private void init (Context context, ColorScheme colors, TerminalViewListener terminalListener) {
        this.terminalListener = terminalListener;
        draggedHandle = 0;
        selecting = false;
        rightFlipped = false;
        leftFlipped = false;
        handles = new SelectionGeometry();

        // The left and right bitmaps are kept for hit testing; the middle one goes only to the
        // overlay, which uses it for the paste anchor.
        leftHandleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_select_handle_left_mtrl_alpha);
        rightHandleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_select_handle_right_mtrl_alpha);
        Bitmap selHandleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_select_handle_middle_mtrl_alpha);

        // Keeps scrolling the selection while a handle is held at the screen edge.
        scrollTimer = new CountDownTimer(100000, 50) {
            @Override
            public void onTick(long l) {
                // When the mark can no longer move, the tick cancels the timer itself; cancel()
                // does not run onFinish, so autoScrolling is then cleared by the release or by a
                // move away from the edge rows.
                if (!scrollSelection(scrollingUp))
                    this.cancel();
            }

            @Override
            public void onFinish() {
                autoScrolling = false;
            }
        };


        handleRenderer = new SelectionOverlay(leftHandleBitmap, rightHandleBitmap, selHandleBitmap, colors);
        // The overlay reports when it mirrors a handle; a change on the right handle is also
        // forwarded to the selection listener, which must already be set.
        handleRenderer.setListener(new HandleVisibilityListener() {
            @Override
            public void setLeftFlipped(boolean flipped) {
                leftFlipped = flipped;
            }

            @Override
            public void setRightFlipped(boolean flipped) {
                rightFlipped = flipped;
                callback.onSelectionToggled(!rightFlipped);
            }
        });
    }

    /**
     * Up is allowed while the emulator's mark is above 0; down while the mark does not exceed the
     * end position, e.g. end 40 and mark 40 still passes because 40 < 41.
     */
    private boolean canScroll(boolean up) {
        int mark = session.getEmulator().getMark();
        if (up)
            return (mark > 0);
        else
            return (mark < session.getEmulator().getEndPosition() + 1);
    }

    /**
     * Orders the two grid positions, walks rows from the first up to but not including the last,
     * appends their characters, then trims. Returns the number of rows walked, or 0 without a
     * session or emulator.
     */
    private int copySelectedText(StringBuilder output) {
        if (session == null)
            return 0;
        final TerminalEmulator mTerminal = session.getEmulator();
        if (mTerminal != null) {
            final ScreenElement[][] mCells = mTerminal.getCellGrid();
            int firstLine = handles.getHandlePosition().y;
            int lastLine = handles.getCursorPosition().y;

            int firstColumn = handles.getHandlePosition().x;
            int lastColumn = handles.getCursorPosition().x;
            final boolean isAlternate = mTerminal.isAltScreenActive();

            // When the handle row is below the cursor row the rows are swapped, and the columns
            // only when they are reversed too: handle (col 5, row 8) and cursor (col 2, row 3)
            // become first (2, 3) and last (5, 8).
            if (firstLine > lastLine) {
                if (firstColumn > lastColumn) {
                    int buf = firstColumn;
                    firstColumn = lastColumn;
                    lastColumn = buf;
                }
                int buf = firstLine;
                firstLine = lastLine;
                lastLine = buf;
            } else if ((firstLine == lastLine)  && (firstColumn > lastColumn)) {
                int buf = firstColumn;
                firstColumn = lastColumn;
                lastColumn = buf;
            }

            // lastLine is exclusive, so equal first and last rows copy nothing and a span of one
            // row needs lastLine = firstLine + 1.
            for (int line = firstLine; line < lastLine; line++) {

                final ScreenElement[] lineData = mCells[line];

                // A one-row span copies columns firstColumn to lastColumn - 1, dropping any column
                // past the row's length.
                if ((line == firstLine) && (line == lastLine - 1)) {
                    for (int c = firstColumn; c < lastColumn; c++)
                        if (c < lineData.length)
                            output.append(ElementUtils.getChar(lineData[c]));

                } else if (line == firstLine) {
                    // Empty cells are dropped on the main screen and become spaces on the
                    // alternate screen, so alternate-screen layouts keep their column alignment.
                    for (int c = firstColumn; c < lineData.length; c++) {
                        ScreenElement eb = lineData[c];
                        if ((eb == null) || (eb.equals(ElementUtils.NULL_ELEMENT))) {
                            if (isAlternate)
                                output.append(ElementUtils.SPACE_ELEMENT);
                        }
                        else
                            output.append(ElementUtils.getChar(lineData[c]));
                        // A line break is added at a row's end only when its final cell is empty
                        // or the alternate screen is active, so on the main screen a row filled to
                        // its last column runs straight into the next one.
                        if ((c == lineData.length - 1) && ((eb == null) || (eb.equals(ElementUtils.NULL_ELEMENT)) || isAlternate))
                            output.append('\n');
                    }
                } else if (line == (lastLine - 1)) {
                    // The last row contributes columns 0 to lastColumn - 1 and never a trailing
                    // line break.
                    for (int c = 0; c < lastColumn; c++) {
                        ScreenElement eb = lineData[c];
                        if ((eb == null) || (eb.equals(ElementUtils.NULL_ELEMENT))) {
                            if (isAlternate)
                                output.append(ElementUtils.SPACE_ELEMENT);
                        }
                        else
                            output.append(ElementUtils.getChar(lineData[c]));
                    }
                } else {
                    // Middle rows are copied whole with the same empty-cell and line-break rules
                    // as the first row.
                    for (int c = 0; c < lineData.length; c++) {
                        ScreenElement eb = lineData[c];
                        if ((eb == null) || (eb.equals(ElementUtils.NULL_ELEMENT))) {
                            if (isAlternate)
                                output.append(ElementUtils.SPACE_ELEMENT);
                        }
                        else
                            output.append(ElementUtils.getChar(lineData[c]));
                        if ((c == lineData.length - 1) && ((eb == null) || (eb.equals(ElementUtils.NULL_ELEMENT)) || isAlternate))
                            output.append('\n');
                    }
                }
            }

            // Counted before trimming, so the result reflects rows spanned, not lines left in the
            // output.
            final int numSelLines = lastLine - firstLine;

            // Only one leading break is removed, e.g. one produced when the first row's selected
            // part had nothing but an empty final cell.
            if (!TextUtils.isEmpty(output)
                    && output.charAt(0) == '\n') {
                output.deleteCharAt(0);
            }
            // Trailing spaces and breaks are all stripped: "ls \n\n" becomes "ls".
            while (output.length() > 0
                    && (output.charAt(output.length() - 1) == ' ' || output.charAt(output.length() - 1) == '\n')) {
                output.delete(output.length() - 1, output.length());
            }

            return numSelLines;
        }
        return 0;
    }

    /**
     * Moves one point by one cell height: with the start handle (1) held the end point shifts,
     * otherwise the start point shifts. Up adds the height, e.g. y 200 with height 20 becomes 220;
     * down subtracts it. Returns false without moving when canScroll refuses, which stops the
     * timer.
     */
    private boolean scrollSelection(boolean up) {

        if (!canScroll(up))
            return false;

        if (draggedHandle == 1) {
            if (up) {
                handles.setEndY(handles.getEndPoint().y + charSize.getCellHeight());
            }
            else
                handles.setEndY(handles.getEndPoint().y - charSize.getCellHeight());
        } else {
            if (up) {
                handles.setStartY(handles.getStartPoint().y + charSize.getCellHeight());
            } else
                handles.setStartY(handles.getStartPoint().y - charSize.getCellHeight());
        }

        // The listener receives -1 for each step up and +1 for each step down.
        int marks = up ? -1 : 1;

        callback.onHandleMoved(marks, up);
        return true;
    }

    private void setSelecting (boolean value) {
        selecting = value;
    }


    /**
     * Must run before touch handling and copying; the geometry's origin is set from the emulator's
     * height and width.
     */
    public void setSession (TerminalSession sess) {
        session = sess;

        cells = sess.getEmulator().getAllCells();

        handles.setOrigin(session.getEmulator().getHeight(), session.getEmulator().getWidth());
    }

    /**
     * Pushes the cell height and average width into the geometry as well, so both agree on the
     * same metrics.
     */
    public void setCharSize (TerminalSettings cs) {
        charSize = cs;
        handles.setLineHeight(cs.getCellHeight());
        handles.setCharWidth(cs.getAverageWidth());
    }

    /**
     * Tells the listener to cancel but leaves selecting unchanged, unlike clearSelection.
     */
    public void cancel2 () {
        if (callback != null)
            callback.onCancel();
    }

    /**
     * Copying always ends selection mode, so the next touch starts a new selection.
     */
    public int copySelection (StringBuilder output) {
        int rw = copySelectedText(output);
        setSelecting(false);
        return rw;
    }

    public void clearSelection() {
        setSelecting(false);
        if (callback != null)
            callback.onCancel();
    }

    /**
     * Any mode other than copy, including the unset mode before the first touch, draws the single
     * cursor anchor.
     */
    public void draw(Canvas canvas) {
        if (mode == SelectionAction.copy)
            handleRenderer.draw(canvas, handles);
        else
            handleRenderer.drawCursor(canvas, handles);
    }

    public int getHandleHeight () {
        // The right handle's bitmap height stands for both handles.
        return rightHandleBitmap.getHeight();
    }


    /**
     * When no selection is active, the event starts one whatever its action; otherwise
     * ACTION_DOWN, ACTION_UP, ACTION_CANCEL and ACTION_MOVE act on the existing handles.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        if (!(v instanceof TerminalView))
            return false;

        TerminalView view = (TerminalView) v;

        // Requires setSession and setCharSize to have run; the view is remembered for
        // placeHandlesAtCursor.
        TerminalEmulator emu = session.getEmulator();
        terminalView = view;
        // View size and paddings are copied into the geometry on every event, so getHandleBounds
        // uses the latest layout.
        handles.setTopPadding(view.getTerminalWidth());
        handles.setBottomPadding(view.getTerminalHeight());
        handles.setCursorColumn(view.getPaddingTop());
        handles.setScrollOffsetX(view.getPaddingBottom());
        handles.setCursorRow(view.getPaddingLeft());
        handles.setScrollOffsetY(view.getPaddingRight());

        final int viewWidth = view.getTerminalWidth();
        final int viewHeight = view.getTerminalHeight();
        final int vPadTop = view.getPaddingTop();
        final int vPadLeft = view.getPaddingLeft();

        // Coordinates relative to the content area, with the left and top padding removed.
        float y = ev.getY() - vPadTop;
        float x = ev.getX() - vPadLeft;

        if (!selecting) {

            // Snaps the touch to cell pixels; cursorX receives the row index and cursorY the
            // column index.
            int xPos = TerminalGeometry.columnToPixel((int) x, viewWidth, emu.getWidth(), charSize.getAverageWidth());
            int yPos = TerminalGeometry.rowToPixel((int) y, viewHeight, emu.getHeight(), charSize.getCellHeight(), charSize.getDescent());
            int cursorX = TerminalGeometry.roundRow(yPos, emu.getHeight(), charSize.getCellHeight());
            int cursorY = TerminalGeometry.roundColumn(xPos, emu.getWidth(), charSize.getAverageWidth());

            // The row is clamped into the cell array, e.g. 24 rows and row 30 becomes 23.
            if (cursorX < 0)
                cursorX = 0;
            else if (cursorX >= cells.length)
                cursorX = cells.length - 1;

            ScreenElement[] line = cells[cursorX];

            boolean emptyLine = true;

            // Looks from the touched column to the row's end for a non-space, non-empty cell;
            // finding one starts a copy selection, otherwise a paste anchor is placed.
            for (int xx = cursorY; xx < line.length; xx++) {
                if ((ElementUtils.getChar(line[xx]) != ' ') && !((line[xx] == null) || line[xx].equals(ElementUtils.NULL_ELEMENT))) {
                    emptyLine = false;
                    break;
                }
            }

            if (!emptyLine) {

                // The initial selection covers three cells on each side of the touch and one row,
                // e.g. xPos 100 with width 10 spans 70 to 130, ending at yPos + cellHeight.
                handles.setStartPoint(xPos - charSize.getAverageWidth() * 3, yPos);
                handles.updateHandlePosition(xPos - charSize.getAverageWidth() * 3, yPos, session.getEmulator().getMark());
                handles.setEndPoint(xPos + charSize.getAverageWidth() * 3, yPos + charSize.getCellHeight());
                handles.updateCursorPosition(xPos + charSize.getAverageWidth() * 3, yPos + charSize.getCellHeight(), session.getEmulator().getMark());
                setSelecting(true);
                mode = SelectionAction.copy;

                if (terminalListener != null)
                    terminalListener.onViewDetached(terminalView);

                return true;
            }

            // Touch on blank space: place a paste anchor at the terminal cursor.
            int cX = session.getEmulator().getCursorColumn();
            // Passing the cursor row plus one to applyOffset makes the anchor's y follow the row
            // below the cursor's row number.
            int cY = session.getEmulator().getCursorRow();

            int curX = TerminalGeometry.scale(cX, charSize.getAverageWidth());
            int curY = TerminalGeometry.applyOffset(cY + 1, charSize.getCellHeight(), charSize.getDescent());

            setSelecting(true);
            handles.setAnchor(curX, curY);
            mode = SelectionAction.paste;

            // Posted so the listener runs later on the view's message queue, after this touch has
            // been handled; it reports how far the mark sits from the end position.
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onHandleMoved(session.getEmulator().getEndPosition() - session.getEmulator().getMark(), false);
                }
            });

            if (terminalListener != null)
                terminalListener.onViewAttached(terminalView);
            // The starting event is not consumed, unlike the copy path.
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchHeld = false;
                dragInProgress = false;

                if (mode == SelectionAction.copy) {
                    // The left handle's centre lies half a bitmap width left of the start point,
                    // or right when flipped: width 40 unflipped means centre startX - 20, hit when
                    // within 40 pixels of it.
                    final int leftOffset = (leftFlipped ? leftHandleBitmap.getWidth() : (-leftHandleBitmap.getWidth())) / 2;
                    if (Math.abs(x - (handles.getStartPoint().x + leftOffset)) < leftHandleBitmap.getWidth()) {

                        // Vertical distance from the bottom of the start row; a hit runs from half
                        // a handle height above to one and a half below, e.g. -20 < yOff < 60 for
                        // height 40.
                        int yOff = (int) (y - handles.getStartPoint().y - handles.getLineHeight());

                        if (((yOff <= 0) && (yOff > (-leftHandleBitmap.getHeight() / 2))) ||
                                ((yOff >= 0) && (yOff < (leftHandleBitmap.getHeight() * 3 / 2)))) {

                            // touchOffsetY uses the same row-bottom reference as the hit test, so
                            // later moves place the point one line above the finger's offset.
                            touchOffsetX = x - handles.getStartPoint().x;
                            touchOffsetY = y - handles.getStartPoint().y - handles.getLineHeight();
                            draggedHandle = 1;
                            // The listener is told the selection is toggled off while a handle is
                            // being dragged.
                            callback.onSelectionToggled(false);
                            return false;
                        }
                    }
                    // The right handle's offset has the opposite sign, and its vertical test
                    // starts at the end point itself, which is already the bottom of its row.
                    final int rightOffset = (rightFlipped ? (-rightHandleBitmap.getWidth()) : rightHandleBitmap.getWidth()) / 2;
                    if (Math.abs(x - (handles.getEndPoint().x + rightOffset)) < rightHandleBitmap.getWidth()) {

                        int yOff = (int) (y - handles.getEndPoint().y);

                        if (((yOff <= 0) && (yOff > (-rightHandleBitmap.getHeight() / 2))) ||
                                ((yOff >= 0) && (yOff < (rightHandleBitmap.getHeight() * 3 / 2)))) {

                            touchOffsetX = x - handles.getEndPoint().x;
                            touchOffsetY = y - handles.getEndPoint().y;
                            draggedHandle = 2;
                            callback.onSelectionToggled(false);
                            return false;
                        }
                    }

                    // A touch on the selection but off both handles is consumed and either ends
                    // the selection on release or swallows the following moves.
                    touchHeld = true;
                    return true;
                }
                else {
                    // In paste mode any new touch cancels the anchor and ends selection mode.
                    callback.onCancel();
                    setSelecting(false);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!selecting)
                    return false;

                // Releasing always stops auto-scrolling before the selection state is decided.
                if (autoScrolling) {
                    scrollTimer.cancel();
                    autoScrolling = false;
                }

                // A tap away from the handles ends the selection; after a handle drag or a
                // swallowed move the view listener is notified instead.
                if (touchHeld) {
                    touchHeld = false;
                    dragInProgress = false;
                    callback.onCancel();
                    setSelecting(false);
                }
                else {
                    if (terminalListener != null)
                        terminalListener.onSelectionCleared();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // The first move after an off-handle touch marks the gesture as a drag, and that
                // drag never moves a handle.
                if (touchHeld || dragInProgress) {
                    touchHeld = false;
                    dragInProgress = true;
                    return false;
                }

                int newOffsetX = 0, newOffsetY = 0;

                // Both branches convert the finger position minus the grab offset to snapped cell
                // pixels the same way.
                if (draggedHandle == 1) {
                    newOffsetX = TerminalGeometry.columnToPixel((int) (x - touchOffsetX), view.getWidth(), emu.getWidth(), charSize.getAverageWidth());
                    newOffsetY = TerminalGeometry.rowToPixel((int) (y - touchOffsetY), view.getHeight(), emu.getHeight(), charSize.getCellHeight(), charSize.getDescent());
                }
                else {
                    newOffsetX = TerminalGeometry.columnToPixel((int) (x - touchOffsetX), view.getWidth(), emu.getWidth(), charSize.getAverageWidth());
                    newOffsetY = TerminalGeometry.rowToPixel((int) (y - touchOffsetY), view.getHeight(), emu.getHeight(), charSize.getCellHeight(), charSize.getDescent());
                }

                // Keeps the start at least one row above the end and the end at least one below
                // the start, e.g. height 20, end y 200 and start moved to 210 gives 180.
                if (draggedHandle == 1) {
                    if (newOffsetY >= handles.getEndPoint().y)
                        newOffsetY = handles.getEndPoint().y - charSize.getCellHeight();
                }
                else {
                    if (newOffsetY <= handles.getStartPoint().y)
                        newOffsetY = handles.getStartPoint().y + charSize.getCellHeight();
                }

                // Row under the dragged point's y, used for edge detection and for the line-end
                // clamp.
                int newRow = TerminalGeometry.roundRow(newOffsetY, emu.getHeight(), charSize.getCellHeight());

                // The end point is the bottom edge of its row, so its row is one less; a result of
                // row 0 lies above the first row and the move is ignored.
                if (draggedHandle == 2) {

                    if (newRow == 0)
                        return false;

                    newRow -= 1;
                }


                // Start or stop auto-scrolling when the handle reaches the top or bottom rows.
                if (newRow == 0) {
                    // At the top row, scrolling up starts only while the mark is above 0; the end
                    // handle also needs the handle row to be at least three rows above the cursor
                    // row, e.g. rows 5 and 8.
                    if (session.getEmulator().getMark() != 0) {
                        if (draggedHandle == 1) {
                            if (!autoScrolling) {
                                scrollingUp = true;
                                scrollTimer.start();
                                autoScrolling = true;
                            }
                        }
                        else {
                            if (handles.getHandlePosition().y < (handles.getCursorPosition().y - 2))
                                if (!autoScrolling) {
                                    scrollingUp = true;
                                    scrollTimer.start();
                                    autoScrolling = true;
                                }
                        }
                    }

                } else if (newRow >= emu.getHeight() - 3) {
                    // The last three rows count as the bottom edge, e.g. rows 21 to 23 of a 24-row
                    // screen; scrolling down starts only while the mark is short of the end
                    // position.
                    if (session.getEmulator().getMark() != session.getEmulator().getEndPosition()) {
                        if (draggedHandle == 2) {
                            if (!autoScrolling) {
                                scrollingUp = false;
                                scrollTimer.start();
                                autoScrolling = true;
                            }
                        }
                        else {
                            if (handles.getHandlePosition().y < (handles.getCursorPosition().y - 2)) {
                                if (!autoScrolling) {
                                    scrollingUp = false;
                                    scrollTimer.start();
                                    autoScrolling = true;
                                }
                            }
                        }
                    }
                } else {
                    // Any row away from both edges stops a running auto-scroll.
                    if (autoScrolling) {
                        scrollTimer.cancel();
                        autoScrolling = false;
                    }
                }

                // endX is the pixel x of the row's last non-blank character; a row outside the
                // cell array leaves it at 0.
                int endX = 0;
                try {
                    endX = lineEndX(cells[newRow]);
                } catch (IndexOutOfBoundsException ibe) {
                    ibe.printStackTrace();
                    endX = 0;
                }

                switch (draggedHandle) {
                    case 1:
                        // Ignores a start move that would land on the end's row with its x within
                        // one cell of the end point or beyond it.
                        if ((newOffsetY + charSize.getCellHeight() == handles.getEndPoint().y) &&
                                (newOffsetX + charSize.getAverageWidth() > handles.getEndPoint().x)) {
                            return true;
                        }
                        // The x is capped one cell past the row's last character, e.g. endX 90
                        // with width 10 allows up to 100; a row scanned as blank sends the point
                        // to x 0.
                        if (newOffsetX <= endX + charSize.getAverageWidth()) {
                            handles.setStartPoint(newOffsetX, newOffsetY);
                            handles.updateHandlePosition(newOffsetX, newOffsetY, session.getEmulator().getMark());
                        } else {
                            if (endX != 0) {
                                handles.setStartPoint(endX + charSize.getAverageWidth(), newOffsetY);
                                handles.updateHandlePosition(endX + charSize.getAverageWidth(), newOffsetY, session.getEmulator().getMark());
                            } else {
                                handles.setStartPoint(endX, newOffsetY);
                                handles.updateHandlePosition(endX, newOffsetY, session.getEmulator().getMark());
                            }
                        }
                        break;
                    case 2:
                        // Mirror of the start-handle rule: the end may not land on the start's row
                        // within one cell of the start point.
                        if ((newOffsetY - charSize.getCellHeight() == handles.getStartPoint().y) &&
                                (newOffsetX - charSize.getAverageWidth() < handles.getStartPoint().x)) {
                            return true;
                        }
                        if (newOffsetX <= endX + charSize.getAverageWidth()) {
                            handles.setEndPoint(newOffsetX, newOffsetY);
                            handles.updateCursorPosition(newOffsetX, newOffsetY, session.getEmulator().getMark());
                        } else {
                            if (endX != 0) {
                                handles.setEndPoint(endX + charSize.getAverageWidth(), newOffsetY);
                                handles.updateCursorPosition(endX + charSize.getAverageWidth(), newOffsetY, session.getEmulator().getMark());
                            } else {
                                handles.setEndPoint(endX, newOffsetY);
                                handles.updateCursorPosition(endX, newOffsetY, session.getEmulator().getMark());
                            }
                        }
                        break;
                }

                // The view listener's onPaste is called after every move that reached this point,
                // whichever handle was dragged.
                if (terminalListener != null)
                    terminalListener.onPaste();
        }
        return false;
    }

    /**
     * true gives the rectangle from the start point to the end point; false gives a zero-width
     * rectangle around the anchor spanning half a line above and below it.
     */
    public Rect getHandleBounds(boolean isTopLeft) {
        Rect result;
        if (isTopLeft) {
            result = new Rect(handles.getStartPoint().x, handles.getStartPoint().y,
                    handles.getEndPoint().x, handles.getEndPoint().y);
        }
        else {
            result = new Rect(handles.getAnchor().x, handles.getAnchor().y - handles.getLineHeight() / 2,
                    handles.getAnchor().x, handles.getAnchor().y + handles.getLineHeight() / 2);
        }
        // The offset values were filled by onTouch from the view's left and top padding, turning
        // content coordinates into view coordinates.
        result.offset(handles.getCursorRow(), handles.getCursorColumn());

        return result;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Shifts both points together by whole rows, limited to the lines that can still scroll: mark
     * 3, howMany 5 and height 20 move up by 60. A paste anchor is cancelled first because it does
     * not follow the scroll.
     */
    public void scrollByLines (int howMany, boolean isUp) {
        if (!canScroll(isUp))
            return;

        if (mode == SelectionAction.paste) {
            setSelecting(false);
            if (callback != null)
                callback.onCancel();
        }

        int offset = 0;

        if (isUp) {
            offset = (howMany <= session.getEmulator().getMark()) ? (charSize.getCellHeight() * howMany) : (charSize.getCellHeight() * session.getEmulator().getMark());

            handles.setStartY(handles.getStartPoint().y + offset);
            handles.setEndY(handles.getEndPoint().y + offset);
        }
        else {
            int numLines = session.getEmulator().getEndPosition() - session.getEmulator().getMark();

            offset = (howMany <= numLines) ? (charSize.getCellHeight() * howMany) : (charSize.getCellHeight() * numLines);

            handles.setStartY(handles.getStartPoint().y - offset);
            handles.setEndY(handles.getEndPoint().y - offset);
        }
    }

    public void placeHandlesAtCursor() {
        // Tells the listener to scroll by the distance from the mark to the end position before
        // the handles are placed.
        callback.onHandleMoved(session.getEmulator().getEndPosition() - session.getEmulator().getMark(), false);

        int lastRow = findLastNonBlankRow(session.getEmulator().getAllCells());
        int lastCol = findLastNonBlankColumn(session.getEmulator().getAllCells()[lastRow]);
        // The end x sits one cell past the last character, e.g. last column 11 gives scale(12).
        lastCol = TerminalGeometry.scale(lastCol + 1, charSize.getAverageWidth());

        // The end point goes two rows below the last non-blank row; terminalView must already be
        // set by an earlier touch.
        int endRow = lastRow + 2;
        int endY = TerminalGeometry.rowToPixel(
                TerminalGeometry.applyOffset(endRow, charSize.getCellHeight(), charSize.getDescent()),
                terminalView.getHeight(),
                session.getEmulator().getHeight(), charSize.getCellHeight(),
                charSize.getDescent());

        int cursorX = 0;
        // The start point's y comes from the negated mark, and its grid position is fixed at (0,
        // 0, 0), so the selection begins at the top-left.
        int realCursorY = TerminalGeometry.applyOffset(-session.getEmulator().getMark(), charSize.getCellHeight(), charSize.getDescent());

        handles.setStartPoint(cursorX, realCursorY);
        handles.setEndPoint(lastCol, endY);

        int endOffsetY = TerminalGeometry.applyOffset(endRow, charSize.getCellHeight(), charSize.getDescent());

        handles.updateHandlePosition(0, 0, 0);
        handles.updateCursorPosition(lastCol, endOffsetY, session.getEmulator().getMark());

        if (terminalListener != null)
            terminalListener.onSelectionCleared();
    }

    /**
     * A null listener is ignored and the previous one stays in place.
     */
    public void setCallback(SelectionListener selectionListener) {
        if (selectionListener != null)
            callback = selectionListener;
    }
    /**
     * null is accepted here because every use of the view listener checks for it.
     */
    public void setTerminalListener(TerminalViewListener callback) {
        terminalListener = callback;
    }
}
