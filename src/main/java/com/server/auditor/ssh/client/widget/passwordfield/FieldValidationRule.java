package com.server.auditor.ssh.client.widget.passwordfield;

/** A rule that the text of a field must keep (see {@link FieldValidator}). */
public interface FieldValidationRule<T> {
    boolean isValid(T data);
}
