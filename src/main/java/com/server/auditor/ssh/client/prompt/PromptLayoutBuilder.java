/*
 * The setters only record flags and return this for chaining; build applies them all at once and
 * returns the same layout. Every flag starts false, so any part not set visible ends up GONE.
 */
package com.server.auditor.ssh.client.prompt;

import android.view.View;

import com.server.auditor.ssh.client.R;

/**
 * Sets up one page of the connection dialog: which of its parts (host name, key label, the
 * keyboard-interactive message, the save checkbox and its row, the list of identities) it shows.
 */
public final class PromptLayoutBuilder {

    private final View mLayout;
    private boolean mHostnameVisible;
    private boolean mKeyLabelVisible;
    private boolean mVerificationVisible;
    private boolean mCheckboxVisible;
    private boolean mSaveOptionVisible;
    private boolean mUsernameVisible;

    public PromptLayoutBuilder(View layout) {
        mLayout = layout;
    }

    public PromptLayoutBuilder setHostnameVisible(boolean visible) {
        mHostnameVisible = visible;
        return this;
    }

    public PromptLayoutBuilder setKeyLabelVisible(boolean visible) {
        mKeyLabelVisible = visible;
        return this;
    }

    public PromptLayoutBuilder setVerificationVisible(boolean visible) {
        mVerificationVisible = visible;
        return this;
    }

    public PromptLayoutBuilder setCheckboxVisible(boolean visible) {
        mCheckboxVisible = visible;
        return this;
    }

    public PromptLayoutBuilder setSaveOptionVisible(boolean visible) {
        mSaveOptionVisible = visible;
        return this;
    }

    public PromptLayoutBuilder setUsernameVisible(boolean visible) {
        mUsernameVisible = visible;
        return this;
    }

    private void show(int id, boolean visible) {
        View view = mLayout.findViewById(id);
        // A page layout without one of these ids is skipped, so one builder serves pages with
        // different parts.
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden parts take no space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public View build() {
        show(R.id.hostname_text_view, mHostnameVisible);
        show(R.id.keyTextView, mKeyLabelVisible);
        show(R.id.keyboard_interactive_message, mVerificationVisible);
        show(R.id.checkbox, mCheckboxVisible);
        // The save row needs both flags: with the checkbox true and the save option false, the
        // checkbox view is visible yet its row is hidden.
        show(R.id.checkbox_layout, mCheckboxVisible && mSaveOptionVisible);
        // The identity list follows the username flag, not a flag of its own.
        show(R.id.identity_list_view, mUsernameVisible);
        return mLayout;
    }
}
