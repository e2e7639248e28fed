package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

/**
 * A row of key buttons of the extra-keys popup (KeyGroupAdapter): one {@link KeyTextView} per key,
 * each tagged with its position, drawn in the buttons' style, sized by the buttons' layout and
 * reporting its touches to the additional-keys listener.
 */
public class KeysLayout extends LinearLayout {

    private String buttonsStyle;
    private View.OnTouchListener onAdditionalKeysClickListener;
    private LinearLayout.LayoutParams buttonsLayout;

    public KeysLayout(Context context) {
        super(context);
    }

    public KeysLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeysLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonsStyle(String style) {
        this.buttonsStyle = style;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof KeyTextView) {
                KeyStyler.applyBaseStyle(style, (KeyTextView) getChildAt(i));
            }
        }
    }

    public void setOnAdditionalKeysClickListener(View.OnTouchListener listener) {
        this.onAdditionalKeysClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnTouchListener(listener);
        }
    }

    /** One button per key, its tag holding the key's position among all keys. */
    public void setKeys(String[] keys, int[] positions) {
        removeAllViews();
        for (int i = 0; i < keys.length; i++) {
            KeyTextView button = new KeyTextView(getContext());
            KeyStyler.bindKey(buttonsStyle, button, keys[i], positions[i], false);
            button.setOnTouchListener(onAdditionalKeysClickListener);
            if (buttonsLayout != null) {
                button.setLayoutParams(buttonsLayout);
            }
            addView(button);
        }
    }

    public void setButtonsLayout(LinearLayout.LayoutParams params) {
        this.buttonsLayout = params;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(params);
        }
    }

    /** Shows the state of the key's button, if the row holds that key. */
    public void setButtonState(String key, KeyTextView.KeyState state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KeyTextView && child.getTag() instanceof KeyTag
                    && key.equals(((KeyTag) child.getTag()).getKey())) {
                ((KeyTextView) child).setState(state);
            }
        }
    }
}
