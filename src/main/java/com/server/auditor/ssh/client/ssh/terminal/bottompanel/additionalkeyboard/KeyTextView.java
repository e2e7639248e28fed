package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A key of the extra-keys row. Modifier keys (Ctrl, Alt) and the keys that open a popup keep a
 * state: pressed once they act on the next key ({@link KeyState#Active}), pressed twice they stay
 * on ({@link KeyState#Locked}). The state shows through the selected / activated drawable states.
 */
public class KeyTextView extends AppCompatTextView {

    public enum KeyState {
        Initial,
        Active,
        Locked
    }

    private KeyState state = KeyState.Initial;

    public KeyTextView(Context context) {
        super(context);
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyState getState() {
        return state;
    }

    public void setState(KeyState state) {
        this.state = state == null ? KeyState.Initial : state;
        setSelected(this.state != KeyState.Initial);
        setActivated(this.state == KeyState.Locked);
    }

    /** Puts the key back to its initial state (when the popup it opened is dismissed). */
    public void setDefaultInitial() {
        setState(KeyState.Initial);
    }
}
