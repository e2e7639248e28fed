/*
 * Shows one card per host during a port knocking run. Each HostRunState carries a host together
 * with its running and success flags, its knock progress counts and the coroutine Job of its run.
 * The adapter keeps the list it was constructed with rather than a copy, so whoever updates that
 * list must call a notify method for the cards to change. Every bind redraws a card in one of
 * three looks: running, succeeded or failed. A tap on a card's info view is sent to the
 * HostGroupItemCallback with the card's position. Item ids come from host ids and are declared
 * stable.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.utils.groupasync.ConnectionDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.Job;

public class PortKnockingHostsAdapter extends SelectableRecyclerAdapter<BaseViewHolder<PortKnockingHostsAdapter.HostRunState>> {
    /**
     * Per-host state of one run; the flags and counts are set from outside and read by the view
     * holder when it binds.
     */
    public static class HostRunState {
        public Host host;
        private boolean running = false;
        private boolean succeeded = false;
        private Job job = null;
        private int knockedCount = 0;
        private int totalCount = 0;

        public HostRunState(Host host) {
            this.host = host;
        }

        public Job getJob() {
            return job;
        }

        /**
         * super.equals is Object identity, so two distinct HostRunState instances never compare
         * equal; the same instance equals itself only while its host is non-null.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof HostRunState)) {
                return false;
            }

            HostRunState other = (HostRunState)obj;
            return super.equals(obj) && getType() == other.getType() && host != null &&
                    host.equals(other.host);
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public void setKnockedCount(int knockedCount) {
            this.knockedCount = knockedCount;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void setJob(Job job) {
            this.job = job;
        }

        public void setSucceeded(boolean succeeded) {
            this.succeeded = succeeded;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * Every state reports view type 0, so the adapter uses a single kind of holder.
         */
        public int getType() {
            return 0;
        }
    }

    /**
     * Renders one HostRunState; its info view acts as the cancel or connect button depending on
     * the state.
     */
    private static class PortKnockingHostViewHolder extends BaseHostViewHolder<HostRunState> {
        View clickableLayout;
        ConnectionDetails clickHelper;
        TextView infoView;
        View progressView;
        View progress;
        View exitStatus;

        PortKnockingHostViewHolder(View itemView, HostGroupItemCallback callback) {
            super(itemView, callback);

            clickableLayout = itemView.findViewById(R.id.clickable_layout);
            // Clears any click listener on the card area; taps reach the callback through the info
            // view below.
            clickableLayout.setOnClickListener(null);

            clickHelper = new ConnectionDetails();
            infoView = (TextView) itemView.findViewById(R.id.additional_clickable_info);
            progressView = itemView.findViewById(R.id.gridProgressView);
            progress = itemView.findViewById(R.id.progress);
            exitStatus = itemView.findViewById(R.id.exit_status);

            infoView.setOnClickListener((view) -> onInfoClicked(callback, view));
        }

        private void onInfoClicked(HostGroupItemCallback callback, View view) {
            int position = getAdapterPosition();
            // -1 means the holder has no adapter position
            if (callback == null || position == -1) {
                return;
            }

            // No CheckedChangeListener is passed; the receiver decides from the item's state
            // whether the tap cancels or connects.
            callback.onItemClick(position, null);
        }

        @Override
        protected void bindItem(HostRunState model, boolean isSelected) {
            Context context = itemView.getContext();
            Host host = model.host;
            // Header and footer both start with the host's header text; the state branches below
            // overwrite the footer.
            SpannableStringBuilder ssb = new SpannableStringBuilder(host.getHeaderText());
            getHeaderText().setText(ssb);
            getIconImage().setImageDrawable(OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(context));
            getFooterText().setText(host.getHeaderText());

            progressView.setVisibility(View.VISIBLE);
            // Running: the spinner is visible, the info view reads CANCEL in upper case, and the
            // footer shows progress, such as "Knocked 2 from 5" after two of five knocks. The exit
            // circle is INVISIBLE, so it still takes its space.
            if (model.isRunning()) {
                progress.setVisibility(View.VISIBLE);
                infoView.setText(infoView.getContext().getText(R.string.cancel).toString().toUpperCase());
                infoView.setVisibility(View.VISIBLE);
                getFooterText().setText(String.format(
                        Locale.ENGLISH,
                        "Knocked %d from %d",
                        model.knockedCount,
                        model.totalCount));

                exitStatus.setVisibility(View.INVISIBLE);
            } else {
                // Not running: the icon switches to the inactive variant and the spinner is
                // removed from the layout.
                getIconImage().setImageDrawable(OsIconProvider.forOsType(host.getOsModelType()).getInactiveIcon(context));
                progress.setVisibility(View.GONE);
                if (model.isSucceeded()) {
                    infoView.setText(infoView.getContext().getText(R.string.connect).toString().toUpperCase());
                    getFooterText().setText(R.string.port_knocking_success_state);
                    infoView.setVisibility(View.VISIBLE);

                    exitStatus.setBackgroundResource(R.drawable.snippet_success_exit_code_circle);
                    exitStatus.setVisibility(View.VISIBLE);
                } else {
                    // Any state that is neither running nor succeeded gets the error look,
                    // including one whose job has not started yet; the info view is blanked and
                    // made invisible so it takes no taps.
                    infoView.setText("");
                    getFooterText().setText(R.string.port_knocking_error_state);
                    infoView.setVisibility(View.INVISIBLE);
                    exitStatus.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    exitStatus.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private List<HostRunState> hosts = new ArrayList<>();
    private final HostGroupItemCallback hostListener;
    private ConnectionDetails itemHelper;
    private long delay = 300;
    private View emptyView;

    PortKnockingHostsAdapter(List<HostRunState> hosts, HostGroupItemCallback hostListener) {
        this.hosts = hosts;
        this.hostListener = hostListener;
        setHasStableIds(true);
    }

    /**
     * Does nothing while emptyView is null; otherwise shows it only for an empty list.
     */
    private void updateEmptyView() {
        if (emptyView == null) return;
        if (getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HostRunState> holder, int position) {
        // Selection state comes from SelectableRecyclerAdapter and is passed along with the item.
        holder.bind(hosts.get(position), isSelected(position));
    }

    @Override
    public BaseViewHolder<HostRunState> onCreateViewHolder(ViewGroup parent, int viewType) {
        updateEmptyView();

        BaseViewHolder<HostRunState> holder;
        if (itemHelper == null) {
            itemHelper = new ConnectionDetails();
        }

        int resourceId = R.layout.port_knocking_hosts_recycler_item;
        // The item layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout baseLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(resourceId, parent, false);

        holder = new PortKnockingHostViewHolder(baseLayout, hostListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public long getItemId(int position) {
        // Host ids serve as the stable ids promised in the constructor, so each host must appear
        // at most once in the list.
        return hosts.get(position).host.getId();
    }

    @Override
    public int getItemViewType(int position) {
        return hosts.get(position).getType();
    }
}
