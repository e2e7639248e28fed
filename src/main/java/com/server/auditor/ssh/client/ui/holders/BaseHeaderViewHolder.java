/*
 * Holds a header row's header_text view, looked up once in the constructor so subclasses can set
 * its text when binding.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public abstract class BaseHeaderViewHolder<T> extends BaseViewHolder<T> {

    private TextView headerText;

    public BaseHeaderViewHolder(View view) {
        super(view);
        headerText = view.findViewById(R.id.header_text);
    }

    public TextView getHeaderText() {
        return headerText;
    }
}
