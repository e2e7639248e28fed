/*
 * Base for host and group rows that flip between an icon and a check mark. The constructor looks
 * up the row's header, footer, icon, checker, progress, badge and action views. Only when the
 * layout has a flip control does it wire three gestures: the flip control, and a click and a long
 * click on the clickable layout. Each gesture gives the callback the adapter position and a
 * listener which, when the callback calls it, plays a FlipAnimation between the icon and the
 * checker. bind lets the subclass fill the row, then records the checked state and shows one of
 * icon and checker.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;

public abstract class BaseHostViewHolder<T> extends BaseViewHolder<T> {

    private TextView footerText;
    private TextView headerText;
    private ImageView iconImage;
    private View checkerImage;
    private View progressView;
    private View badgeView;
    private View actionView;
    /**
     * Written only through setFlipped, which also swaps the last animation's views back when it
     * gets false.
     */
    private boolean flipped;
    /**
     * The most recent flip animation, kept so setFlipped can undo its view swap; null until the
     * first flip.
     */
    private FlipAnimation flipAnimation;

    public BaseHostViewHolder(View view, HostGroupItemCallback callback) {
        super(view);
        setHeaderText(view.findViewById(R.id.header_text));
        setFooterText(view.findViewById(R.id.footer_text));
        // hosts_recycler_item names its icon imageView (as HostViewHolder reads it)
        setIconImage(view.findViewById(R.id.icon_image) != null ? view.findViewById(R.id.icon_image) : view.findViewById(R.id.imageView));
        setCheckerImage(view.findViewById(R.id.checkerImage));
        progressView = view.findViewById(R.id.gridProgressView);
        badgeView = view.findViewById(R.id.host_item_badge);
        actionView = view.findViewById(R.id.action_button);

        // Layouts without the flip control get no gesture listeners from this class.
        if (view.findViewById(R.id.checkLayoutFlipAnimation) != null) {
            view.findViewById(R.id.checkLayoutFlipAnimation)
                    .setOnClickListener(v -> onFlipClick(callback, v));
            // A layout with the flip control must also contain clickable_layout, or the next line
            // throws a NullPointerException.
            final View clickableLayout = view.findViewById(R.id.clickable_layout);
            clickableLayout.setOnClickListener(v -> onItemClick(callback, v));
            clickableLayout.setOnLongClickListener(v -> onItemLongClick(callback, v));
        }
    }

    /**
     * The boolean argument is stored through setFlipped, and the long argument becomes the
     * animation length in milliseconds. The animation runs on the front view's parent, which must
     * be a ViewGroup.
     */
    private void startFlipAnimation(View frontView, View backView, boolean duration, long longDosome) {
        // A new animation is built for every flip and replaces the stored one.
        flipAnimation = new FlipAnimation(frontView, backView);
        flipAnimation.setDuration(longDosome);
        setFlipped(duration);
        ((ViewGroup) frontView.getParent()).startAnimation(flipAnimation);
    }

    public View getCheckerImage() {
        return checkerImage;
    }

    public TextView getFooterText() {
        return footerText;
    }

    public TextView getHeaderText() {
        return headerText;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    protected abstract void bindItem(T item, boolean isChecked);

    /**
     * The flip control reports through the callback's long-click method rather than its click
     * method.
     */
    private void onFlipClick(@Nullable HostGroupItemCallback callback, View v) {
        // The position is read when the event fires because a row that is being removed, or is not
        // yet laid out, reports NO_POSITION.
        final int position = getAdapterPosition();
        if (callback != null && position != RecyclerView.NO_POSITION)
            callback.onItemLongClick(position, createFlipListener(getIconImage(), getCheckerImage()));
    }

    private void onItemClick(@Nullable HostGroupItemCallback callback, View v) {
        final int position = getAdapterPosition();
        // The >= 0 test rejects the same case as the NO_POSITION checks, since NO_POSITION is -1.
        if (callback != null && position >= 0)
            callback.onItemClick(getAdapterPosition(), createFlipListener(getIconImage(), getCheckerImage()));
    }

    /**
     * Returns false when there is no callback or position, which leaves the long press unconsumed.
     * Unlike SwivelViewHolder, this passes no touch point.
     */
    private boolean onItemLongClick(@Nullable HostGroupItemCallback callback, View v) {
        final int position = getAdapterPosition();

        return callback != null && position != RecyclerView.NO_POSITION
                && callback.onItemTouch(position, null,
                createFlipListener(getIconImage(), getCheckerImage()));
    }

    /**
     * Final, so subclasses fill rows only through bindItem. Example: bind(item, true) sets
     * flipped, hides the icon and shows the checker. bind(item, false) after a flip first swaps
     * the animation's views back, then shows the icon.
     */
    @CallSuper
    @Override
    public final void bind(T item, boolean isChecked) {
        // bindItem runs first, so the visibility set below overrides anything the subclass sets on
        // the icon or checker.
        bindItem(item, isChecked);
        setFlipped(isChecked);
        if (isChecked) {
            getIconImage().setVisibility(View.GONE);
            getCheckerImage().setVisibility(View.VISIBLE);
        } else {
            getIconImage().setVisibility(View.VISIBLE);
            getCheckerImage().setVisibility(View.GONE);
        }
    }

    /**
     * Captures both views so the callback can start the flip later without a reference to this
     * holder.
     */
    CheckedChangeListener createFlipListener(View frontView, View backView) {
        return (b, duration) -> startFlipAnimation(frontView, backView, b, duration);
    }

    public View getProgressView() {
        return progressView;
    }

    public void setFlipped(boolean flipped) {
        // unchecking restores the views swapped by the last flip
        if (!flipped && flipAnimation != null)
            flipAnimation.swapViews();
        this.flipped = flipped;
    }

    public void setCheckerImage(View checkerImage) {
        this.checkerImage = checkerImage;
    }

    public void setFooterText(TextView footerText) {
        this.footerText = footerText;
    }

    public void setHeaderText(TextView headerText) {
        this.headerText = headerText;
    }

    public void setIconImage(ImageView iconImage) {
        this.iconImage = iconImage;
    }

    /** The row's badge (hidden unless a list shows one). */
    public View getBadgeView() {
        return badgeView;
    }

    /** The row's action button (hidden unless a list offers one). */
    public View getActionView() {
        return actionView;
    }
}
