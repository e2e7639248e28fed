/*
 * Paints a TerminalEmulator's cells onto an Android Canvas. drawBuffer fills the canvas with the
 * scheme background, then paints each styled cell's background and, for characters above space,
 * its glyph. drawSelection lays the overlay colour on the selected cells, so it has to run after
 * drawBuffer, whose full-canvas fill would otherwise cover it. Cell colours are resolved from this
 * renderer's own ColorScheme by foregroundOf and backgroundOf, and font metrics come from the
 * TerminalSettings passed to each draw call.
 */
package app.terminal.emulator;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.completion.Snapshot;
import app.terminal.screen.CellStyle;
import app.terminal.screen.ScreenElement;
import app.terminal.settings.ColorScheme;
import app.terminal.settings.ColorSchemes;
import app.terminal.settings.TerminalSettings;

/** Draws an emulator's visible cells, with the colours of its scheme, onto a canvas. */
final class CanvasRenderer {
    private final TerminalEmulator emulator;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private ColorScheme colorScheme;
    private TerminalSettings settings;
    private boolean mouseReporting;

    CanvasRenderer(TerminalEmulator emulator) {
        this.emulator = emulator;
        try {
            // Works on a clone of the default scheme, not on the instance ColorSchemes returns. A
            // scheme that cannot be cloned stops construction with an IllegalStateException.
            this.colorScheme = ColorSchemes.getScheme(ColorSchemes.getDefaultName()).clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * Keeps the given scheme as it is, without cloning it.
     */
    void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    void setSettings(TerminalSettings settings) {
        this.settings = settings;
    }

    void setMouseReporting(boolean mouseReporting) {
        this.mouseReporting = mouseReporting;
    }

    boolean isMouseReporting() {
        return mouseReporting;
    }

    /** The foreground colour of a cell: its RGB colour, else its palette index, else the default; swapped when inverse. */
    int foregroundOf(CellStyle style) {
        // An RGB colour always wins over a palette index. Bold is passed only to the foreground
        // lookup.
        int foreground = style.getForegroundColor() != null ? style.getForegroundColor()
                : colorScheme.getForegroundColor(index(style.getForegroundIndex()), style.isBold());
        int background = style.getBackgroundColor() != null ? style.getBackgroundColor()
                : colorScheme.getBackgroundColor(index(style.getBackgroundIndex()));
        return style.isInverse() ? background : foreground;
    }

    int backgroundOf(CellStyle style) {
        int foreground = style.getForegroundColor() != null ? style.getForegroundColor()
                : colorScheme.getForegroundColor(index(style.getForegroundIndex()), style.isBold());
        int background = style.getBackgroundColor() != null ? style.getBackgroundColor()
                : colorScheme.getBackgroundColor(index(style.getBackgroundIndex()));
        // With inverse set, the cell's background is its bold-aware foreground colour. For
        // example, palette index 1 on the default background paints a colour-1 cell with text in
        // the default background colour.
        return style.isInverse() ? foreground : background;
    }

    private static int index(Byte index) {
        // Byte is signed, so the mask reads it as 0..255, e.g. (byte) -56 becomes 200. A missing
        // index is passed to the scheme as -1.
        return index == null ? -1 : index & 255;
    }

    /** Draws the rows from scrollTop to scrollBottom (screen rows) with the given font metrics. */
    void drawBuffer(Canvas canvas, TerminalSettings settings, int scrollBottom, int scrollTop) {
        ScreenElement[][] cells = emulator.getAllCells();
        int cellWidth = settings.getAverageWidth();
        int cellHeight = settings.getCellHeight();
        textPaint.setTypeface(settings.getTypeface());
        textPaint.setTextSize(settings.getTextSize());
        backgroundPaint.setColor(colorScheme.getColor(ColorScheme.BACKGROUND));
        // The whole canvas is cleared first, so skipped cells show the scheme background.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        // The requested rows are clamped to the cell array, so a range past either end draws only
        // the rows that exist.
        int first = Math.max(0, scrollTop);
        int last = Math.min(cells.length - 1, scrollBottom);
        char[] glyph = new char[1];
        for (int row = first; row <= last; row++) {
            ScreenElement[] line = cells[row];
            // Row r is drawn with its top at (r - 1) cell heights, e.g. row 3 with 40 px cells
            // starts at y 80.
            float top = (row - 1) * cellHeight;
            for (int column = 0; column < line.length; column++) {
                ScreenElement cell = line[column];
                // Null cells and cells without a style are skipped and keep the cleared
                // background.
                if (cell == null || cell.getStyle() == null) {
                    continue;
                }
                float left = column * cellWidth;
                backgroundPaint.setColor(backgroundOf(cell.getStyle()));
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, backgroundPaint);
                char c = cell.getCharacter();
                // Spaces and control characters get only their background.
                if (c > ' ') {
                    glyph[0] = c;
                    textPaint.setColor(foregroundOf(cell.getStyle()));
                    textPaint.setFakeBoldText(cell.getStyle().isBold());
                    textPaint.setUnderlineText(cell.getStyle().isUnderline());
                    textPaint.setStrikeThruText(cell.getStyle().isStrikethrough());
                    textPaint.setTextSkewX(cell.getStyle().isItalic() ? -0.25f : 0f);
                    // The baseline sits the font descent above the cell's bottom, so descenders
                    // stay inside the cell. The one-char array is reused for every glyph.
                    canvas.drawText(glyph, 0, 1, left, top + cellHeight - settings.getDescent(), textPaint);
                }
            }
        }
    }

    /** Lays the scheme's overlay colour over the cells of the current selection, if any. */
    void drawSelection(Canvas canvas, TerminalSettings settings, int scrollBottom, int scrollTop) {
        Snapshot selection = emulator.getSelection();
        if (selection == null || selection.getStart() == null || selection.getPosition() == null) {
            return;
        }
        int width = emulator.getWidth();
        // The selection is held as two linear cell offsets (row times width plus column). They are
        // ordered here, so a backward drag works, and the end offset itself is not painted.
        int start = Math.min(selection.getStart(), selection.getPosition());
        int end = Math.max(selection.getStart(), selection.getPosition());
        int cellWidth = settings.getAverageWidth();
        int cellHeight = settings.getCellHeight();
        backgroundPaint.setColor(colorScheme.getOverlayColor());
        for (int offset = start; offset < end; offset++) {
            // With width 80, offset 165 is row 2, column 5. Rows outside scrollTop..scrollBottom
            // are skipped.
            int row = offset / width;
            if (row < scrollTop || row > scrollBottom) {
                continue;
            }
            int column = offset % width;
            float top = (row - 1) * cellHeight;
            canvas.drawRect(column * cellWidth, top, (column + 1) * cellWidth, top + cellHeight, backgroundPaint);
        }
    }
}
