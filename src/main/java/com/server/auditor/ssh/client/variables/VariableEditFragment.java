/*
 * Edits one name and value pair. onCreate parses the pair from a JSON argument, onCreateView fills
 * two fields from it, and save validates both fields, closes the screen and hands the pair to a
 * VariableSaveListener. Each text change invalidates the options menu, and isSaveDisabled reports
 * true until both fields are non-empty. The name field forces upper case input.
 */
package com.server.auditor.ssh.client.variables;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

import java.lang.reflect.Type;

public class VariableEditFragment extends AbstractEditorFragment implements TitleProvider {
    private MaterialEditText nameEditText;
    private MaterialEditText valueEditText;
    /**
     * Null for a new variable. It is set from the JSON argument when that parses and replaced with
     * the field values on save, so getTitleResId tells a loaded pair from a new one.
     */
    private Pair<String, String> variablePair;
    private FieldValidator nameValidator;
    private FieldValidator valueValidator;
    private Gson gson = new Gson();
    private VariableSaveListener saveListener;


    private void initValidators() {
        nameValidator = new FieldValidator(nameEditText);
        valueValidator = new FieldValidator(valueEditText);
    }

    /**
     * Builds the pair from the current field text and also stores it in variablePair.
     */
    private Pair<String, String> readVariable() {
        variablePair = new Pair<>(nameEditText.getText().toString(), valueEditText.getText().toString());
        return variablePair;
    }

    /**
     * Checks the name first, and && stops there when it is empty, so the value field gets no
     * required_field error until the name is filled.
     */
    private boolean validateAll() {
        return nameValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s)) &&
                valueValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s));
    }

    /**
     * Same emptiness test with no error message passed, used to decide whether saving is disabled.
     */
    private boolean isFilled() {
        return nameValidator.isValid(s -> !TextUtils.isEmpty(s)) &&
                valueValidator.isValid(s -> !TextUtils.isEmpty(s));
    }

    /**
     * keyPairJson is stored under variable_key and parsed in onCreate; an empty or malformed
     * string opens the screen as a new variable.
     */
    public static VariableEditFragment newInstance(String keyPairJson) {
        Bundle args = new Bundle();
        args.putString("variable_key", keyPairJson);
        VariableEditFragment fragment = new VariableEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isSaveDisabled() {
        return !isFilled();
    }

    @Override
    public void bindListeners() {
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getActivity().invalidateOptionsMenu();
            }
        };
        nameEditText.addTextChangedListener(textWatcher);
        valueEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void save() {
        if(!validateAll()) return;

        // The back stack is popped before the listener runs; saveListener must be set by then, as
        // it is called without a null check.
        getFragmentManager().popBackStack();
        saveListener.onVariableSaved(readVariable());
    }

    @Override
    public int getTitleResId() {
        if (variablePair == null) {
            return R.string.new_variable;
        } else {
            return R.string.edit_variable;
        }
    }

    public void setSaveListener(VariableSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("variable_key")) {
            String json = getArguments().getString("variable_key");
            if (TextUtils.isEmpty(json))
                return;
            // The anonymous TypeToken subclass keeps the generic Pair<String, String> type, so
            // Gson knows the target type.
            TypeToken<Pair<String, String>> typeToken = new TypeToken<Pair<String, String>>() {
            };
            Type type = typeToken.getType();
            // Malformed JSON is ignored and leaves variablePair null, which gives the new-variable
            // title and empty fields.
            try {
                variablePair = gson.fromJson(json, type);
            } catch (JsonSyntaxException ignored) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.variable_edit_fragment, container, false);
        nameEditText = (MaterialEditText) view.findViewById(R.id.variable_name);
        // The AllCaps filter is set before the stored name is written, so text from setText is
        // upper-cased as well as typed text.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        valueEditText = (MaterialEditText) view.findViewById(R.id.variable_value);
        if (variablePair != null) {
            nameEditText.setText(variablePair.first);
            valueEditText.setText(variablePair.second);
        }
        // Validators are created only after the views exist, since they wrap the two fields.
        initValidators();
        return wrapContentView(view);
    }

    public interface VariableSaveListener {
        void onVariableSaved(Pair<String, String> variablePair);
    }
}
