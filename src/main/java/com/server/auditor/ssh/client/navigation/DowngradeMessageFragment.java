/*
 * A base class for message-only steps. Each subclass passes a string resource to the constructor,
 * and onCreateView builds a centred TextView in code that shows it, with no layout file.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** DowngradeToPersonalActivity's steps when the downgrade failed: a message; back leaves. */
abstract class DowngradeMessageFragment extends Fragment {

    /**
     * A string resource id, resolved by setText(int) when the view is built, so it must name an
     * existing string.
     */
    private final int messageResId;

    DowngradeMessageFragment(int messageResId) {
        this.messageResId = messageResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        message.setText(messageResId);
        return message;
    }
}
