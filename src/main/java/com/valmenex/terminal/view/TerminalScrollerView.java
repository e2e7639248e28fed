/*
 * Draws a vertical scrollbar at the right edge of the terminal, sizing and placing the thumb from
 * the emulator's mark, height and end position, and fades it out frame by frame. showScrollbar
 * restores both alphas and requests a redraw. Each onDraw lowers the alphas and, until both reach
 * zero, schedules another draw 100 ms later, so the fade drives itself. Nothing is drawn until
 * setTerminalSession supplies a session with an emulator.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.terminal.emulator.TerminalEmulator;
import app.terminal.core.session.TerminalSession;

/**
 * Draws a fading scrollbar for a terminal session
 */
public class TerminalScrollerView extends View {

    private TerminalSession terminalSession;

    private int scrollbarColor      = Color.GRAY;
    /**
     * Starting alphas; showScrollbar resets to these same values.
     */
    private int trackAlpha          = 0x33;
    private int thumbAlpha          = 0x99;
    private int fadeSpeedFactor     = 3;//thumb fade speed will be this multiply faster than track
    private int fadeStep            = 1;//alpha decrease per frame
    private float density;
    /**
     * Pixel inset from the right and top edges; it is also subtracted twice from the track and
     * thumb heights.
     */
    private float padding = 10.0f;

    private Paint thumbPaint = new Paint();
    private Paint trackPaint = new Paint();

    public TerminalScrollerView(Context context) {
        super(context);
        initDensity();
    }

    public TerminalScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity();
    }

    public TerminalScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDensity();
    }

    /*
    * Drawing trackbar
    * @param trackWidth trackbar width
    * @param trackHeight trackbar height
    * */
    private void drawTrack(Canvas canvas, float trackWidth, float trackHeight){
        int color = Color.argb(trackAlpha, Color.red(scrollbarColor), Color.green(scrollbarColor), Color.blue(scrollbarColor));
        trackPaint.setColor(color);
        // The translate moves the canvas origin to the track's corner, so drawThumb, called
        // afterwards, draws in track coordinates; swapping the order would place the thumb at the
        // view's left edge. Example: width 500, track 5, padding 10 gives left 485.
        float left = getWidth() - trackWidth - padding;
        canvas.translate(left, padding);
        canvas.drawRect(0, 0, trackWidth, trackHeight - padding * 2, trackPaint);
    }

    /*
    * Drawing thumb
    * @param thumbWidth thumb width
    * @param thumbYOffset thumb y position
    * @param thumbHeight thumb height
    * */
    private void drawThumb(Canvas canvas, float thumbWidth, float thumbYOffset, float thumbHeight) {
        int color = Color.argb(thumbAlpha, Color.red(scrollbarColor), Color.green(scrollbarColor), Color.blue(scrollbarColor));
        thumbPaint.setColor(color);
        canvas.drawRect(0, thumbYOffset, thumbWidth, thumbYOffset + thumbHeight - padding * 2, thumbPaint);
    }

    /**
     * The thumb loses 3 per frame and the track 1: from 153 and 51 both reach exactly 0 on the
     * 51st call, which returns true. A value that overshoots below zero is reset to 0 on the next
     * call.
     */
    private boolean advanceFade(){
        if(trackAlpha > 0) {
            trackAlpha -= fadeStep;
        } else {
            trackAlpha = 0;
        }

        if (thumbAlpha > 0) {
            thumbAlpha -= fadeStep * fadeSpeedFactor;
        } else {
            thumbAlpha = 0;
        }

        return thumbAlpha == 0 && trackAlpha == 0;
    }

    private void initDensity() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
    }

    public void showScrollbar() {
        trackAlpha = 0x33;
        thumbAlpha = 0x99;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (terminalSession == null || terminalSession.getEmulator() == null) {
            return;
        }

        TerminalEmulator terminalEmulator = terminalSession.getEmulator();

        float emulatorHeight    = terminalEmulator.getHeight();
        float totalHeight    = emulatorHeight + terminalEmulator.getEndPosition();
        float macro         = terminalEmulator.getMark();
        float trackHeight    = getMeasuredHeight();
        // Example: emulator height 24, end position 76 gives total 100; mark 50 and track height
        // 1000 give thumb y 500 and thumb height 240, before the padding is taken off.
        float thumbYPosition   = macro * trackHeight / (totalHeight);
        float thumbHeight = (emulatorHeight) * trackHeight / (totalHeight);

        float trackWidth = 5.0f;
        // On the frame where the fade finishes, the bars are drawn at alpha 0 and no further
        // redraw is scheduled, which stops the loop until showScrollbar.
        if (advanceFade()) {
            drawTrack(canvas, trackWidth, trackHeight);
            drawThumb(canvas, trackWidth, thumbYPosition, thumbHeight);
            return;
        }

        drawTrack(canvas, trackWidth, trackHeight);
        drawThumb(canvas, trackWidth, thumbYPosition, thumbHeight);

        postInvalidateDelayed(100);
    }

    public void setTerminalSession(TerminalSession terminalSession){
        this.terminalSession = terminalSession;
    }
}
