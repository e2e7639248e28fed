/*
 * Scales a header view around its centre between normal size and 1.2 times that size. currentScale
 * records the last scale applied, so only two moves run: normal to expanded and expanded back to
 * normal. Any other request is ignored. The constructor also keeps the header's text when the view
 * has a header_text child, plus an item id that callers can read back.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.i1;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

@SuppressWarnings("WeakerAccess")
public class HeaderScaleController {
    public static float NORMAL_SCALE = 1.0f;
    public static float EXPANDED_SCALE = 1.2f;

    private View view;
    private long itemId;
    private String headerText;
    private float currentScale = 1.0f;

    public HeaderScaleController(View view, long itemId) {
        this.view = view;
        final TextView textView = view.findViewById(R.id.header_text);
        if (textView != null) {
            headerText = textView.getText().toString();
        }
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }

    public View getView() {
        return view;
    }

    public void animateScale(float newScale) {
        Animation anim = null;
        // Exact float comparison holds because currentScale is only ever set to 1.0f or to a
        // newScale that just matched one of the two constants.
        if (currentScale == 1.0f && newScale == EXPANDED_SCALE) {
            anim = new ScaleAnimation(currentScale, EXPANDED_SCALE, currentScale,
                EXPANDED_SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        } else if (currentScale == EXPANDED_SCALE && newScale == NORMAL_SCALE) {
            anim = new ScaleAnimation(EXPANDED_SCALE, NORMAL_SCALE, EXPANDED_SCALE,
                NORMAL_SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        }

        if (anim != null) {
            // A ScaleAnimation changes only how the view is drawn, so fill-after keeps the final
            // scale showing once the 200 ms run ends.
            anim.setFillAfter(true);
            anim.setDuration(200);
            // currentScale changes only when an animation starts, so asking to expand twice in a
            // row animates once.
            currentScale = newScale;
            view.startAnimation(anim);
        }
    }
}
