/*
 * RecyclerView adapter that lists port-forwarding rules under section headers, on top of a
 * selectable adapter. Each row is a RuleItem: one holding a rule view item has view type 1 and is
 * bound by RuleViewHolder, and one holding only a title has type -1 and is drawn as a header.
 * Binding a rule chooses its title text, takes its icon from the active or inactive map keyed by
 * rule type, and shows the close and action controls depending on the rule's active flag and on
 * its session's state in the session manager. Both controls report the row position to the same
 * listener method. The static active-icon map is filled when the class loads and filled again from
 * the current color scheme each time an adapter is built.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseHeaderViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.groupasync.ConnectionDetails;
import app.terminal.session.base.BaseSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortForwardingRulesAdapter extends SelectableRecyclerAdapter<BaseViewHolder<PortForwardingRulesAdapter.RuleItem>> {
    /**
     * Static maps shared by every adapter instance; the keys must match the strings returned by
     * the rule's getRuleType.
     */
    private static final Map<String, Integer> activeIcons = new HashMap<>();
    private static final Map<String, Integer> inactiveIcons = new HashMap<>();

    static {
        // Color scheme 0 gives blue active icons; any other value gives green.
        if (AppSettings.getInstance().getColorScheme() == 0) {
            activeIcons.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_blue);
            activeIcons.put("Local Rule", R.drawable.ic_pf_local_active_blue);
            activeIcons.put("Remote Rule", R.drawable.ic_pf_remote_active_blue);
        } else {
            activeIcons.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_green);
            activeIcons.put("Local Rule", R.drawable.ic_pf_local_active_green);
            activeIcons.put("Remote Rule", R.drawable.ic_pf_remote_active_green);
        }

        // Inactive icons are the same for every color scheme.
        inactiveIcons.put("Dynamic Rule", R.drawable.ic_pf_dynamic_inactive);
        inactiveIcons.put("Local Rule", R.drawable.ic_pf_local_inactive);
        inactiveIcons.put("Remote Rule", R.drawable.ic_pf_remote_inactive);
    }

    private RuleActionListener listener;
    /**
     * Replaced by the list passed to the constructor; the adapter keeps the caller's list
     * reference rather than a copy.
     */
    private List<RuleItem> items = new ArrayList<>();
    /**
     * Defaults to 300 ms and is read and written only through its getter and setter here.
     */
    private long pollIntervalMs = 300;
    private ConnectionDetails loadingHelper;

    public static class RuleItem {
        String title;
        PFRuleViewItem item;

        public RuleItem(String title) {
            this.title = title;
        }

        public RuleItem(PFRuleViewItem item) {
            this.item = item;
        }

        public int getViewType() {
            // 1 marks a rule row; -1 marks a header, matching the switch in onCreateViewHolder.
            return this.item != null ? 1 : -1;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RuleItem))
                return false;

            RuleItem other = (RuleItem) o;
            // An item whose rule is null, such as a header, never equals anything, not even
            // itself.
            return super.equals(o) && getViewType() == other.getViewType()
                    && (item != null && item.equals(other.item));
        }
    }

    public PortForwardingRulesAdapter(List<RuleItem> items, RuleActionListener listener) {
        // Refills the shared map so that a color scheme change since class load applies; clear
        // comes first so no stale entries remain.
        loadActiveIcons();
        this.items = items;
        this.listener = listener;
    }

    private void loadActiveIcons() {
        activeIcons.clear();
        if (AppSettings.getInstance().getColorScheme() == 0) {
            activeIcons.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_blue);
            activeIcons.put("Local Rule", R.drawable.ic_pf_local_active_blue);
            activeIcons.put("Remote Rule", R.drawable.ic_pf_remote_active_blue);
        } else {
            activeIcons.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_green);
            activeIcons.put("Local Rule", R.drawable.ic_pf_local_active_green);
            activeIcons.put("Remote Rule", R.drawable.ic_pf_remote_active_green);
        }
    }

    public long getPollIntervalMs() {
        return pollIntervalMs;
    }

    public void setPollIntervalMs(long pollIntervalMs) {
        this.pollIntervalMs = pollIntervalMs;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<RuleItem> holder, final int position) {
        // The holder also gets the row's selection state from the base adapter.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public BaseViewHolder<RuleItem> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (loadingHelper == null) {
            loadingHelper = new ConnectionDetails();
        }

        LayoutInflater itemLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        final int holderItemLayoutId = R.layout.pf_rules_recycler_item;
        LinearLayout root = (LinearLayout) itemLayoutInflater.inflate(holderItemLayoutId, viewGroup, false);
        View header_root = itemLayoutInflater.inflate(R.layout.header, viewGroup, false);

        // Any view type other than 1 is built as a header.
        switch (viewType) {
            case 1:
                return new RuleViewHolder(root, listener);
            default:
                return new HeaderViewHolder(header_root);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Receives the adapter position of a row when its close or action control is tapped.
     */
    public interface RuleActionListener extends HostGroupItemCallback {
        void onItemAction(int position);
    }

    private static class HeaderViewHolder extends BaseHeaderViewHolder<RuleItem> {

        HeaderViewHolder(View root) {
            super(root);
        }

        @Override
        public void bind(RuleItem item, boolean isSelected) {
            getHeaderText().setText((item.title));
        }
    }

    private static class RuleViewHolder extends BaseHostViewHolder<RuleItem> {
        View close;
        private final RuleActionListener actionListener;

        RuleViewHolder(View v, final RuleActionListener listener) {
            super(v, listener);

            actionListener = listener;
            close = v.findViewById(R.id.button_close);
            // Close and action both call onItemAction with nothing else, so the listener cannot
            // tell which control was tapped.
            close.setOnClickListener(v1 -> onCloseClicked(listener, v1));
            getActionView().setOnClickListener(v1 -> onActionClicked(listener, v1));
        }

        private void onCloseClicked(RuleActionListener listener, View v) {
            // While a row is being removed this can be RecyclerView.NO_POSITION (-1), and that
            // value is passed on as is.
            int position = getAdapterPosition();
            if (listener != null) {
                listener.onItemAction(position);
            }
        }

        private void onActionClicked(RuleActionListener listener, View v) {
            int position = getAdapterPosition();
            if (listener != null) {
                listener.onItemAction(position);
            }
        }

        @Override
        protected void bindItem(RuleItem rule, boolean isSelected) {
            PFRuleViewItem item = rule.item;
            // Holders are recycled, so close is hidden and the action view is hidden and unhooked
            // on every bind, then shown again only when the conditions below hold.
            close.setVisibility(View.INVISIBLE);
            // Title falls back from label to remote alias, and then to text formatted from host,
            // user and port when both are empty.
            if (!TextUtils.isEmpty(item.getLabel())) {
                getHeaderText().setText(item.getLabel());
            } else if (!TextUtils.isEmpty(item.getRemoteAlias())) {
                getHeaderText().setText(item.getRemoteAlias());
            } else {
                getHeaderText().setText(AppVersion.formatUserHost(item.getHost(), item.getSafeSshProperties().getUser(),
                        item.getSafeSshProperties().getPort()));
            }
            getFooterText().setText(item.getDescription());
            getActionView().setVisibility(View.GONE);
            getActionView().setOnClickListener(null);

            Map<String, Integer> icons = inactiveIcons;
            List<Integer> sessions = SessionManager.getInstance().getPFSessionsIds();
            if (item.isActive()) {
                // Session ids are Integers, so the long rule id is cast to int and boxed to match;
                // a null id list skips the check.
                if (sessions != null && sessions.contains((int) item.getId())) {
                    BaseSession session = SessionManager.getInstance().getPFSessionById(item.getId());
                    // The action control appears only for an active rule whose session exists but
                    // is not connected, for example one that has dropped.
                    if (session != null && !session.isConnected()) {
                        getActionView().setVisibility(View.VISIBLE);
                        getActionView().setOnClickListener(v1 -> onActionClicked(actionListener, v1));
                    }
                }
            }
            // Active rules get the scheme-colored icon and a visible close control whatever their
            // session state.
            if (item.isActive()) {
                icons = activeIcons;
                close.setVisibility(View.VISIBLE);
            }
            // A rule type with no map entry leaves whatever image the recycled holder last showed.
            Integer icon = icons.get(item.getRuleType());
            if (icon != null) {
                getIconImage().setImageResource(icon);
            }
        }
    }
}
