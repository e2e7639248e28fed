/*
 * Turns a typed address or command into a terminal connection and starts it. Each text change
 * filters the child SuggestionsFragment and parses the input again into pendingUri. Three paths
 * lead to connect, which starts a terminal session and reports the result through
 * ConnectionListener: the connect button, the Enter or Done key, and a suggestion that carries a
 * saved connection. Parsing accepts "ssh host", "mosh host", "telnet host" and telnet command-line
 * forms; input without a scheme word gets both an SSH and a Telnet config. The fragment stays on
 * the event bus from onCreate to onDestroy to forward SessionConnectedEvent, and posts a
 * BooleanFlag of false when its view is created and true when the view is destroyed.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.session.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.terminal.SessionStatusListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.ui.common.BaseConnectionFragment;
import com.server.auditor.ssh.client.ui.layout.LayoutUtils;
import com.server.auditor.ssh.client.suggestions.SuggestionsFragment;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.UriUtils;

import java.net.URI;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment with inputs for quick connect
 */
public class QuickConnectFragment extends BaseConnectionFragment implements ListFragmentCallbacks {

    /**
     * Scheme words that normalizeScheme recognises when they lead the input and are followed by
     * whitespace.
     */
    private static final String[] SCHEMES = {"ssh", "mosh", "telnet"};

    protected EditText quickConnectEditText;
    /**
     * Result of the latest successful parse, or null. The button and the Enter/Done action connect
     * only when it is non-null.
     */
    private URI pendingUri;
    private ConnectionListener listener;

    private final SuggestionsFragment suggestionFragment = new SuggestionsFragment();
    /**
     * Becomes true on the first text change; from then on suggestion filtering stays enabled.
     */
    private boolean userTyped = false;

    /**
     * Overridable hook. Here the keyboard is shown on every resume.
     */
    protected boolean isKeyboardOnResume() {
        return true;
    }

    /**
     * Overridable hook. Its value is passed to setLoadRequested on the suggestions, so this class
     * does not ask them to load.
     */
    protected boolean isToolbarEnabled() {
        return false;
    }

    private void setupSuggestions() {
        suggestionFragment.setLoadRequested(isToolbarEnabled());
        suggestionFragment.setListener(new SuggestionsFragment.SuggestionsListener() {

            private void setInputText(CharSequence text) {
                quickConnectEditText.setText(text);
                quickConnectEditText.setSelection(quickConnectEditText.getText().length());
                quickConnectEditText.requestFocus();
            }

            @Override
            public void onSuggestionSelected(SuggestionItem suggestionItem) {
                // A suggestion without a saved connection only fills the input, which then goes
                // through the normal parse. A suggestion with a connection connects at once.
                if (suggestionItem.getConnection() == null) {
                    setInputText(suggestionItem.getText());
                } else {
                    connect(suggestionItem.getConnection());
                }
            }

            @Override
            public void onSuggestionFilled(SuggestionItem suggestionItem) {
                setInputText(suggestionItem.getText());
            }
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.suggestion_container, suggestionFragment);
        transaction.commit();
    }

    private void hideKeyboard() {
        // Skipped when the view is gone or not visible, because the window token comes from
        // getView.
        if (getView() != null && isVisible()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void connect(Connection connection) {
        hideKeyboard();
        // Clearing the text runs the text watchers again. The empty input parses to null, which
        // resets pendingUri and disables the button. Callers build the connection from pendingUri
        // before this method runs, so the reset does not affect it.
        quickConnectEditText.setText(null);
        TerminalConnectionManager.startTerminalSession(getActivity(), connection, new SessionStatusListener() {
            @Override
            public void onValue(int resultCode) {
                if (listener != null) {
                    // The session's result code is passed on unchanged, together with the
                    // connection that was started.
                    listener.onConnectionResult(resultCode, connection);
                }
            }
        });
    }

    private ActiveConnection buildConnection(URI uri) {
        int port = getPort(uri);
        ActiveConnection connection = new ActiveConnection(uri.getHost());
        // User info, when present, becomes the identity shared by every config built below.
        Identity identity = uri.getUserInfo() != null
                ? new Identity(uri.getUserInfo(),
                null, null, false)
                : null;

        ConnectionRemoteProperties connectionInfo = null;

        // ssh and mosh both use SshProperties, with mosh switching setUseMosh on. The config is
        // registered under the type that ConnectionType derives from the scheme.
        if (uri.getScheme().equals("ssh")) {
            connectionInfo = new SshProperties();
        } else if (uri.getScheme().equals("mosh")) {
            connectionInfo = new SshProperties();
            ((SshProperties) connectionInfo).setUseMosh(true);
        } else if (uri.getScheme().equals("telnet")) {
            connectionInfo = new TelnetProperties();
        }

        if (connectionInfo != null) {
            connectionInfo.setPort(port);
            connectionInfo.setIdentity(identity);
            connection.setConfig(ConnectionType.getConnectionType(uri.getScheme()), connectionInfo);
        } else {
            // Any other scheme, such as the "none" placeholder from normalizeScheme, gets both an
            // SSH config and a Telnet config on the same connection. For example,
            // "example.com:2200" gives both configs port 2200, while "example.com" gives SSH 22
            // and Telnet 23.
            connectionInfo = new SshProperties();
            ((SshProperties) connectionInfo).setUseMosh(false);
            connectionInfo.setPort(uri.getPort() > 0 ? uri.getPort() : 22);
            connectionInfo.setIdentity(identity);
            connection.setConfig(ConnectionType.ssh, connectionInfo);
            connectionInfo = new TelnetProperties();
            connectionInfo.setPort(uri.getPort() > 0 ? uri.getPort() : 23);
            connectionInfo.setIdentity(identity);
            connection.setConfig(ConnectionType.telnet, connectionInfo);
        }
        return connection;
    }

    private URI parseUri(String command) {
        try {
            String _preparedCommand = command.replaceFirst(" -p ?", ":").trim();
            return URI.create(_preparedCommand);
        } catch (Exception e) {
            return null;
        }
    }

    private String withTrailingSpace(String scheme) {
        return scheme + " ";
    }

    private EditText setupInput(LinearLayout quickConnectLinearLayout, View buttonConnect) {
        quickConnectEditText = quickConnectLinearLayout.findViewById(R.id.quick_connect_edit_text);
        quickConnectEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The three supported schemes, offered to the input method as completions.
        CompletionInfo[] completions = new CompletionInfo[]{
                new CompletionInfo(1, 0, "ssh"),
                new CompletionInfo(2, 0, "telnet"),
                new CompletionInfo(3, 0, "mosh")

        };
        imm.displayCompletions(quickConnectEditText, completions);

        quickConnectEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = true;
                // Enter or Done connects only when the current text has parsed. In that case the
                // listener returns false; otherwise it returns true and consumes the action.
                if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) && pendingUri != null
                ) {
                    connect(buildConnection(pendingUri));
                    handled = false;
                }

                return handled;
            }
        });

        quickConnectEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!userTyped) {
                    // Filtering is switched on only once, at the first edit.
                    userTyped = true;
                    suggestionFragment.setFilterEnabled(true);
                }
                suggestionFragment.filterSuggestions(editable.toString());
                // Parsed again on every change, so the button state and both connect triggers
                // always reflect the latest text.
                pendingUri = parseInput(editable.toString());
                if (buttonConnect != null) {
                    buttonConnect.setEnabled(pendingUri != null);
                }
            }
        });
        return quickConnectEditText;
    }

    private void setupConnectButton(final View contentView) {
        LinearLayout quickConnectLinearLayout = contentView.findViewById(R.id.quickConnectLinearLayout);
        final Button buttonConnect = contentView.findViewById(R.id.buttonConnect);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingUri != null) {
                    connect(buildConnection(pendingUri));
                }
            }
        });
        // setupInput assigns quickConnectEditText, so it must run before the colour watcher below
        // is attached to that field.
        setupInput(quickConnectLinearLayout, buttonConnect);
        quickConnectEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The colour depends only on whether the field is empty. Any non-empty text turns
                // the button blue, even while unparseable input keeps it disabled.
                if (s.length() > 0) {
                    buttonConnect.setTextColor(
                            getActivity().getResources()
                                    .getColor(R.color.palette_blue)
                    );
                } else {
                    buttonConnect.setTextColor(
                            getActivity().getResources()
                                    .getColor(R.color.palette_black_4)
                    );
                }
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    private URI parseInput(String input) {
        // "none" marks input without a recognised scheme word; buildConnection then creates both
        // SSH and Telnet configs.
        String normalizedInput = normalizeScheme(input, "none");
        URI uri = parseUri(normalizedInput);
        if (uri == null || TextUtils.isEmpty(uri.getHost()) ||
                uri.toString().contains(" ") ||
                !UriUtils.isValidSshUri(uri)) {
            if (normalizedInput.startsWith("telnet")) {
                uri = parseTelnetCommand(input);
            }
        }

        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        return uri;
    }

    private int getPort(URI uri) {
        // ssh and mosh default to 22 and everything else to 23, unless the URI carries an explicit
        // port.
        int defPort = (uri.getScheme().equals("ssh") || uri.getScheme().equals("mosh")) ? 22 : 23;
        return uri.getPort() > 0 ? uri.getPort() : defPort;
    }

    private String normalizeScheme(String input, String defScheme) {
        for (String scheme : SCHEMES) {
            if (input.startsWith(withTrailingSpace(scheme))) {
                return input.replaceFirst("\\s+", "://");
            }
        }
        return String.format("%s://%s", defScheme, input);
    }

    private URI parseTelnetCommand(String input) {
        //support for following formats
        //telnet ${host}
        //telnet ${host} ${port}
        //telnet -l ${username} ${host}
        //telnet -l ${username} ${host} ${port}
        try {
            // For "telnet -l bob host 2323" the split gives 5 tokens: host arr[3] "host", user
            // arr[2] "bob", port 2323. A non-numeric port makes parseInt throw, which returns
            // null; any other token count also returns null.
            String[] arr = input.split("\\s+");

            if (arr.length == 2) {
                return UriUtils.makeTelnetUri(arr[1], null, 23);
            } else if (arr.length == 3) {
                return UriUtils.makeTelnetUri(arr[1], null, Integer.parseInt(arr[2]));
            } else if (arr.length == 4 && arr[1].trim().equals("-l")) {
                return UriUtils.makeTelnetUri(arr[3], arr[2], 23);
            } else if (arr.length == 5 && arr[1].trim().equals("-l")) {
                return UriUtils.makeTelnetUri(arr[3], arr[2], Integer.parseInt(arr[4]));
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    @Override
    protected View wrapWithBackground(View view) {
        View baseFragmentWithWB = View.inflate(getActivity(), R.layout.base_fragment_with_bg, null);
        ViewGroup contentContainer = baseFragmentWithWB.findViewById(R.id.content_frame);
        contentContainer.addView(view);

        // The "without_bg" argument stretches the content to full width and skips the default
        // margins and padding.
        if (getArguments() != null && getArguments().getBoolean("without_bg")) {
            ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentContainer.setLayoutParams(layoutParams);
        } else {
            LayoutUtils.applyLayoutMargins(baseFragmentWithWB, contentContainer, R.dimen.layout_util_no_top_margin);
            LayoutUtils.applyDefaultPadding(baseFragmentWithWB);
        }
        return baseFragmentWithWB;
    }

    protected void postConnectionState(boolean closed) {
        // Posts false from onCreateView and true from onDestroyView.
        EventBusProvider.getBus().post(new BooleanFlag(closed));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so SessionConnectedEvent arrives for the
        // fragment's whole lifetime, not only while its view exists.
        EventBusProvider.getBus().register(this);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(getActivity(), R.attr.toolbarElementColor));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.quick_connect, container, false);
        setupSuggestions();
        setupConnectButton(contentView);

        postConnectionState(false);

        return wrapWithBackground(contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusProvider.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        postConnectionState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isKeyboardOnResume()) {
            // The call is posted to the edit text's queue so the keyboard request runs after the
            // view is attached. It relies on onCreateView having assigned quickConnectEditText.
            quickConnectEditText.post(() -> showKeyboard());
        }
    }

    @Subscribe
    public void onSessionCreated(final SessionConnectedEvent event) {
        // EventBus delivers on the posting thread by default, so the listener call is moved to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionOpened(event.connection);
                }
            }
        });
    }

    @Override
    public void clearSuggestions() {
        suggestionFragment.clearSuggestions();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void refreshSuggestions() {
        suggestionFragment.refreshSuggestions();
    }

    @Override
    public boolean onBackPressed(int session) {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }

    public interface ConnectionListener {
        void onConnectionOpened(Connection connection);

        void onConnectionResult(int resultCode, Connection connection);
    }
}
