package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nulabinc.zxcvbn.Strength;

/**
 * The bar under a new password (sign-up, password change, team trial account): zxcvbn's score,
 * 0 (too guessable) to 4 (very unguessable), as four segments, as many filled as the score, red
 * for a weak password through green for a strong one; a score of 0 fills none.
 */
public class PasswordStrengthBar extends View {

    public static final int SEGMENTS = 4;

    private static final int[] SCORE_COLORS = {
            Color.parseColor("#E53935"), // 0
            Color.parseColor("#E53935"), // 1
            Color.parseColor("#FB8C00"), // 2
            Color.parseColor("#FDD835"), // 3
            Color.parseColor("#43A047")  // 4
    };
    private static final int EMPTY_COLOR = Color.parseColor("#33808080");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int score;

    public PasswordStrengthBar(Context context) {
        super(context);
    }

    public PasswordStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordStrengthBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrength(Strength strength) {
        int newScore = strength == null ? 0 : Math.max(0, Math.min(SEGMENTS, strength.getScore()));
        if (newScore != score) {
            score = newScore;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getResources().getDisplayMetrics().density * 4;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float segment = (width - gap * (SEGMENTS - 1)) / SEGMENTS;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < SEGMENTS; i++) {
            float left = getPaddingLeft() + i * (segment + gap);
            paint.setColor(i < score ? SCORE_COLORS[score] : EMPTY_COLOR);
            canvas.drawRect(left, top, left + segment, bottom, paint);
        }
    }
}
