/*
 * Edits an existing proxy or creates a new one, with a type (HTTP, SOCKS or SOCKS4), host, port
 * and identity. The "proxy_key" argument decides the mode: when it is present, onCreate loads the
 * proxy and onCreateView copies its values into the views; when it is absent, the form starts
 * empty. Every text edit invalidates the options menu so that the silent checks behind
 * isSaveDisabled run again. save runs the same checks but shows errors, pops the back stack and
 * hands a newly built Proxy to the OnProxyReadyListener. Screen capture is blocked for the
 * fragment's lifetime when the app's screen security setting is on.
 */
package com.server.auditor.ssh.client.proxy.edit;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.UriUtils;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

import java.util.Arrays;

public class ProxyEditFragment extends AbstractEditorFragment implements TitleProvider {

    /**
     * Non-null only in edit mode. It picks the edit title and receives identity changes directly.
     */
    private Proxy proxy;
    private Spinner proxyTypeSpinner;
    private MaterialEditText hostEditText;
    private MaterialEditText portEditText;
    private FieldValidator hostValidator;
    private FieldValidator portValidator;

    private IdentityEditorLayout identityEditorLayout;
    /**
     * Identity chosen while creating a new proxy. It is kept here so fillFields can put it back
     * into the layout when the view is recreated.
     */
    private Identity identity;

    private OnProxyReadyListener listener;

    private void fillFields() {
        if (proxy != null) {
            // Spinner positions map to types as 0 http, 1 socks and 2 socks4, the same mapping
            // buildProxy reads back. An http proxy leaves the spinner at its initial position 0.
            if (proxy.getType() == ProxyType.socks) {
                proxyTypeSpinner.setSelection(1);
            } else if (proxy.getType() == ProxyType.socks4) {
                proxyTypeSpinner.setSelection(2);
            }

            hostEditText.setText(proxy.getHost());
            portEditText.setText(String.valueOf(proxy.getPort()));
            if (proxy.getIdentity() != null) {
                identityEditorLayout.setIdentity(proxy.getIdentity(), false, false);
            }
        } else {
            identityEditorLayout.setIdentity(identity, false, false);
        }
    }

    private Proxy buildProxy() {
        // Any position other than 0 or 2 falls back to socks.
        ProxyType type = ProxyType.socks;
        if (proxyTypeSpinner.getSelectedItemPosition() == 0) {
            type = ProxyType.http;
        } else if (this.proxyTypeSpinner.getSelectedItemPosition() == 2) {
            type = ProxyType.socks4;
        }

        String host = getHostText();
        String portString = getPortText();
        // A blank port field takes the type's default. With HTTP selected the proxy gets 3128;
        // with SOCKS or SOCKS4 it gets 1080. These match the hints the spinner listener sets.
        int port = (!TextUtils.isEmpty(portString))
                ? Integer.parseInt(portString)
                : (type == ProxyType.http)
                ? 3128
                : 1080;
        // The identity is read from the editor layout, not from the proxy or identity fields, so
        // whatever the layout shows at save time is stored.
        Identity identity = identityEditorLayout.getIdentity();

        return new Proxy(type, host, port, identity);
    }

    private void setupProxyTypeSpinner(View contentView) {
        ArrayAdapter hostAdapter = new ArrayAdapter<>(getActivity(), R.layout.headerspiner, Arrays.asList(getResources().getStringArray(R.array.proxy_type)));
        hostAdapter.setDropDownViewResource(R.layout.simple_list_item);

        proxyTypeSpinner = contentView.findViewById(R.id.choose_proxy_type);
        proxyTypeSpinner.setAdapter(hostAdapter);
        proxyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the port hint follows the type; text already typed in the port field is
                // left as it is.
                if (position == 0) {
                    portEditText.setHint(getString(R.string.proxy_http_default_port));
                } else {
                    portEditText.setHint(getString(R.string.proxy_socks_default_port));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupValidators() {
        hostValidator = new FieldValidator(hostEditText);
        portValidator = new FieldValidator(portEditText);
    }

    private boolean validateWithErrors() {
        // The checks run in order and stop at the first failure, so at most one error shows. The
        // host must be non-empty and pass UriUtils.isValidSshHost; the port may be blank (use the
        // default) or any number below 65536.
        return hostValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s))
                && hostValidator.validate(R.string.error_incorrect_format, UriUtils::isValidSshHost)
                && portValidator.validate(R.string.error_incorrect_port, s -> TextUtils.isEmpty(s) || Integer.parseInt(s) < 65536);
    }

    private boolean isInputValid() {
        // Same rules as validateWithErrors but without showing messages, so typing only updates
        // the save state.
        return hostValidator.isValid(s -> !TextUtils.isEmpty(s))
                && hostValidator.isValid(UriUtils::isValidSshHost)
                && portValidator.isValid(s -> TextUtils.isEmpty(s) || Integer.parseInt(s) < 65536);
    }

    private void onIdentityChanged(Identity identity) {
        // In edit mode the change goes straight into the loaded proxy; in create mode it is held
        // in the identity field.
        if (proxy != null)
            proxy.setIdentity(identity);
        else
            this.identity = identity;
    }

    public static ProxyEditFragment newInstance(Proxy proxy) {
        Bundle args = new Bundle();
        // onCreate reads this same key, and its presence puts the fragment into edit mode.
        args.putParcelable("proxy_key", proxy);

        ProxyEditFragment fragment = new ProxyEditFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private String getHostText() {
        Editable hostText = hostEditText.getText();
        // A null Editable becomes an empty string, so buildProxy never works with null text.
        return (hostText != null)
                ? hostText.toString().trim()
                : "";
    }

    private String getPortText() {
        Editable portEditable = portEditText.getText();
        return (portEditable != null)
                ? portEditable.toString()
                : "";
    }

    @Override
    public boolean isSaveDisabled() {
        return !isInputValid();
    }

    @Override
    public void bindListeners() {
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilding the options menu on each keystroke lets the save action follow the
                // current input.
                requireActivity().invalidateOptionsMenu();
            }
        };
        hostEditText.addTextChangedListener(textWatcher);
        portEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void save() {
        boolean isFormValid = validateWithErrors();
        if (!isFormValid) return;

        // The editor is popped before the listener gets the proxy. setListener must have been
        // called before save runs.
        getParentFragmentManager().popBackStack();
        listener.onProxyReady(buildProxy());
    }

    @Override
    public int getTitleResId() {
        return (proxy != null) ? R.string.proxy_edit : R.string.proxy_new;
    }

    public void setListener(OnProxyReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("proxy_key"))
            proxy = getArguments().getParcelable("proxy_key");

        Activity activity = getActivity();
        if (activity != null) {
            // FLAG_SECURE is set on the whole activity window, and onDestroy clears it whether or
            // not it was set.
            if (AppSettings.getInstance().isScreenSecurityEnabled()) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View editProxyView = inflater.inflate(R.layout.proxy_edit_fragment, container, false);

        // The spinner gets its adapter before fillFields, so the edit-mode setSelection call has
        // items to select.
        setupProxyTypeSpinner(editProxyView);

        hostEditText = editProxyView.findViewById(R.id.editForHostOfProxy);
        portEditText = editProxyView.findViewById(R.id.editForPortOfProxy);

        identityEditorLayout = editProxyView.findViewById(R.id.identity_editor_layout);
        identityEditorLayout.setFragmentManagerAndGroup(getParentFragmentManager(), null);
        // Identity picks made in the layout reach onIdentityChanged, which stores them according
        // to the mode.
        identityEditorLayout.setIdentityChangedListener(identity -> onIdentityChanged(identity));

        // fillFields needs the views found above. The validators are created afterwards around the
        // same two edit texts.
        fillFields();
        setupValidators();

        return wrapContentView(editProxyView);
    }

    public interface OnProxyReadyListener {
        void onProxyReady(Proxy proxy);
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }
}
