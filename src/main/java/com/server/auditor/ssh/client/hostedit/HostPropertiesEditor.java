/*
 * Base class for one host-settings section of a form. A subclass's initViews binds the concrete
 * editor widgets from a root view. applyToEditors then pushes the shared properties object into
 * the font, charset and identity editors and enables them unless the section is read-only. The
 * expanded and read-only flags are plain state that callers set and subclasses read when loading
 * or saving. The constructor calls initViews, so the widgets are bound before any other method of
 * the object runs.
 */
package com.server.auditor.ssh.client.hostedit;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ConfigPortEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public abstract class HostPropertiesEditor<T extends ConnectionRemoteProperties> {

    protected T properties;

    protected ConstraintLayout expandableLayout;

    protected CharsetEditorLayout charsetEditor;
    protected IdentityEditorLayout identityEditor;
    protected FontEditorLayout fontEditor;
    protected ConfigPortEditorLayout portEditor;

    protected boolean expanded;
    protected boolean readOnly = false;

    protected Context context;
    protected GroupDBModel group;
    protected FragmentManager fragmentManager;

    protected final AppSharedPreferences settings;

    /**
     * initViews runs from this constructor, before any subclass constructor body or field
     * initializer. A subclass field declared with an initializer would overwrite whatever
     * initViews assigned to it.
     */
    public HostPropertiesEditor(Context context, FragmentManager fragmentManager, GroupDBModel group, View rootView) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.group = group;
        settings = AppSettings.getInstance().getPreferences();

        initViews(rootView);
    }

    protected abstract void initViews(final View rootView);

    /**
     * Requires properties and the font, charset and identity editors to be set. setConfig runs
     * before the value setters so each editor has the model first. The false and null arguments
     * pass no group title, unlike the merge path, which passes true and a title.
     */
    protected void applyToEditors() {
        // A font size of 0 is treated as not set
        Integer fontSize = properties.getFontSize();
        // A stored size of 0 is written back to properties as null, so the editors and later saves
        // see no size; any other value, such as 12, passes through unchanged.
        if (fontSize != null && fontSize == 0) {
            fontSize = null;
        }

        properties.setFontSize(fontSize);

        fontEditor.setConfig(properties);
        charsetEditor.setConfig(properties);

        fontEditor.setFontSizeAndColor(properties.getColorScheme(), false, null);
        charsetEditor.setCharset(properties.getCharset(), false, null);
        identityEditor.setIdentity(properties.getIdentity(), false, false);

        fontEditor.setEnabled(!isReadOnly());
        charsetEditor.setEnabled(!isReadOnly());
    }

    protected String getPortText() {
        return portEditor.getPort();
    }

    public void resetIdentityEditor() {
        identityEditor.hideDisclaimers();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * True only when the username format and the port both pass their own editors' checks.
     */
    public boolean isIdentityAndPortValid() {
        return identityEditor.isUsernameFormatValid() && portEditor.isPortValid();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    protected void setPort(String port) {
        portEditor.setPort(port);
    }

    public void setReadOnly(boolean isReadOnly) {
        this.readOnly = isReadOnly;
    }

    public void refreshIdentity() {
        identityEditor.showDisclaimers();
    }
}
