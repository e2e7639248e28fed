package com.server.auditor.ssh.client.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.layout.LayoutUtils;

// Base of the app's plain fragments.
public abstract class BaseFragment extends Fragment {

    /** Puts the screen's content into the scrolling frame with the window background. */
    protected View wrapContentView(View contentView) {
        return wrapContentView(contentView, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    /**
     * Puts the screen's content into the content_frame of the given layout; the top margin of the
     * frame is the given dimension, its side margins on tablets those of {@link LayoutUtils}.
     */
    protected View wrapContentView(View contentView, int layoutResId, int topMarginResId) {
        View root = inflateAround(contentView, layoutResId);
        LayoutUtils.applyLayoutMargins(root, root.findViewById(R.id.content_frame), topMarginResId);
        return root;
    }

    /**
     * Puts the screen's content into the content_frame of the given layout (a titled screen that
     * scrolls), keeping the given dimension free below it.
     */
    protected View wrapViewWithBaseTitledFragment(View contentView, int layoutResId, int bottomMarginResId) {
        View root = inflateAround(contentView, layoutResId);
        ViewGroup frame = root.findViewById(R.id.content_frame);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin =
                    contentView.getResources().getDimensionPixelSize(bottomMarginResId);
            frame.setLayoutParams(params);
        }
        return root;
    }

    private static View inflateAround(View contentView, int layoutResId) {
        View root = LayoutInflater.from(contentView.getContext()).inflate(layoutResId, null, false);
        ViewGroup frame = root.findViewById(R.id.content_frame);
        frame.addView(contentView);
        return root;
    }
}
