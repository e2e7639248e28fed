package com.server.auditor.ssh.client.widget.passwordfield;

import android.widget.EditText;

/**
 * Checks the text of a field against a rule. The validate and show-error forms put the message
 * under the field when the text breaks the rule (and take it away when it keeps it); isValid only
 * answers.
 */
public class FieldValidator {
    private final EditText field;

    public FieldValidator(EditText field) {
        this.field = field;
    }

    public boolean isValid(FieldValidationRule<String> rule) {
        return rule.isValid(field.getText().toString());
    }

    public boolean validate(int errorResId, FieldValidationRule<String> rule) {
        return validateMessage(field.getContext().getString(errorResId), rule);
    }

    public boolean validateResource(int errorResId, FieldValidationRule<String> rule) {
        return validate(errorResId, rule);
    }

    public boolean validateMessage(String errorMessage, FieldValidationRule<String> rule) {
        boolean valid = isValid(rule);
        field.setError(valid ? null : errorMessage);
        return valid;
    }

    public boolean showErrorRes(int errorResId, FieldValidationRule<String> rule) {
        return validate(errorResId, rule);
    }

    public boolean showErrorMessage(String errorMessage, FieldValidationRule<String> rule) {
        return validateMessage(errorMessage, rule);
    }
}
