/*
 * Turns touches into an ordered list of grid cells and draws that list. A down event resets the
 * list and tells the listener it was cleared. Moves add each new dot the finger passes near, and
 * lifting hands a copy of the list to the listener. The owner sets the colour with setDisplayMode
 * and starts over with clearPattern or the next down event. While disabled, the view takes no
 * touches at all.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 lock pattern grid; PinScreenContract passes its drawn cells and display modes. A finger
 * drawn over the dots selects each dot it passes once; lifting it hands the drawn cells to the listener.
 */
public class LockPatternView extends View {

    /**
     * Cells in the order they were reached; addCellAt keeps each at most once, so the list never
     * holds more than nine.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only Wrong changes the drawing, from gray to red; Correct and Animate look the same.
     */
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Resets the colour too, but does not call the listener; only a down event does that.
     */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched samples since the last event are replayed in order, so a fast swipe
                // still catches dots crossed between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // A copy is passed, so the listener keeps its list when the next down event clears
                // this one; a touch that hit no dot reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Selects the dot under the point: within a third of its square from the dot's centre. */
    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Example: width 300 gives cellWidth 100, and x 160 falls in column 1, whose centre is
        // 150; it is 10 away, so it counts. At x 190 it is 40 away, beyond 33.3, and is ignored. A
        // small negative x truncates to column 0 but fails the distance test.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.abs(x - (column + 0.5f) * cellWidth) > cellWidth / 3
                || Math.abs(y - (row + 0.5f) * cellHeight) > cellHeight / 3) {
            return;
        }
        // Cell has no equals, so duplicates are found by comparing row and column.
        for (Cell cell : pattern) {
            if (cell.getRow() == row && cell.getColumn() == column) {
                return;
            }
        }
        pattern.add(new Cell(row, column));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // A tenth of the smaller cell side: a 300 by 240 view gives cells of 100 by 80 and a
        // radius of 8.
        float radius = Math.min(cellWidth, cellHeight) / 10;
        paint.setColor(displayMode == DisplayMode.Wrong ? Color.RED : Color.GRAY);
        paint.setStrokeWidth(radius / 2);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, paint);
            }
        }
        // Lines join consecutive cells starting from index 1, so a single cell draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine((from.getColumn() + 0.5f) * cellWidth, (from.getRow() + 0.5f) * cellHeight,
                    (to.getColumn() + 0.5f) * cellWidth, (to.getRow() + 0.5f) * cellHeight, paint);
        }
    }

    public interface OnPatternListener {
        /** A new pattern is begun: the last one is cleared. */
        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /** One dot of the grid. */
    public static final class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
