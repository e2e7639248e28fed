/*
 * An editable hostname row with optional discovery of hosts on the local network. Every text
 * change reports to the chain-state listener whether the trimmed text is non-empty. The search
 * button opens a BonjourFragment, and the Connection of the picked host is handed to the
 * UriParsedListener. setFragmentManager must be called before the search button is pressed.
 * Validation goes through a FieldValidator bound to the edit text.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.selector.BonjourFragment;
import com.server.auditor.ssh.client.selector.SelectListFragment;
import com.server.auditor.ssh.client.ui.suggestions.item.DiscoveredHost;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

public class HostnameEditorLayout extends LinearLayout {

    private MaterialEditText hostnameEditText;
    private View searchLocalHostsButton;
    private FieldValidator hostnameValidator;
    private View inflatedView;
    private FragmentManager fragmentManager;

    private ChainStateChangedListener chainStateListener;
    private UriParsedListener uriParsedListener = null;

    /**
     * The callback receives true with the current text when the field holds non-whitespace text,
     * and false with "" otherwise.
     */
    public interface ChainStateChangedListener {
        void onChainStateChanged(boolean chained, String host);
    }

    public interface UriParsedListener {
        void onUriParsed(Connection connection);
    }

    public HostnameEditorLayout(Context context) {
        super(context);
        initViews();
    }

    public HostnameEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HostnameEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private boolean hasHostnameText() {
        String hostText = hostnameEditText.getText().toString().trim();
        return !TextUtils.isEmpty(hostText);
    }

    private void initViews() {
        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.hostname_editor_item_layout, this);
        hostnameEditText = inflatedView.findViewById(R.id.host_edit_text);
        searchLocalHostsButton = inflatedView.findViewById(R.id.search_local_hosts_image_button);
        searchLocalHostsButton.setOnClickListener(this::showLocalHostsSearch);
        // When local host search is unavailable, the button is hidden even though its click
        // listener is still attached.
        if (!AppSettings.getInstance().isLocalHostsSearchAvailable()) {
            searchLocalHostsButton.setVisibility(View.GONE);
        }
        hostnameValidator = new FieldValidator(hostnameEditText);
        // The emptiness check uses the trimmed field text, but the untrimmed sequence is reported.
        // For example, "  a " gives true with "  a ", while "   " gives false with "".
        hostnameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = hasHostnameText();
                // the group editor hides this row and sets no listener
                if (chainStateListener != null) chainStateListener.onChainStateChanged(hasText, hasText ? String.valueOf(s) : "");
            }
        });
    }

    /**
     * This is the predicate for the validator, and it decides from the trimmed contents of the
     * field.
     */
    private boolean isHostnameFilled(String text) {
        return hasHostnameText();
    }

    /**
     * If no UriParsedListener is set, the picked host is dropped.
     */
    private void notifyConnectionParsed(DiscoveredHost host) {
        Connection connection = host.getConnection();
        if (uriParsedListener != null) uriParsedListener.onUriParsed(connection);
    }

    /**
     * The cast fixes the ItemListener type parameter for the method reference. The fragment then
     * replaces the content frame and goes on the back stack.
     */
    private void showLocalHostsSearch(View view) {
        SelectListFragment selectListFragment = new BonjourFragment();
        selectListFragment.setListener(
                (SelectListFragment.ItemListener<DiscoveredHost>) this::notifyConnectionParsed);
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, selectListFragment)
                .addToBackStack(null)
                .commit();
    }

    public void addHostnameTextWatcher(TextWatcher textWatcher) {
        hostnameEditText.addTextChangedListener(textWatcher);
    }

    /**
     * The required_field message and the filled check are passed to the validator, whose result is
     * returned.
     */
    public boolean validateHostname() {
        return hostnameValidator.validate(R.string.required_field, this::isHostnameFilled);
    }

    /**
     * Surrounding whitespace is stripped, and a null Editable is returned as "".
     */
    public String getHostname() {
        if (hostnameEditText != null) {
            return hostnameEditText.getText() != null ? hostnameEditText.getText().toString().trim() : "";
        } else {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        hostnameEditText.setEnabled(enabled);
        searchLocalHostsButton.setEnabled(enabled);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Setting the text fires the text watchers, so the chain-state listener and any added watchers
     * run.
     */
    public void setHostname(String host) {
        if (hostnameEditText != null) {
            hostnameEditText.setText(host);
        } else {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        }
    }

    public void setOnChainStateChangedListener(ChainStateChangedListener listener) {
        chainStateListener = listener;
    }

    public void setOnUriParsed(UriParsedListener listener) {
        uriParsedListener = listener;
    }
}
