package com.server.auditor.ssh.client.group.editor;

/**
 * The editor screens (identity, snippet, key, proxy, rule, variable...) under the names they use
 * for BaseEditorFragment's hooks: the save item is dimmed while the form cannot be saved, a tap on
 * it saves the form, and the fields' listeners are bound once the view is made.
 */
public abstract class AbstractEditorFragment extends BaseEditorFragment {

    public abstract boolean isSaveDisabled();

    public abstract void bindListeners();

    protected abstract void save();

    @Override
    public boolean isInputEmpty() {
        return isSaveDisabled();
    }

    @Override
    public void initTextWatcher() {
        bindListeners();
    }

    @Override
    protected void saveForm() {
        save();
    }
}
