/*
 * A form row that shows the color scheme chosen for a connection and opens a font settings screen
 * for editing font size and color scheme. Each constructor inflates the layout and routes clicks
 * on the whole row and on the button to the same listener. Callers must call setManagerAndGroup
 * and setConfig before any click, because opening the screen reads the fragment manager and the
 * shared properties object. The screen's callback writes the chosen values back into those
 * properties and refreshes the button label through setFontSizeAndColor. Default values come from
 * the group's resolved SSH config first, then from shared preferences.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import app.terminal.settings.ColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.selector.FontSettingsFragment;

public class FontEditorLayout extends ConstraintLayout {

    private AppSharedPreferences settings;
    private Button fontSettingsButton;
    private FragmentManager fragmentManager;
    private Context context;
    private ConstraintLayout itemLayout;
    private AppCompatTextView colorSchemeTitle;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView inheritedColorSchemeTitle;

    private ConnectionProperties properties;
    private GroupDBModel group;

    public FontEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FontEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FontEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The fallback scheme is the group's resolved scheme when a group is set and that scheme is
     * non-empty; otherwise it is the "color_scheme_settings" preference, which itself falls back
     * to the ColorSchemes default.
     */
    private String getCurrentDefaultColorScheme() {
        String currentDefaultColorScheme = group != null
                ? GroupSshConfigs.resolveGroupSshProperties(group.getIdInDatabase()).getColorScheme()
                : null;
        if (TextUtils.isEmpty(currentDefaultColorScheme)) {
            currentDefaultColorScheme = settings.getString("color_scheme_settings",
                    ColorSchemes.getDefaultColorScheme());
        }
        return currentDefaultColorScheme;
    }

    /**
     * This uses the same chain as the color scheme, but a group size counts only when it is
     * positive. For example, a group size of 0 falls through to the "fontSize" preference, and an
     * unparsable preference such as "abc" yields 8.
     */
    private Integer getCurrentDefaultFontSize() {
        Integer currentDefaultFontSize = group != null
                ? GroupSshConfigs.resolveGroupSshProperties(group.getIdInDatabase()).getFontSize()
                : null;
        if (currentDefaultFontSize == null || currentDefaultFontSize <= 0) {
            String fontSizeValue = settings.getString("fontSize", "8");
            try {
                currentDefaultFontSize = Integer.parseInt(fontSizeValue);
            } catch (NumberFormatException e) {
                currentDefaultFontSize = Integer.parseInt("8");
            }
        }
        return currentDefaultFontSize;
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    /**
     * Inflating with this view as root attaches the children to it, so itemLayout refers to this
     * layout itself. The preferences are loaded at the end, and both getCurrentDefault methods
     * depend on them.
     */
    private void initViews() {
        itemLayout = (ConstraintLayout) LayoutInflater
                .from(context)
                .inflate(R.layout.font_editor_item_layout, this);
        colorSchemeTitle = itemLayout.findViewById(R.id.color_scheme_title);
        inheritedTitleLayout = itemLayout.findViewById(R.id.inherited_title_color_scheme_layout);
        inheritedColorSchemeTitle = itemLayout.findViewById(R.id.inherited_color_scheme_title);
        fontSettingsButton = itemLayout.findViewById(R.id.font_settings_button);

        FontSettingsClickListener fontSettingsClickListener = new FontSettingsClickListener();
        itemLayout.setOnClickListener(fontSettingsClickListener);
        fontSettingsButton.setOnClickListener(fontSettingsClickListener);
        settings = AppSettings.getInstance().getPreferences();
    }

    private void showFontSettingsDialog() {
        // The callback stores both selections in the shared properties, then refreshes the label
        // with the inherited flag off, which always hides the inherited title.
        FontSettingsFragment.SettingsListener settingsListener = (selectedFontSize, selectedScheme, fontChoice) -> {
            properties.setFontSize(selectedFontSize);
            properties.setColorScheme(selectedScheme);
            setFontSizeAndColor(selectedScheme, false, null);
        };

        FontSettingsFragment fontSettingsFragment = new FontSettingsFragment();
        fontSettingsFragment.setCallback(settingsListener);
        // The connection's own values are passed as the selection, and the resolved group or app
        // defaults are passed as the saved values.
        fontSettingsFragment.setSelectedScheme(properties.getColorScheme());
        fontSettingsFragment.setSelectedFontSize(properties.getFontSize());
        fontSettingsFragment.setSavedScheme(getCurrentDefaultColorScheme());
        fontSettingsFragment.setHideSizeLabels(true);
        fontSettingsFragment.setSavedFontSize(getCurrentDefaultFontSize());

        // The editor's content frame is replaced and the transaction is pushed on the back stack,
        // so Back returns to this editor.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fontSettingsFragment)
                .addToBackStack(null)
                .commit();
    }

    private void showInheritedTitle(String titleParentGroups) {
        inheritedColorSchemeTitle.setText(titleParentGroups);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    /**
     * Only the reference is stored, so the dialog callback writes straight into the caller's
     * config object.
     */
    public <T extends ConnectionProperties> void setConfig(T config) {
        this.properties = config;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fontSettingsButton.setEnabled(enabled);
        colorSchemeTitle.setEnabled(enabled);
    }

    /**
     * The inherited title is shown only when the flag is true, titleParentGroups and colorScheme
     * are non-null, and the connection either has no scheme of its own or has one equal to
     * colorScheme. If the flag is true but colorScheme is null, no branch runs and the title keeps
     * its previous visibility.
     */
    public void setFontSizeAndColor(String colorScheme, boolean groupUseSelectedColorScheme, String titleParentGroups) {
        String currentDefaultColorSchemeTitle = getCurrentDefaultColorScheme();

        final SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!groupUseSelectedColorScheme || titleParentGroups == null) {
            hideInheritedTitle();
        } else if (properties.getColorScheme() == null && colorScheme != null) {
            showInheritedTitle(titleParentGroups);
        } else if (properties.getColorScheme() != null && colorScheme != null) {
            if (TextUtils.equals(colorScheme, properties.getColorScheme())) {
                showInheritedTitle(titleParentGroups);
            } else hideInheritedTitle();
        }
        // The label prefers the connection's own scheme, then the passed colorScheme, then the
        // default. For example, with no own scheme and colorScheme "", the resolved default is
        // shown.
        if (TextUtils.isEmpty(properties.getColorScheme())) {
            sb.append(TextUtils.isEmpty(colorScheme) ? currentDefaultColorSchemeTitle : colorScheme);
        } else {
            sb.append(properties.getColorScheme());
        }
        fontSettingsButton.setText(sb);
    }

    public void setManagerAndGroup(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.group = group;
    }

    private class FontSettingsClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            showFontSettingsDialog();
        }
    }
}
