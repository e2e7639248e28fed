/*
 * Sizes the pages of a pager so several can be visible at once. After each size change, the next
 * measure pass computes a page width, sets a negative page margin and an offscreen page limit,
 * then requests another layout to apply them.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

public final class ChoosePlansViewPager extends ViewPager {
    /**
     * Set by the constructor and by each size change. It is cleared only when pages exist and the
     * measured width is above zero, so until then every measure pass tries again.
     */
    private boolean needsPageLayout;

    public ChoosePlansViewPager(Context context, AttributeSet attributeSet, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    // On tablets pages are narrower than the pager, so neighbouring pages stay visible.
    private final void updatePageLayout() {
        if (this.needsPageLayout) {
            if (getChildCount() > 0) {
                int measuredWidth = getMeasuredWidth();
                if (getResources().getBoolean(R.bool.isTablet)) {
                    measuredWidth = getResources().getDimensionPixelSize(R.dimen.common_tablet_maximum_width) + 100;
                }
                if (getMeasuredWidth() <= 0) {
                    return;
                }
                this.needsPageLayout = false;
                // The overlap equals the width the page lacks. For example, a 1600 px pager with
                // 900 px pages gives a margin of -700 and a limit of ceil(1600/900)+1 = 3. On
                // phones the margin is 0 and the limit is 2.
                setPageMargin(-(getMeasuredWidth() - measuredWidth));
                setOffscreenPageLimit((int) Math.ceil((float) getMeasuredWidth() / measuredWidth) + 1);
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        updatePageLayout();
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        this.needsPageLayout = true;
    }

    public ChoosePlansViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.needsPageLayout = true;
        // Lets neighbouring pages draw outside each page's own bounds.
        setClipChildren(false);
    }

    public ChoosePlansViewPager(Context context) {
        this(context, null, 2, null);
    }
}
