package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * The port field of the SSH and Telnet sections of the host and group editors: an empty field
 * means the default (or inherited) port shown as its hint; a port is valid from 1 to 65535.
 */
public class ConfigPortEditorLayout extends LinearLayout {

    private TextView portLabel;
    private TextView inheritedTitle;
    private EditText portEditText;

    public ConfigPortEditorLayout(Context context) {
        super(context);
        initViews();
    }

    public ConfigPortEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ConfigPortEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.port_editor_item_layout, this);
        portLabel = view.findViewById(R.id.port_field_label);
        inheritedTitle = view.findViewById(R.id.inherited_port_title);
        portEditText = view.findViewById(R.id.port_edit_text);
    }

    public void setPortLabel(int labelResId) {
        portLabel.setText(labelResId);
    }

    /** Gives the field the id its state is saved under (the SSH and Telnet fields differ). */
    public void setEditTextId(boolean saveEnabled, int editTextId) {
        portEditText.setSaveEnabled(saveEnabled);
        portEditText.setId(editTextId);
    }

    public void setHint(String hint) {
        portEditText.setHint(hint);
    }

    /** Shows the group the port is inherited from; null hides it. */
    public void setInheritGroupTitle(String groupTitle) {
        if (TextUtils.isEmpty(groupTitle)) {
            inheritedTitle.setVisibility(GONE);
        } else {
            inheritedTitle.setText(groupTitle);
            inheritedTitle.setVisibility(VISIBLE);
        }
    }

    public String getPort() {
        return portEditText.getText().toString().trim();
    }

    public void setPort(String port) {
        portEditText.setText(port);
    }

    public boolean isPortValid() {
        String port = getPort();
        if (TextUtils.isEmpty(port)) {
            return true;
        }
        try {
            int value = Integer.parseInt(port);
            boolean valid = value > 0 && value <= 65535;
            portEditText.setError(valid ? null : getContext().getString(R.string.error_incorrect_port));
            return valid;
        } catch (NumberFormatException e) {
            portEditText.setError(getContext().getString(R.string.error_incorrect_port));
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        portEditText.setEnabled(enabled);
    }
}
