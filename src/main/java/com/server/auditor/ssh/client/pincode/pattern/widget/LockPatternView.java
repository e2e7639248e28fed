package com.server.auditor.ssh.client.pincode.pattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The 3x3 lock pattern grid; PinScreenContract passes its drawn cells and display modes. */
public class LockPatternView extends View {

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
