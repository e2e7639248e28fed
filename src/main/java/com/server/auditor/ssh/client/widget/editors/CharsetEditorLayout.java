/*
 * Editor row that shows and selects a connection's character set, with a label naming the group a
 * value is inherited from. setConfig binds the ConnectionProperties that setCharset and
 * openCharsetDialog read, so it must come first. setManagerAndModel supplies the FragmentManager
 * for the picker and the group used for the default. Tapping the row or the button opens
 * CharsetFragment, and a pick goes back through setCharset as an own, non-inherited value.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.selector.CharsetFragment;
import com.server.auditor.ssh.client.selector.SelectListFragment;

public class CharsetEditorLayout extends ConstraintLayout {
    private Button charsetSettingsButton;
    private AppCompatTextView charsetLabel;
    private final Context context;
    private ConnectionProperties connectionProperties;
    private FragmentManager fragmentManager;
    private GroupDBModel groupModel;
    private View dividerView;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView inheritedTitle;

    public CharsetEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ConstraintLayout view = (ConstraintLayout) inflater.inflate(R.layout.charset_editor_item_layout, this);
        inheritedTitleLayout = view.findViewById(R.id.inherited_title_charset_layout);
        inheritedTitle = view.findViewById(R.id.inherited_charset_title);
        charsetSettingsButton = view.findViewById(R.id.charset_settings_button);
        charsetLabel = view.findViewById(R.id.charset_field_label);
        dividerView = view.findViewById(R.id.divider_layout);

        // One listener serves both the whole row and the button, so either one opens the picker.
        SettingsClickListener settingsClickListener = new SettingsClickListener();
        view.setOnClickListener(settingsClickListener);
        charsetSettingsButton.setOnClickListener(settingsClickListener);
    }

    private void showInheritedTitle(String title) {
        inheritedTitle.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    protected String getCurrentDefaultCharset() {
        // Uses the charset resolved for the group's settings. With no group, or an empty result,
        // the default is UTF-8.
        String mergedCharset = groupModel != null ? GroupSshConfigs.resolveGroupSshProperties(groupModel.getIdInDatabase()).getCharset() : null;
        return TextUtils.isEmpty(mergedCharset) ? "UTF-8" : mergedCharset;
    }

    /**
     * With inherited true, charsetName comes from a parent and is only displayed; with inherited
     * false, it is stored in the bound properties.
     */
    public void setCharset(String charsetName, boolean inherited, String title) {
        // Example: the own charset is empty and the inherited one is "ISO-8859-1" with title
        // "Servers". The names differ, so the title shows and the button reads ISO-8859-1. If the
        // inherited name is null and a title is given, the label's visibility is left as it was.
        if (!inherited || title == null) {
            hideInheritedTitle();
        } else if (charsetName != null) {
            if (TextUtils.isEmpty(charsetName) && TextUtils.isEmpty(connectionProperties.getCharset())) {
                hideInheritedTitle();
            } else if (!TextUtils.equals(charsetName, connectionProperties.getCharset())){
                showInheritedTitle(title);
            } else {
                hideInheritedTitle();
            }
        }

        if (!TextUtils.isEmpty(connectionProperties.getCharset())) {
            charsetSettingsButton.setText(connectionProperties.getCharset());
        } else {
            charsetSettingsButton.setText("UTF-8");
        }
        // This overrides the text just set, so the button ends up showing charsetName, or UTF-8
        // when that is null or empty.
        if (TextUtils.isEmpty(charsetName)) {
            charsetSettingsButton.setText("UTF-8");
        } else {
            charsetSettingsButton.setText(charsetName);
        }
        // Only an own value is written; an inherited value never reaches the properties.
        if (!inherited) {
            connectionProperties.setCharset(charsetName);
        }
    }

    public <T extends ConnectionProperties> void setConfig(T connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        charsetSettingsButton.setEnabled(enabled);
        charsetLabel.setEnabled(enabled);
    }

    public void setUnderlineVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    public void setManagerAndModel(FragmentManager fragmentManager, GroupDBModel groupModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupModel;
    }

    protected void openCharsetDialog() {
        final CharsetFragment charsetFragment = new CharsetFragment();
        charsetFragment.setup(connectionProperties.getCharset(), new SelectListFragment.ItemListener<String>() {

            @Override
            public void onItemSelected(String charset) {
                // A picked charset counts as an own value, so the inherited label hides and the
                // value is stored.
                setCharset(charset, false, null);
            }
        });
        charsetFragment.setDefaultCharset(getCurrentDefaultCharset());
        charsetFragment.showIn(fragmentManager);
    }

    private class SettingsClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            openCharsetDialog();
        }
    }

}
