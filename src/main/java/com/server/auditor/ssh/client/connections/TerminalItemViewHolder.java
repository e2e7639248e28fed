/*
 * Binds one terminal list entry, a connection that may have a live session, into a row showing an
 * OS icon, a title and footer, an optional live terminal preview, a close button and, in snippet
 * run mode, the snippet's progress or exit status. bindItem drives binding in a fixed order:
 * title, icon, subtitle, preview, then snippet status, with later steps overwriting footer text
 * and close button visibility set by earlier ones. Session presence is looked up from
 * SessionManager by the connection id narrowed to int on each bind.
 */
package com.server.auditor.ssh.client.connections;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valmenex.terminal.utils.TerminalLog;
import com.valmenex.terminal.view.TerminalPreviewView;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sessions.storage.SnippetExecutionResult;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.groupasync.ConnectionDetails;

import java.net.URI;

import app.terminal.core.session.TerminalSession;
import app.terminal.session.base.BaseSession;
import app.terminal.settings.ColorScheme;
import app.terminal.settings.ColorSchemes;

class TerminalItemViewHolder extends BaseHostViewHolder<TerminalItemsAdapter.TerminalItem> {
    /**
     * Set on each bind to whether the connection carries a host id.
     */
    boolean hasHost;
    /**
     * These mode flags are fixed at construction for the holder's lifetime and select which parts
     * of the row binding touches.
     */
    boolean isPreviewOn;
    boolean isSnippetsRunMode;
    boolean isCloseButtonVisible;
    TextView closeButton;
    TerminalPreviewView previewView;
    View progressView;
    View exitStatusView;
    View backgroundHolder;
    TextView emptyPreviewText;
    LinearLayout bottomPartLayout;
    View topPartOfPreview;

    /**
     * The close button is hidden here when disallowed; later binds only set it to VISIBLE when
     * isCloseButtonVisible is true, so it stays hidden.
     */
    TerminalItemViewHolder(View itemView, TerminalItemsAdapter.TerminalItemListener listener, boolean isPreviewOn, boolean isCloseButtonVisible, boolean isSnippetsRunMode) {
        super(itemView, listener);
        this.isPreviewOn = isPreviewOn;
        this.isSnippetsRunMode = isSnippetsRunMode;
        this.isCloseButtonVisible = isCloseButtonVisible;
        closeButton = itemView.findViewById(R.id.button_close);
        previewView = itemView.findViewById(R.id.preview_image);
        progressView = itemView.findViewById(R.id.progress);
        exitStatusView = itemView.findViewById(R.id.exit_status);
        backgroundHolder = itemView.findViewById(R.id.terminal_item_background_holder);
        emptyPreviewText = itemView.findViewById(R.id.empty_preview);
        bottomPartLayout = itemView.findViewById(R.id.bottom_part_of_item);
        topPartOfPreview = itemView.findViewById(R.id.top_part_of_preview);
        closeButton.setOnClickListener(view -> onCloseClicked(listener, view));
        if (!isCloseButtonVisible) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Close taps are reported through onActiveItemClick with the row's position rather than
     * through a separate close callback.
     */
    private void onCloseClicked(TerminalItemsAdapter.TerminalItemListener listener, View view) {
        int adapterPosition = getAdapterPosition();
        // -1 means the holder has no adapter position
        if (listener != null && adapterPosition != -1) {
            listener.onActiveItemClick(adapterPosition);
        }
    }

    /**
     * Chooses the status from the snippet result and the session. No result, or an exit code of
     * -1, means still pending: with a session the spinner shows and the footer reads running once
     * connected or connecting before that, and without a session the row shows connection refused.
     * A finished result shows a success circle for 0, connection refused for Integer.MIN_VALUE,
     * and otherwise an error circle with the code, so exit code 127 gives the exit code text
     * formatted with 127.
     */
    private void updateSnippetStatus(Connection connection) {
        Context context = itemView.getContext();
        BaseSession session = null;
        try {
            session = SessionManager.getInstance().getTerminalSession((int)connection.getId());
            SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult((int)connection.getId());
            if (result == null || result.getExitCode() == -1) {
                if (session != null) {
                    // Visibility changes in this branch happen only when the footer view exists.
                    if (getFooterText() != null) {
                        progressView.setVisibility(View.VISIBLE);
                        exitStatusView.setVisibility(View.GONE);
                        if (session.isConnected()) {
                            getFooterText().setText(context.getString(R.string.snippet_status_running_snippet));
                            emptyPreviewText.setVisibility(View.GONE);
                        } else {
                            getFooterText().setText(context.getString(R.string.progressdialog_connecting));
                            emptyPreviewText.setVisibility(View.VISIBLE);
                            emptyPreviewText.setText(context.getString(R.string.progressdialog_connecting));
                        }
                    }
                } else {
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    if (getFooterText() != null) {
                        progressView.setVisibility(View.GONE);
                        exitStatusView.setVisibility(View.VISIBLE);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        String displayText = context.getString(R.string.snippet_status_connection_refused);
                        emptyPreviewText.setText(context.getString(R.string.snippet_status_connection_refused));
                        getFooterText().setText(displayText);
                    }
                }
            } else {
                if (result.getExitCode() == 0) {
                    exitStatusView.setBackgroundResource(R.drawable.snippet_success_exit_code_circle);
                    if (getFooterText() != null) {
                        String statusText = context.getString(R.string.snippet_status_exit_code, result.getExitCode());
                        getFooterText().setText(statusText);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        emptyPreviewText.setText(statusText);
                    }
                } else if (result.getExitCode() == Integer.MIN_VALUE) {
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    if (getFooterText() != null) {
                         getFooterText().setText(R.string.snippet_status_connection_refused);
                         emptyPreviewText.setVisibility(View.VISIBLE);
                         emptyPreviewText.setText(R.string.snippet_status_connection_refused);
                    }
                } else {
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    if (getFooterText() != null) {
                        String statusText = context.getString(R.string.snippet_status_exit_code, result.getExitCode());
                        getFooterText().setText(statusText);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        emptyPreviewText.setText(statusText);
                    }
                }
                // Any finished result stops the spinner and shows the status circle, whichever of
                // the three cases above applied.
                progressView.setVisibility(View.GONE);
                exitStatusView.setVisibility(View.VISIBLE);
            }
            // With no session the row is greyed out and has no close button or spinner.
            if (session == null) {
                closeButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                backgroundHolder.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                        R.color.palette_light_grey_5));
            } else if (isCloseButtonVisible) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            TerminalLog.errorReporter.logException(exception);
        }
    }

    /**
     * An alias, when present, becomes the header and the formatted host moves to the footer; with
     * no alias the host is the header and the footer is cleared. A null uri yields an empty host
     * string, so alias "web" with no uri leaves the footer empty.
     */
    void bindTitle(URI uri, String alias) {
        String hostName = "";

        if (uri != null) {
            hostName = AppVersion.formatUri(uri);
        }

        if (TextUtils.isEmpty(alias)) {
            getHeaderText().setText(hostName);
            getFooterText().setText("");
        } else {
            getHeaderText().setText(alias);
            getFooterText().setText(hostName);
        }
    }

    /**
     * Starts from a white background on every bind, because updateSnippetStatus may have painted a
     * recycled row grey.
     */
    void bindPreview(Connection connection) {
        backgroundHolder.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                R.color.palette_white));
        if (isPreviewOn) {
            try {
                // The placeholder text covers the preview when no session exists for the id.
                if (SessionManager.getInstance().getTerminalSession((int) connection.getId()) == null) {
                    emptyPreviewText.setVisibility(View.VISIBLE);
                } else {
                    emptyPreviewText.setVisibility(View.GONE);
                }
                previewView.setTerminalSessionId((int) connection.getId());
                previewView.setAttachedView(true);
                previewView.setVisibility(TerminalPreviewView.VISIBLE);
                String colorScheme = connection.getColorScheme();

                // Connections without their own scheme fall back to the adapter's shared
                // colorScheme.
                if (TextUtils.isEmpty(colorScheme)) {
                    colorScheme = TerminalItemsAdapter.colorScheme;
                }

                ColorScheme scheme = ColorSchemes.getByName(colorScheme);
                previewView.setBackgroundColor(scheme.getBackgroundColor(Color.WHITE));
                topPartOfPreview.setBackgroundResource(R.drawable.terminal_layout_top_preview);
                ((GradientDrawable) topPartOfPreview.getBackground()).setColor(scheme.getBackgroundColor(Color.WHITE));
                previewView.requestLayout();
            } catch (Exception e) {
                TerminalLog.errorReporter.logException(e);
            }
        }

        // The preview's parent container is shown only when previews are on and the preview itself
        // is not INVISIBLE.
        if (isPreviewOn){
            if (previewView.getVisibility() == TerminalPreviewView.INVISIBLE){
                ((View) previewView.getParent()).setVisibility(View.GONE);
            } else {
                ((View) previewView.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            ((View) previewView.getParent()).setVisibility(View.GONE);
        }

        // Theme type 0 selects the light drawable and 1 the dark one; any other value leaves the
        // previous background in place.
        if (isPreviewOn) {
            switch(AppSettings.getInstance().getThemeType()) {
                case 0:
                    bottomPartLayout.setBackgroundResource(R.drawable.terminal_layout_under_preview);
                    break;
                case 1:
                    bottomPartLayout.setBackgroundResource(R.drawable.terminal_layout_under_preview_dark);
                    break;
            }
        } else {
            switch(AppSettings.getInstance().getThemeType()) {
                case 0:
                    bottomPartLayout.setBackgroundResource(R.drawable.clickable_layout_bg);
                    break;
                case 1:
                    bottomPartLayout.setBackgroundResource(R.drawable.clickable_layout_bg_dark);
                    break;
            }
        }

        // The close button follows session presence: hidden without a session, and shown with one
        // only when the holder allows it.
        if (SessionManager.getInstance().getTerminalSession((int) connection.getId()) == null) {
            closeButton.setVisibility(View.GONE);
        }
        else if (isCloseButtonVisible) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In snippet run mode the footer is left for updateSnippetStatus, which bindItem calls
     * afterwards.
     */
    void bindSubtitle(Connection connection, ConnectionDetails details) {
        if (!isSnippetsRunMode) {
            getFooterText().setText(details.describeConnection(connection));
        }
    }

    /**
     * A stored host's OS type takes priority for the icon. Without one, local connections use the
     * local icon and others use the connection's own OS type. Active icons mark rows with a live
     * session, inactive ones rows without.
     */
    void bindIcon(Connection connection) {
        HostDBModel hostDBModel = null;
        if (connection.getHostId() != null) {
            hostDBModel = ServiceLocator.getInstance().getHostsDb().getItemByLocalId(connection.getHostId());
        }
        TerminalSession session = SessionManager.getInstance().getTerminalSession((int)connection.getId());
        if (hostDBModel == null) {
            if (connection.getType() == ConnectionType.local) {
                if (session != null) {
                    getIconImage().setImageDrawable(OsIconProvider.LOCAL.getActiveIcon(itemView.getContext()));
                } else {
                    getIconImage().setImageDrawable(OsIconProvider.LOCAL.getInactiveIcon(itemView.getContext()));
                }
            } else {
                // Non-local connections without a stored host are cast to ActiveConnection, so
                // they must be of that type.
                BaseConnection baseConnection = (ActiveConnection)connection;
                if (session != null) {
                    getIconImage().setImageDrawable(OsIconProvider.forOsType(baseConnection.getOsModelType()).getActiveIcon(itemView.getContext()));
                } else {
                    getIconImage().setImageDrawable(OsIconProvider.forOsType(baseConnection.getOsModelType()).getInactiveIcon(itemView.getContext()));
                }
            }
        } else {
            if (session != null) {
                getIconImage().setImageDrawable(OsIconProvider.forOsType(hostDBModel.getOsModelType()).getActiveIcon(itemView.getContext()));
            } else {
                getIconImage().setImageDrawable(OsIconProvider.forOsType(hostDBModel.getOsModelType()).getInactiveIcon(itemView.getContext()));
            }
        }
    }

    @Override
    protected void bindItem(TerminalItemsAdapter.TerminalItem item, boolean isoDef) {
        BaseConnection connection = item.connection;
        URI fullUri = connection.getUri();
        String alias = connection.getAlias();
        bindTitle(fullUri, alias);

        hasHost = connection.getHostId() != null;

        // A fresh ConnectionDetails is built for each bind and used only for the subtitle.
        ConnectionDetails details = new ConnectionDetails();

        bindIcon(connection);
        bindSubtitle(connection, details);
        bindPreview(connection);

        if (isSnippetsRunMode) {
            updateSnippetStatus(connection);
        }
    }
}
