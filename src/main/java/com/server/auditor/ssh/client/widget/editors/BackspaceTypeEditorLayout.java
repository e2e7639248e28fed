/*
 * Checkbox row that edits a group's backspace option and writes it straight into a
 * GroupEditorState. Tapping the row or the box flips the checkbox, and the change listener routes
 * to setBackspaceType, which stores the value in the model's shared field. setHostEditModel must
 * be called before the first toggle or setBackspaceType call, because both dereference the model.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.group.editor.GroupEditorState;

public class BackspaceTypeEditorLayout extends LinearLayout {

    private final Context context;
    private LinearLayout backspaceTypeLayout;
    private CheckBox backspaceTypeCheckBox;
    private AppCompatTextView backspaceTypeLabel;

    private GroupEditorState hostEditModel;

    public BackspaceTypeEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.backspace_type_editor_item_layout, this);
        backspaceTypeLayout = mainView.findViewById(R.id.backspace_type_layout);
        backspaceTypeCheckBox = mainView.findViewById(R.id.backspace_type_value);
        backspaceTypeLabel = mainView.findViewById(R.id.backspace_type_label);
        // The listener calls setBackspaceType, which calls setChecked again with the same value. A
        // CompoundButton does not notify when its state is unchanged, so this loop ends after one
        // round.
        backspaceTypeCheckBox.setOnCheckedChangeListener((compoundButton, ttb) -> onBackspaceChecked(compoundButton, ttb));
        backspaceTypeLayout.setOnClickListener(getLayoutClickListener());
    }

    private void toggleBackspaceType(View view) {
        backspaceTypeCheckBox.setChecked(!backspaceTypeCheckBox.isChecked());
    }

    private void onBackspaceChecked(CompoundButton compoundButton, boolean ttb) {
        setBackspaceType(ttb);
    }

    private OnClickListener getLayoutClickListener() {
        return (view) -> toggleBackspaceType(view);
    }

    public void setBackspaceType(Boolean backspaceType) {
        // A null value shows as unchecked, but null itself is stored in the model, which keeps
        // "not set" apart from false.
        backspaceTypeCheckBox.setChecked(backspaceType != null && backspaceType);
        hostEditModel.shared = backspaceType;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        backspaceTypeCheckBox.setEnabled(enabled);
        backspaceTypeLayout.setEnabled(enabled);
        backspaceTypeLabel.setEnabled(enabled);
    }

    public void setHostEditModel(GroupEditorState hostEditModel) {
        this.hostEditModel = hostEditModel;
    }
}
