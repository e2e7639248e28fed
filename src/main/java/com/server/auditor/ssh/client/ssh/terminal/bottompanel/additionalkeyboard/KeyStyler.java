package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/**
 * Gives a key view of the extra-keys row (and of the shortcut editor) its look and its key: the
 * light or dark colours of the style it is drawn in, the key's label and its {@link KeyTag}.
 * The light styles are "Material Light" and "Non Terminal Light" (the screens outside the
 * terminal); the others, and a terminal style other than 0, are dark.
 */
public final class KeyStyler {

    private KeyStyler() {
    }

    private static boolean isLight(String style) {
        return "Material Light".equals(style) || "Non Terminal Light".equals(style);
    }

    private static void applyColors(boolean light, TextView view) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), light
                ? R.color.additional_keyboard_btn_text_color_light
                : R.color.additional_keyboard_btn_text_color_dark));
        view.setBackgroundResource(light
                ? R.drawable.additional_keyboard_key_selector_light
                : R.drawable.additional_keyboard_key_selector_dark);
    }

    /** The style's colours, a centred single line. */
    public static void applyBaseStyle(String style, TextView view) {
        applyColors(isLight(style), view);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
    }

    /** The style's colours only. */
    public static void applyColorScheme(String style, TextView view) {
        applyColors(isLight(style), view);
    }

    /** The colours of a terminal style: 0 is light, the others dark. */
    public static void applyTerminalStyle(int terminalStyle, TextView view) {
        applyColors(terminalStyle == 0, view);
    }

    /** A key in the style, with no icon left from an earlier key. */
    public static void applyKeyStyle(String style, TextView view) {
        applyBaseStyle(style, view);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public static void applyKeyStyle(String style, TextView view, String key, int position,
                                     boolean active) {
        applyKeyStyle(style, view);
        setKeyContent(style, view, key, position, active);
    }

    /** Styles the view and puts the key on it. */
    public static void bindKey(String style, TextView view, String key, int position, boolean active) {
        applyKeyStyle(style, view, key, position, active);
    }

    /**
     * Puts the key (its label, an empty one for none) at the position on the view; an active key
     * view shows as chosen.
     */
    public static void setKeyContent(String style, TextView view, String key, int position,
                                     boolean active) {
        view.setText(key == null ? "" : key);
        view.setTag(new KeyTag(position, key));
        if (view instanceof KeyTextView) {
            ((KeyTextView) view).setState(active ? KeyTextView.KeyState.Active : KeyTextView.KeyState.Initial);
        }
    }

    /** Shows an icon in place of a label (the backspace key of the shortcut editor). */
    public static void setKeyIcon(TextView view, int drawableRes) {
        view.setText("");
        view.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }
}
