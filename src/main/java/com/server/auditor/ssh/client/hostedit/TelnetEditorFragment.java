/*
 * Edits the Telnet part of a host. initViews wires the port, identity, font and charset editors
 * from the root view, applyToEditors fills them from the current TelnetProperties, and
 * getProperties reads the port and identity back into those properties. loadGroupProperties
 * fetches the parent group's Telnet settings to show the inherited port as a hint, merge the group
 * identity, and fill in charset and font where the host has none. The properties object is shared
 * state: applyToEditors and savePort create it when it is null, and the identity listener writes
 * into it.
 */
package com.server.auditor.ssh.client.hostedit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.groupconfig.PropertiesLoader;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class TelnetEditorFragment extends HostPropertiesEditor<TelnetProperties> {

    /**
     * Title of the group whose settings are shown as inherited; empty when there is no group.
     */
    String groupTitle = "";


    public TelnetEditorFragment(Context context,
                                FragmentManager fragmentManager,
                                GroupDBModel group,
                                View root
    ) {
        super(context, fragmentManager, group, root);
    }

    private String getPortOrDefault() {
        String portString = portEditor.getPort();
        if (TextUtils.isEmpty(portString)) {
            portString = context.getString(R.string.telnet_port_default_value);
        }
        return portString;
    }

    /**
     * Properties are created or updated only while the Telnet section is expanded; a collapsed
     * section leaves them untouched, including a null value.
     */
    private void savePort() {
        if (properties == null) {
            if (!isFormValid()) {
                return;
            }
            setProperties(new TelnetProperties());
        } else if (!isFormValid()) {
            return;
        }

        // An empty port field clears the port, otherwise the entered or default port is stored
        String port = getPortText();
        String actualPort = getPortOrDefault();
        if (TextUtils.isEmpty(port)) {
            properties.setPort(null);
        } else {
            try {
                // A non-numeric entry such as "abc" makes parseInt fail, and null is stored, the
                // same as for an empty field.
                properties.setPort(Integer.parseInt(actualPort));
            } catch (NumberFormatException e) {
                properties.setPort(null);
            }
        }

        // By this point properties is non-null, which the identity change listener set in
        // initViews relies on because it writes into properties.
        identityEditor.updateIdentityFromFields();
    }

    /**
     * Validity here means only that the section is expanded; no field content is checked.
     */
    private boolean isFormValid() {
        return isExpanded();
    }

    /**
     * The inherited port number becomes the port hint text; the group title is shown only when the
     * caller signals that the group itself sets a port.
     */
    private void updateHint(int hint, String groupTitle, boolean showGroupTitleOnHead) {
        this.groupTitle = groupTitle;
        // portEditor is assigned in initViews, so a call made before that updates only groupTitle.
        if (portEditor != null) {
            portEditor.setHint(Integer.toString(hint));
            if (showGroupTitleOnHead) {
                portEditor.setInheritGroupTitle(groupTitle);
            }
        }
    }

    @Override
    protected void initViews(View root) {
        expandableLayout = root.findViewById(R.id.expandable_telnet);

        portEditor = root.findViewById(R.id.telnet_config_port_editor_layout);
        portEditor.setPortLabel(R.string.ssh_default_port_edit_hint);
        portEditor.setEditTextId(true, R.id.telnet_port_edit_text);
        // This first hint is replaced by the inherited port number once loadGroupProperties runs.
        portEditor.setHint(portEditor.getContext().getString(R.string.telnet_port_edit_hint));

        identityEditor = root.findViewById(R.id.telnet_identity_editor_layout);
        identityEditor.setFragmentManagerAndGroup(fragmentManager, group);
        identityEditor.setSaveStateIds(true, R.id.telnet_username_edit_text, R.id.telnet_password_edit_text);
        identityEditor.setIdentityChangedListener(new IdentityEditorLayout.IdentityChangeListener() {
            @Override
            public void onIdentityChanged(Identity identity) {
                // Writes straight into properties, so a change reported while properties is null
                // throws NullPointerException.
                properties.setIdentity(identity);
            }
        });

        fontEditor = root.findViewById(R.id.telnet_font_editor_layout);
        fontEditor.setManagerAndGroup(fragmentManager, group);

        charsetEditor = root.findViewById(R.id.telnet_charset_editor_layout);
        charsetEditor.setManagerAndModel(fragmentManager, group);
        charsetEditor.setUnderlineVisible(false);
    }

    @Override
    public void applyToEditors() {
        // Makes sure later readers, such as the identity listener and loadGroupProperties, find a
        // non-null object.
        if (properties == null) {
            properties = new TelnetProperties();
        }

        // A null or zero port leaves the field empty so the inherited hint shows; a port of 2323,
        // for example, is written as "2323".
        if (properties.getPort() != null && properties.getPort().intValue() != 0) {
            setPort(String.format("%s", properties.getPort()));
        }

        super.applyToEditors();

        // Read-only mode disables the port field after the base class has applied its values.
        boolean enabled = !isReadOnly();
        portEditor.setEnabled(enabled);
    }

    /**
     * The form is read back before returning, so on a collapsed section this returns whatever
     * properties already held, possibly null.
     */
    public TelnetProperties getProperties() {
        savePort();
        return properties;
    }

    public void setProperties(TelnetProperties properties) {
        this.properties = properties;
    }

    /**
     * Dereferences properties for charset and font, so applyToEditors or setProperties must have
     * given it a value first.
     */
    public void loadGroupProperties(GroupDBModel group) {
        groupTitle = group != null ? group.getTitle() : "";
        TelnetProperties propertiesGroup;
        if (group != null) {
            propertiesGroup = PropertiesLoader.load(group.getIdInDatabase());
        } else {
            propertiesGroup = new TelnetProperties();
        }
        int defaultPort;
        // With no group port the hint falls back to 23; a group port of 2222 gives the hint "2222"
        // and shows the group title.
        if (propertiesGroup.getPort() == null) {
            defaultPort = 23;
        } else {
            defaultPort = propertiesGroup.getPort();
        }
        updateHint(defaultPort, groupTitle, (group != null) && (propertiesGroup.getPort() != null));

        // Without a group, the identity and port editors drop any group link left over from an
        // earlier call.
        if (group == null) {
            identityEditor.detachFromGroup();
            portEditor.setInheritGroupTitle(null);
        }

        // The group identity is labelled with the group title before it is merged into the
        // identity editor.
        Identity groupIdentity = propertiesGroup.getIdentity();
        if (groupIdentity != null) {
            groupIdentity.setGroupTitle(groupTitle);
        }
        identityEditor.setMergeIdentity(groupIdentity);

        // Group values are applied only where the host leaves them unset: charset when it is
        // empty, and font and color together when either the font size or the color scheme is
        // missing.
        if (TextUtils.isEmpty(properties.getCharset())) {
            charsetEditor.setCharset(propertiesGroup.getCharset(), true,
                    (group != null ? group.getTitle() : null));
        }
        if (properties.getFontSize() == null || TextUtils.isEmpty(properties.getColorScheme())) {
            fontEditor.setFontSizeAndColor(propertiesGroup.getColorScheme(), true,
                    (group != null ? group.getTitle() : null));
        }
    }
}
