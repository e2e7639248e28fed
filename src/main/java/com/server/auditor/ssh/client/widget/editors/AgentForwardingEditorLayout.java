/*
 * Checkbox editor for the SSH agent-forwarding flag, shown as a premium-only control. setConfig
 * binds the edited SshProperties and sets the checkbox from them. setMergedConfig may then switch
 * the box on from inherited properties and show the source title. saveConfig copies the box back
 * into the bound properties, but only when one of the two flags skipSave and suppressNextChange is
 * set; the checkbox listener also changes those flags. setConfig must run before setMergedConfig,
 * resetToDefaults and saveConfig, because those read the bound properties.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class AgentForwardingEditorLayout extends ConstraintLayout {
    private TextView premiumTitleView;
    AppCompatTextView agentForwardingTitle;
    private CheckBox useAgentForwardingCheckBox;
    private SshProperties sshProperties;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView inheritedTitle;

    /**
     * saveConfig writes only while this flag or suppressNextChange is true; setMergedConfig clears
     * both.
     */
    private boolean skipSave = true;
    /** suppress first notification on set config */
    private boolean suppressNextChange = true;
    /**
     * Holds the inherited value last applied by setMergedConfig, and resetToDefaults sets it back
     * to false; setInheritedLayoutVisibility reads it to decide whether the inherited label may
     * show.
     */
    private Boolean mergedUseAgentForwarding = false;
    private String mergedTitle;

    /**
     * Runs only when the checked state actually changes. setConfig, setMergedConfig and
     * resetToDefaults all clear suppressNextChange, so the first change after them only sets that
     * flag again. Later changes mark the value for saving and refresh the inherited label.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!suppressNextChange) {
                suppressNextChange = true;
            } else {
                skipSave = true;
                setInheritedLayoutVisibility(isChecked);
            }
        }
    };


    public AgentForwardingEditorLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews(Context context) {
        ConstraintLayout view =
                (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.agent_forwarding_editor_item_layout, this);

        inheritedTitleLayout = view.findViewById(R.id.inherited_title_af_layout);
        inheritedTitle = view.findViewById(R.id.inherited_af_title);
        agentForwardingTitle = view.findViewById(R.id.title_agent_forwarding);
        premiumTitleView = view.findViewById(R.id.premium_title);
        useAgentForwardingCheckBox = view.findViewById(R.id.checkbox_use_agent_forwarding);
        useAgentForwardingCheckBox.setSaveEnabled(true);
        useAgentForwardingCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        // Without an active premium plan the checkbox is disabled here, so the user cannot change
        // it.
        updatePremiumState();
    }

    private void updatePremiumState() {
        if (AppSettings.getInstance().isPremiumAvailable() && AppSettings.getInstance().isPremiumActive()) {
            premiumTitleView.setVisibility(GONE);
        } else {
            premiumTitleView.setVisibility(VISIBLE);
            final TypedArray attributes = agentForwardingTitle.getContext().obtainStyledAttributes(
                    new int[]{R.attr.clickableLayoutDescriptionColor});
            agentForwardingTitle.setHintTextColor(attributes.getInt(0, 0));
            useAgentForwardingCheckBox.setEnabled(false);
        }
    }

    private void showInheritedTitle(String title) {
        inheritedTitle.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    /**
     * The inherited label shows only when an inherited value switched forwarding on, the box is
     * still checked and a title is known; unchecking the box hides it.
     */
    private void setInheritedLayoutVisibility(boolean isChecked) {
        if (mergedUseAgentForwarding && isChecked && mergedTitle != null) {
            showInheritedTitle(mergedTitle);
        } else {
            hideInheritedTitle();
        }
    }

    public void setConfig(SshProperties sshProperties) {
        skipSave = true;
        suppressNextChange = false;
        this.sshProperties = sshProperties;
        // Without active premium the box keeps its current state and the listener is not
        // triggered.
        if (AppSettings.getInstance().isPremiumAvailable() && AppSettings.getInstance().isPremiumActive()) {
            useAgentForwardingCheckBox.setChecked(this.sshProperties.isUseAgentForwarding());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        useAgentForwardingCheckBox.setEnabled(enabled);
        agentForwardingTitle.setEnabled(enabled);
        premiumTitleView.setEnabled(enabled);
        // Called again so that enabling the editor does not re-enable the checkbox for non-premium
        // users.
        updatePremiumState();
    }

    public void setMergedConfig(SshProperties sshProperties, String title) {
        skipSave = false;
        suppressNextChange = false;
        if (AppSettings.getInstance().isPremiumAvailable() && AppSettings.getInstance().isPremiumActive()) {
            // Only an inherited true overrides an own false. For example, own false and parent
            // true checks the box and shows the parent's title. Own true, or parent false, leaves
            // the box and the label untouched.
            if (!this.sshProperties.isUseAgentForwarding() && sshProperties.isUseAgentForwarding()) {
                mergedTitle = title;
                mergedUseAgentForwarding = sshProperties.isUseAgentForwarding();
                useAgentForwardingCheckBox.setChecked(sshProperties.isUseAgentForwarding());
                showInheritedTitle(title);
            }
        }
    }

    public void resetToDefaults() {
        skipSave = true;
        suppressNextChange = false;
        mergedUseAgentForwarding = false;
        if (AppSettings.getInstance().isPremiumAvailable() && AppSettings.getInstance().isPremiumActive()) {
            // Restores the bound properties' own value and drops any inherited label.
            useAgentForwardingCheckBox.setChecked(this.sshProperties.isUseAgentForwarding());
            hideInheritedTitle();
        }
    }

    public void unlockEditing() {
        premiumTitleView.setVisibility(GONE);
        useAgentForwardingCheckBox.setEnabled(true);
    }

    public void saveConfig() {
        // After setMergedConfig changes the box, the listener sets suppressNextChange, so the
        // merged state is written. If setMergedConfig changed nothing, both flags stay false, and
        // nothing is written until the checkbox changes once.
        if (skipSave || suppressNextChange) {
            sshProperties.setUseAgentForwarding(useAgentForwardingCheckBox.isChecked());
        }
    }
}
