/*
 * Base Android view that turns its measured size minus padding into a grid of terminal rows and
 * columns, using the cell metrics from TerminalSettings. The session is held only as an id and is
 * looked up in SessionManager on each use, so a session the manager no longer returns counts as
 * absent. setTerminalSettings pushes the text size to the emulator and then resizes, and
 * subclasses supply updateCharSize, which runs before each session resize.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmenex.termius.libtermius.wrappers.SessionManager;

import app.terminal.core.session.TerminalSession;
import app.terminal.settings.TerminalSettings;

/**
 * Base view that displays a terminal session.
 **/
public abstract class AbsTerminalView extends View {

    /**
     * Null means no session is bound; the id is resolved through SessionManager each time rather
     * than kept as a reference.
     */
    private Integer terminalSessionId = null;

    /**
     * Last value passed to setAttachedView, stored even when no session is bound.
     */
    private boolean attached;

    private TerminalSettings terminalSettings;

    public AbsTerminalView(Context context) {
        super(context);
        onInit();
    }

    /**
     * Do some initialization here
     **/
    protected void onInit() {
    }

    /**
     * Returns false when no session is bound or when either dimension is 0, for example before the
     * first measure pass, when measured width 0 gives 0 columns.
     */
    protected boolean resizeTerminal() {
        int columns = getColumns();
        int rows = getRows();
        boolean isResized = false;
        if (columns != 0 && rows != 0) {
            updateCharSize();
            if (hasTerminalSession()) {
                isResized = getCurrentTerminalSession().resize(rows, columns, getTerminalWidth(), getTerminalHeight());
            }
        }

        return isResized;
    }

    public AbsTerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public AbsTerminalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit();
    }

    protected abstract void updateCharSize();

    public boolean hasTerminalSession() {
        return terminalSessionId != null && SessionManager.getInstance().getTerminalSession(terminalSessionId) != null;
    }

    /**
     * Example: measured width 1000, padding 20 on each side, average char width 12 gives 960 / 12
     * = 80 columns; missing settings or a zero width return 1 so the division never runs with a
     * zero divisor.
     */
    public int getColumns() {
        TerminalSettings terminalSetting = getTerminalSettings();
        if (terminalSetting == null){
            return 1;
        }
        int charWidth = terminalSetting.getAverageWidth();
        if (charWidth == 0) {
            return 1;
        }
        int terminalWidth = getTerminalWidth();

        return terminalWidth / charWidth;
    }

    public TerminalSession getCurrentTerminalSession() {
        if (terminalSessionId != null) {
            return SessionManager.getInstance().getTerminalSession(terminalSessionId);
        } else {
            return null;
        }

    }

    /**
     * Example: height 600 with no padding and cell height 25 gives 24 rows; a negative result,
     * when padding exceeds the height, is clamped to 0.
     */
    public int getRows() {
        TerminalSettings terminalSetting = getTerminalSettings();
        if (terminalSetting == null){
            return 1;
        }
        int charHeight = terminalSetting.getCellHeight();
        if (charHeight == 0) {
            return 1;
        }

        int rows = getTerminalHeight() / charHeight;
        return rows >= 0 ? rows : 0;
    }

    public int getTerminalHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    public Integer getTerminalSessionId() {
        return terminalSessionId;
    }

    public TerminalSettings getTerminalSettings() {
        return terminalSettings;
    }

    public int getTerminalWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Sets if view attached and notifyChanges in emulator
     * */
    public void setAttachedView(boolean attached) {
        // The emulator's notify flag is only set when a session resolves; otherwise only the field
        // changes.
        if (hasTerminalSession()) {
            getCurrentTerminalSession().getEmulator().setNotifyChanges(attached);
        }
        this.attached = attached;
    }

    /**
     * Binding the id applies neither settings nor size; setTerminalSettings only reaches the
     * session bound at call time, so bind first.
     */
    public void setTerminalSessionId(Integer terminalSessionId) {
        this.terminalSessionId = terminalSessionId;
    }

    public void setTerminalSettings(TerminalSettings terminalSettings) {
        this.terminalSettings = terminalSettings;

        TerminalSession terminalSession = getCurrentTerminalSession();
        if (terminalSession != null) {
            terminalSession.getEmulator().setTextSize(terminalSettings);
        }

        // Runs after the text size is applied, so updateCharSize and the row and column counts see
        // the new settings.
        resizeTerminal();
    }
}
