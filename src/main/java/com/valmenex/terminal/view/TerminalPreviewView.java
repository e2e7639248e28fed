package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.terminal.core.session.TerminalSession;

/**
 * A small read-only view of a terminal session's screen (the connections list shows one per
 * active terminal): draws the session's emulator buffer, takes no input.
 */
public class TerminalPreviewView extends AbsTerminalView {

    public TerminalPreviewView(Context context) {
        super(context);
    }

    public TerminalPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TerminalPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The preview never resizes the session: the terminal's own view sets its size. */
    @Override
    protected void updateCharSize() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) return;
        TerminalSession session = getCurrentTerminalSession();
        if (session != null && getTerminalWidth() > 0 && getTerminalHeight() > 0) {
            session.getEmulator().drawBuffer(canvas, getPaddingTop(), getPaddingLeft());
        }
    }
}
