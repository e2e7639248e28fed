/*
 * Binds a host row. The header shows the host's header text with search matches highlighted, the
 * icon comes from the host's OS type, and the footer shows formatted connection details, hidden
 * when they are empty. Unless active-state display is suppressed, it then scans the session
 * manager's open terminal connections for this host. Based on those it switches between active and
 * inactive icons, shows a progress bar while a matching session is not connected, and shows a
 * tappable connection count that opens a session menu. Checked state and gesture wiring come from
 * SwivelViewHolder, and views are looked up by id on each bind.
 */
package com.server.auditor.ssh.client.ui.holders;

import static com.server.auditor.ssh.client.ViewIds.additional_clickable_info;
import static com.server.auditor.ssh.client.ViewIds.footer_text;
import static com.server.auditor.ssh.client.ViewIds.gridProgressView;
import static com.server.auditor.ssh.client.ViewIds.header_text;
import static com.server.auditor.ssh.client.ViewIds.imageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostSessionMenuListener;
import com.server.auditor.ssh.client.fragments.hostngroups.i1.DragMarker;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sessions.storage.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.TextHighlighter;
import com.server.auditor.ssh.client.utils.groupasync.ConnectionDetails;

public final class HostViewHolder extends SwivelViewHolder<HostListItem> implements DragMarker {

    /**
     * Builds the footer text from a host and the current search terms; one instance is kept per
     * holder and used for every bind.
     */
    private ConnectionDetails highlighter;
    /**
     * When true, bindItem skips bindActiveConnections, so the row keeps the active icon set
     * earlier in bindItem and shows no progress or connection count.
     */
    private boolean suppressActive;
    /**
     * Search terms to highlight. It starts as an empty array so bindItem can read its length
     * before any search is set, and callers must not pass null.
     */
    private String[] searchSequence;
    /**
     * In SFTP picker mode the connection count control stays hidden even when the host has open
     * connections.
     */
    private HostGroupsBaseFragment.HostPickerType selectionMode;

    public HostViewHolder(@NonNull final View itemView, @NonNull final HostGroupItemCallback interactListener,
                          @NonNull final HostGroupsBaseFragment.HostPickerType selectionMode,
                          final boolean suppressActive, @Nullable final View.OnDragListener dragListener) {
        super(itemView, interactListener);
        this.selectionMode = selectionMode;
        this.suppressActive = suppressActive;
        highlighter = new ConnectionDetails();
        searchSequence = new String[0];
        itemView.setOnDragListener(dragListener);
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their old highlighting until they
     * are rebound.
     */
    public void setSearchSequence(String[] searchSequence) {
        this.searchSequence = searchSequence;
    }

    @Override
    protected void bindItem(@NonNull HostListItem item, boolean s) {
        final Context context = itemView.getContext();
        final Host host = item.getHost();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(host.getHeaderText());
        // Highlighting runs only for a non-empty search; with no terms the header shows the plain
        // text.
        if (searchSequence.length != 0)
            spannableStringBuilder = TextHighlighter.highlightMatches(searchSequence, spannableStringBuilder);

        ((AppCompatTextView) itemView.findViewById(header_text))
                .setText(spannableStringBuilder);

        ((AppCompatImageView) itemView.findViewById(imageView))
                .setImageDrawable(OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(context));

        final SpannableStringBuilder spannableBuilder = highlighter.formatDetails(host, searchSequence);
        ((AppCompatTextView) itemView.findViewById(footer_text)).setText(spannableBuilder);

        // An empty details result hides the footer so the row does not keep a blank line.
        if (TextUtils.isEmpty(spannableBuilder)) {
            ((AppCompatTextView) itemView.findViewById(footer_text)).setVisibility(View.GONE);
        } else {
            ((AppCompatTextView) itemView.findViewById(footer_text)).setVisibility(View.VISIBLE);
        }

        if (!suppressActive)
            bindActiveConnections(host);
    }

    /**
     * Counts the connections whose host id equals this host's id. Example: two open terminals for
     * host 7 and one for host 9 give a counter of 2 on host 7's row. That row gets an active icon,
     * the active string in the footer in place of the details, and a count control reading 2
     * followed by an arrow.
     */
    private void bindActiveConnections(Host host) {
        final Context context = itemView.getContext();
        // Progress and icon are reset first because recycled rows still show the previous host's
        // state.
        int counter = 0;
        ((ProgressBar) itemView.findViewById(gridProgressView)).setVisibility(View.GONE);
        ((AppCompatImageView) itemView.findViewById(imageView)).setImageDrawable(OsIconProvider.forOsType(host.getOsModelType())
                .getInactiveIcon(context));

        for (final ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
            // Connections with no host id never match, which also keeps equals from being called
            // on null.
            if (connection.getHostId() == null || !connection.getHostId().equals(host.getId()))
                continue;
            counter++;
            // A connection still counts toward the total when no holder is found for its id; only
            // the progress check is skipped.
            final TerminalConnectionHolder holder = SessionManager.getInstance().getTerminalConnectionHolder((int) connection.getId());

            if (holder == null)
                continue;

            // One unconnected session is enough to show the progress bar, and nothing inside the
            // loop hides it again.
            if (holder.getSession() == null || !holder.getSession().isConnected())
                ((ProgressBar) itemView.findViewById(gridProgressView)).setVisibility(View.VISIBLE);
        }
        if (counter > 0) {
            ((AppCompatImageView) itemView.findViewById(imageView))
                    .setImageDrawable(OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(context));
            ((AppCompatTextView) itemView.findViewById(footer_text)).setText(R.string.active);
        }
        // INVISIBLE rather than GONE keeps the control's space in the layout.
        if (counter == 0 || selectionMode == HostGroupsBaseFragment.HostPickerType.SFTP)
            ((AppCompatTextView) itemView.findViewById(additional_clickable_info)).setVisibility(View.INVISIBLE);
        else {
            final String counterString = String.valueOf(counter);
            // the trailing character is replaced by the drop-down arrow image
            final SpannableString cs = new SpannableString(counterString + "a");
            final Drawable d = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_arrow_drop_down_black_24dp);
            d.setBounds(0, 10, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The ImageSpan covers the one placeholder character after the digits; for a counter
            // of 12 it spans index 2 to 3.
            cs.setSpan(new ImageSpan(d), counterString.length(), counterString.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((AppCompatTextView) itemView.findViewById(additional_clickable_info)).setText(cs);
            ((AppCompatTextView) itemView.findViewById(additional_clickable_info)).setVisibility(View.VISIBLE);
            ((AppCompatTextView) itemView.findViewById(additional_clickable_info))
                    .setOnClickListener(new HostSessionMenuListener(host));
        }
    }
}
