/*
 * Modal dialog for entering an integer preference. It shows the stored value, or a default, beside
 * a unit label, checks the text in steps on OK, and passes accepted text to a change listener
 * instead of saving it. Callers construct it, register a listener with setOnChangeListener, then
 * call showDialog.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidationRule;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

public class NumberInputDialog implements  DialogInterface.OnClickListener{

    /**
     * Must be set before the user confirms, because the OK handler calls it without a null check.
     */
    public Preference.OnPreferenceChangeListener changeListener;
    private AlertDialog dialog;
    private MaterialEditText editText;
    private Context context;
    private AppSharedPreferences preferences;
    private Preference preference;
    private int minValue;
    private int maxValue;
    private int defaultValue;
    private FieldValidator validator;

    /**
     * preferences and preference are assigned before createContentView, which reads both to fill
     * the field.
     */
    public NumberInputDialog(Context context, Preference preference, int unit, int minValue, int maxValue, int defaultValue) {
        this.context = context;
        this.preferences = AppSettings.getInstance().getPreferences();
        this.preference = preference;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        View content = createContentView(context, unit);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(preference.getTitle())
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setView(content);
        dialog = builder.create();
    }

    private void dismissDialog() {
        if (dialog == null)
            return;
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * unit is a string resource id. The field starts with the string stored under the preference's
     * key, or defaultValue as text when nothing is stored.
     */
    private View createContentView(Context context, int unit) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text_preference, null);
        TextView textView = (TextView) content.findViewById(R.id.textViewUnit);
        textView.setText(unit);

        editText = (MaterialEditText) content.findViewById(R.id.editTextPreference);
        String value = preferences.getString(preference.getKey(), Integer.toString(defaultValue));
        editText.setText(value);

        validator = new FieldValidator(editText);

        return content;
    }

    public void setOnChangeListener(Preference.OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    /**
     * The OK handler is attached after show() because the button exists only then. Replacing the
     * builder's listener keeps the dialog open on invalid input. Does nothing if the dialog is
     * already showing.
     */
    public void showDialog() {
        if (dialog == null || dialog.isShowing())
            return;
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules run in order and stop at the first failure: empty, then not an integer,
                // then out of range. With min 1 and max 100, "" shows the empty-field error, "abc"
                // the format error, "250" the range message, and "50" passes.
                boolean isValid = validator.validateResource(R.string.settings_empty_field_validation,
                        new FieldValidationRule<String>() {
                            @Override
                            public boolean isValid(String data) {
                                return !data.isEmpty();
                            }
                        }) &&
                        validator.validateResource(R.string.error_incorrect_format,
                                new FieldValidationRule<String>() {
                                    @Override
                                    public boolean isValid(String data) {
                                        try {
                                            Integer.valueOf(data);
                                        } catch (NumberFormatException exception) {
                                            return false;
                                        }
                                        return true;
                                    }
                                }) &&
                        validator.validateMessage(String.format(context.getString(R.string.error_out_of_range), minValue, maxValue),
                                new FieldValidationRule<String>() {
                                    @Override
                                    public boolean isValid(String data) {
                                        Integer value = Integer.valueOf(data);
                                        return value >= minValue & value <= maxValue;
                                    }
                                });
                if (isValid){
                    // The listener receives the raw text, not the parsed number.
                    changeListener.onPreferenceChange(preference, editText.getEditableText().toString());
                    dismissDialog();
                }
            }
        });

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the cancel button reaches here, because showDialog replaced the OK button's
        // listener.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismissDialog();
        }
    }
}
