/*
 * Draws the drag shadow for a dragged view and, when more than one item is being dragged, adds a
 * red circle with the white count near the view's top-right corner. The constructor reads the
 * offset, radius and text size dimensions and prepares both paints. During a drag,
 * onProvideShadowMetrics sizes the shadow to the whole view and moves the touch point down by
 * touchShiftY. onDrawShadow then draws the view and the badge on top.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.i1;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.server.auditor.ssh.client.R;

@SuppressWarnings("WeakerAccess")
public final class CounterDragShadowBuilder extends View.DragShadowBuilder {
    private final Point touchPoint;
    private final Paint textPaint;
    private final Paint circlePaint;
    private final float touchShiftY;
    private final float counterShiftX;
    private final float counterShiftY;
    private final float counterRadius;

    private int count;

    public CounterDragShadowBuilder(View v, int count, Point touchPoint) {
        super(v);
        this.touchPoint = touchPoint;
        circlePaint = new Paint();
        textPaint = new Paint();
        touchShiftY = getView().getContext().getResources().getDimension(R.dimen.touch_point_shift_y);
        counterShiftX = getView().getContext().getResources().getDimension(R.dimen.counter_circle_shift_x);
        counterShiftY = getView().getContext().getResources().getDimension(R.dimen.counter_circle_shift_y);
        counterRadius = getView().getContext().getResources().getDimension(R.dimen.counter_circle_radius);

        // count stays 0 unless more than one item is dragged, so a count of 0 or 1 makes
        // onDrawShadow skip the badge.
        if (count > 1) {
            this.count = count;
        }

        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        textPaint.setTextSize(getView().getContext().getResources().getDimension(R.dimen.counter_text_size));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);

        if (count > 1) {
            String textStr = String.valueOf(count);
            Rect rect = new Rect();
            textPaint.getTextBounds(textStr, 0, textStr.length(), rect);
            int textWidth = rect.width();
            int textHeight = rect.height();

            // The circle's centre is counterShiftX in from the view's right edge and counterShiftY
            // down from its top.
            canvas.drawCircle(getView().getWidth() - counterShiftX, counterShiftY, counterRadius, circlePaint);
            // Text x is the circle centre minus half the text width, using integer division (width
            // 15 gives 7). y is a baseline, so adding half the text height puts the glyphs' middle
            // near the centre: height 10 and counterShiftY 20 give baseline 25.
            canvas.drawText(textStr, getView().getWidth() - counterShiftX - textWidth / 2, counterShiftY + textHeight / 2f, textPaint);
        }
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        outShadowSize.set(getView().getWidth(), getView().getHeight());
        // The shifted y is truncated by the int cast, so touchPoint.y 40 plus a shift of 12.7
        // gives 52.
        outShadowTouchPoint.set(touchPoint.x, (int) (touchPoint.y + touchShiftY));
    }
}
