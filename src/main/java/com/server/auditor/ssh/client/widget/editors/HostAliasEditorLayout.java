/*
 * A vertical layout that holds one alias field and passes text, enabled state and focus through to
 * it, so callers can treat the whole row as the field. Every constructor ends in initViews, which
 * must run before any getter or setter touches aliasEditText.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;

/** The alias field of the host editor; the alias is what the host lists show for the host. */
public class HostAliasEditorLayout extends LinearLayout {

    private EditText aliasEditText;

    public HostAliasEditorLayout(Context context) {
        super(context);
        initViews();
    }

    public HostAliasEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HostAliasEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this layout as root attaches the inflated views to it, so findViewById on the
     * returned view finds the field inside.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.host_alias_editor_item_layout, this);
        aliasEditText = view.findViewById(R.id.host_alias_edit_text);
    }

    public String getAlias() {
        // Trimmed, so an alias of only spaces reads back as an empty string.
        return aliasEditText.getText().toString().trim();
    }

    public void setAlias(String alias) {
        aliasEditText.setText(alias);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        aliasEditText.setEnabled(enabled);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus goes to the field itself rather than the container, so focusing the row puts the
        // cursor in the alias field.
        return aliasEditText.requestFocus(direction, previouslyFocusedRect);
    }
}
