/*
 * Drives the SSH part of a host editing screen over one SshProperties object. initViews binds each
 * editor widget and, without pro access, sends taps on the locked editors to onboarding.
 * applyToEditors copies the stored values into the widgets, and mergeGroupProperties shows what a
 * parent group supplies as hints or inherited values. getProperties reads the widgets back into
 * the object. Merging must come after setProperties or applyToEditors, which creates an empty
 * object, because it dereferences properties; saving happens only while the section is expanded.
 */
package com.server.auditor.ssh.client.hostedit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ChainingHostsEditorLayout;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;

public class SshPropertiesEditor extends HostPropertiesEditor<SshProperties> {

    private AgentForwardingEditorLayout agentForwardingEditor;
    private ChainingHostsEditorLayout chainingHostsEditor;
    private MoshEditorLayout moshEditor;
    private SnippetEditorLayout snippetEditor;
    private ProxyEditorLayout proxyEditor;
    protected EnvironmentVariablesEditorLayout environmentEditor;

    /**
     * Title of the last merged group, set by mergeGroupProperties and applyInheritedPort and empty
     * when no group applies. Its initializer runs after the super constructor, which does no harm
     * because initViews never touches it.
     */
    private String groupTitle = "";

    public SshPropertiesEditor(Context context, FragmentManager fragmentManager, GroupDBModel group, View rootView) {
        super(context, fragmentManager, group, rootView);
    }

    @Override
    protected void initViews(final View rootView) {
        expandableLayout = rootView.findViewById(R.id.expandable_ssh);
        portEditor = rootView.findViewById(R.id.ssh_config_port_editor_layout);
        portEditor.setPortLabel(R.string.ssh_default_port_edit_hint);
        portEditor.setEditTextId(true, R.id.ssh_port_edit_text);

        identityEditor = rootView.findViewById(R.id.ssh_identity_editor_layout);
        identityEditor.setFragmentManagerAndGroup(fragmentManager, group);
        identityEditor.setSaveStateIds(true, R.id.ssh_username_edit_text, R.id.ssh_password_edit_text);
        // An identity picked in the identity editor is written straight into properties, so
        // properties must be non-null before a pick is made.
        identityEditor.setIdentityChangedListener(identity -> applyIdentity(identity));

        chainingHostsEditor = rootView.findViewById(R.id.ssh_chaining_hosts_editor_layout);
        chainingHostsEditor.setFragmentManager(fragmentManager);

        snippetEditor = rootView.findViewById(R.id.ssh_snippet_editor_layout);
        snippetEditor.setFragmentManagerAndGroup(fragmentManager, group);

        proxyEditor = rootView.findViewById(R.id.ssh_proxy_editor_layout);
        proxyEditor.setDependencies(fragmentManager, group);

        environmentEditor = rootView.findViewById(R.id.ssh_environment_variables);
        environmentEditor.setFragmentManager(fragmentManager);

        fontEditor = rootView.findViewById(R.id.ssh_font_editor_layout);
        fontEditor.setManagerAndGroup(fragmentManager, group);

        charsetEditor = rootView.findViewById(R.id.ssh_charset_editor_layout);
        charsetEditor.setManagerAndModel(fragmentManager, group);

        charsetEditor.setUnderlineVisible(AppSettings.getInstance().hasProAccess());

        agentForwardingEditor = rootView.findViewById(R.id.agent_forwarding_editor_layout);
        moshEditor = rootView.findViewById(R.id.mosh_editor_layout);

        // Without access, tapping these editors opens the onboarding screen for the feature
        if (!AppSettings.getInstance().hasProAccess()) {
            snippetEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 100));
            agentForwardingEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 101));
            chainingHostsEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 102));
            proxyEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 103));
            environmentEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 107));
        }
    }

    /**
     * Does nothing while premium is locked; otherwise unlocks every editor exactly as
     * clearEditorClickListeners does.
     */
    public void clearEditorClickListenersIfAllowed() {
        if (!AppSettings.getInstance().isPremiumLocked()) {
            clearEditorClickListeners();
        }
    }

    /**
     * Sets the agent-forwarding and environment click listeners to null. The snippet, chaining and
     * proxy editors are unlocked through their own methods instead.
     */
    public void clearEditorClickListeners() {
        snippetEditor.showPremiumState();
        agentForwardingEditor.setOnClickListener(null);
        agentForwardingEditor.unlockEditing();
        chainingHostsEditor.enableEditorControls();
        proxyEditor.setUnlockedState();
        environmentEditor.setOnClickListener(null);
        environmentEditor.enablePremiumControls();
    }

    /**
     * Copies widget values into properties only while the section is expanded; when collapsed it
     * leaves properties untouched, even if null. When expanded with no properties yet, it first
     * creates an empty SshProperties to fill.
     */
    private void saveToProperties() {
        if (properties == null) {
            if (!isEditorExpanded()) {
                return;
            } else
                setProperties(new SshProperties());
        } else {
            if (!isEditorExpanded()) {
                return;
            }
        }

        String port = getPortText();
        String portWithDefault = getPortOrDefault();

        // An empty port field stores null, leaving the port unset. Otherwise the text is parsed:
        // "2222" stores 2222, while "22x" throws and stores null. portWithDefault equals port in
        // this branch because the field is non-empty.
        if (TextUtils.isEmpty(port)) {
            properties.setPort(null);
        } else {
            try {
                properties.setPort(Integer.parseInt(portWithDefault));
            } catch (NumberFormatException e) {
                properties.setPort(null);
            }
        }

        properties.setIdentity(identityEditor.getIdentity());

        agentForwardingEditor.saveConfig();

        moshEditor.applyToConfig();

        identityEditor.updateIdentityFromFields();
    }

    /**
     * Returns the typed port, or the default port string resource when the field is empty.
     */
    private String getPortOrDefault() {
        String port = portEditor.getPort();
        if (TextUtils.isEmpty(port)) {
            port = context.getString(R.string.ssh_port_default_value);
        }
        return port;
    }

    public void setEditedHost(Host host) {
        chainingHostsEditor.setEditedHost(host);
    }

    /**
     * Changes the chaining editor only when chaining is allowed, pro access is present and the
     * editor is bound; otherwise the call has no effect.
     */
    public void setChainingEnabled(boolean isEnabled) {
        if (AppSettings.getInstance().isChainingAllowed() && AppSettings.getInstance().hasProAccess() && chainingHostsEditor != null) {
            chainingHostsEditor.setEnabled(isEnabled);
        }
    }

    public void setChainingHostAddress(String host) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setHost(host);
        }
    }

    private void applyIdentity(Identity identity) {
        properties.setIdentity(identity);
    }

    /**
     * Saves the widgets into properties first, then returns the object. It returns null when the
     * section is collapsed and no properties were ever set.
     */
    public SshProperties getProperties() {
        saveToProperties();
        return properties;
    }

    public void setProperties(SshProperties properties) {
        this.properties = properties;
    }

    public boolean isEditorExpanded() {
        return isExpanded();
    }

    public void setChainingHostModel(ChainingHost chainingHostModel) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setChainingHost(chainingHostModel);
        }
    }

    public void setChainingVisibility(int vis) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setVisibility(vis);
        }
    }

    /**
     * Must run after properties is set, because the charset and font checks read it. With a group,
     * that group's resolved SSH values are used. With no group, an empty SshProperties is used,
     * the group-driven widgets are reset, the identity editor is detached and the port's group
     * title is cleared.
     */
    public void mergeGroupProperties(GroupDBModel groupDBModel) {
        groupTitle = groupDBModel != null ? groupDBModel.getTitle() : "";

        SshProperties groupProperties = groupDBModel != null
                ? GroupSshConfigs.resolveGroupSshProperties(groupDBModel.getIdInDatabase())
                : new SshProperties();

        // Example: a group resolving port 2022 gives the hint "2022" with the group title
        // attached. A group with no port, or no group at all, gives the hint "22" and no title.
        int groupPort = groupProperties.getPort() != null ? groupProperties.getPort() : 22;

        applyInheritedPort(groupPort, groupTitle, groupDBModel != null && groupProperties.getPort() != null);

        if (groupDBModel != null) {
            agentForwardingEditor.setMergedConfig(groupProperties, groupTitle);
            moshEditor.setMergeConfig(groupProperties, groupTitle);
        } else {
            moshEditor.resetFields();
            agentForwardingEditor.resetToDefaults();
            identityEditor.detachFromGroup();
            portEditor.setInheritGroupTitle(null);
        }

        // The group's identity, if any, is tagged with the group title before the identity editor
        // receives it; a null identity is passed on unchanged.
        Identity mergeIdentity = groupProperties.getIdentity();

        if (mergeIdentity != null) {
            mergeIdentity.setGroupTitle(groupTitle);
        }

        identityEditor.setMergeIdentity(mergeIdentity);

        // The group charset is shown only when the host has none of its own. Likewise, the group
        // colour scheme is shown when the host lacks either a font size or a colour scheme.
        if (TextUtils.isEmpty(properties.getCharset())) {
            charsetEditor.setCharset(groupProperties.getCharset(), true, groupDBModel != null ? groupDBModel.getTitle() : null);
        }

        if (properties.getFontSize() == null || TextUtils.isEmpty(properties.getColorScheme())) {
            fontEditor.setFontSizeAndColor(groupProperties.getColorScheme(), true, groupDBModel != null ? groupDBModel.getTitle() : null);
        }

        // The group's startup snippet and proxy are always handed to their editors, nulls
        // included.
        snippetEditor.setMergeStartupSnippet(groupProperties.getStartupSnippet());
        proxyEditor.setMergeProxy(groupProperties.getProxy());
    }

    /**
     * Public override. It creates an empty SshProperties when none is set, so later merge and save
     * calls find an object. A port of null or 0 leaves the port field as it was; 2222 is shown as
     * "2222".
     */
    @Override
    public void applyToEditors() {
        if (properties == null) {
            properties = new SshProperties();
        }

        if (properties.getPort() != null && properties.getPort() != 0) {
            setPort(String.format("%s", properties.getPort()));
        }

        // The false flags and empty strings pass no group title to the snippet and proxy editors.
        snippetEditor.setConfig(properties);
        snippetEditor.setStartupSnippet(properties.getStartupSnippet(), false, false, "");

        proxyEditor.setConfig(properties);
        proxyEditor.setProxy(properties.getProxy(), false, false, "");

        moshEditor.setConfig(properties);

        agentForwardingEditor.setConfig(properties);

        environmentEditor.setConfig(properties);
        environmentEditor.setVariables(properties.getEnvironmentVariables());

        // The base step normalises the font size and fills the font, charset and identity editors.
        // The enable calls after it cover every editor, including font and charset a second time.
        super.applyToEditors();

        portEditor.setEnabled(!isReadOnly());
        snippetEditor.setEnabled(!isReadOnly());
        agentForwardingEditor.setEnabled(!isReadOnly());
        moshEditor.setEnabled(!isReadOnly());
        chainingHostsEditor.setEnabled(!isReadOnly());
        proxyEditor.setEnabled(!isReadOnly());
        environmentEditor.setEnabled(!isReadOnly());
        fontEditor.setEnabled(!isReadOnly());
        charsetEditor.setEnabled(!isReadOnly());
    }

    /**
     * Sets the port field's hint to the given number and attaches the group title only when
     * applyTitle is true. Nothing happens to the widget when portEditor is null.
     */
    private void applyInheritedPort(int port, String groupTitle, boolean applyTitle) {
        this.groupTitle = groupTitle;
        if (portEditor != null) {
            portEditor.setHint(Integer.toString(port));
            if (applyTitle) {
                portEditor.setInheritGroupTitle(groupTitle);
            }
        }
    }
}
