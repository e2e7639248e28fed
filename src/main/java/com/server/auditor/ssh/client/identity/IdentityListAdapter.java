/*
 * Recycler adapter that shows a mixed list of identities, SSH keys, key groups and section headers
 * from one list of ListItem values. Each item reports a view type from the field it holds.
 * onCreateViewHolder picks the matching holder, and onBindViewHolder passes the item with its
 * selection state from the selectable base adapter. Identity and key rows share the hosts row
 * layout and send clicks to the host-group callback, key groups use the multikey layout, and
 * headers only show their title.
 */
package com.server.auditor.ssh.client.identity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.keymanager.KeyGroup;
import com.server.auditor.ssh.client.keymanager.LocalIdentifiable;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseHeaderViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

class IdentityListAdapter extends SelectableRecyclerAdapter<BaseViewHolder<IdentityListAdapter.ListItem>> {

    /**
     * The list passed to the constructor, kept by reference; positions and the item count come
     * straight from it.
     */
    private List<ListItem> items;
    private HostGroupItemCallback hostGroupListener;
    /**
     * Starts at 300, and is read and replaced only through getStableId and setStableId.
     */
    private long stableId = 300L;

    public long getStableId() {
        return stableId;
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
     * Type 0 gives an identity row, 1 a key row and 2 a key-group row; any other value, such as a
     * header's -1, gives a header row.
     */
    @Override
    public BaseViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final LinearLayout keyIdentityView = (LinearLayout) layoutInflater.inflate(R.layout.hosts_recycler_item, parent, false);
        final View headerView = layoutInflater.inflate(R.layout.header, parent, false);
        final View multiSshKeyView = layoutInflater.inflate(R.layout.multikey_recycler_item, parent, false);
        switch (viewType) {
            case 0:
                return new IdentityViewHolder(keyIdentityView, hostGroupListener);
            case 1:
                return new KeyViewHolder(keyIdentityView, hostGroupListener);
            case 2:
                return new KeyGroupViewHolder(multiSshKeyView, hostGroupListener);
        }
        return new HeaderViewHolder(headerView);
    }

    IdentityListAdapter(List<ListItem> items, HostGroupItemCallback hostGroupListener) {
        this.items = items;
        this.hostGroupListener = hostGroupListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListItem> holder, int position) {
        // Binds the item at this position together with whether the base adapter has it selected.
        holder.bind(items.get(position), isSelected(position));
    }

    public void setStableId(long stableId) {
        this.stableId = stableId;
    }

    /**
     * One row of the list; each constructor sets exactly one of the four fields, and the field
     * that is set decides the view type.
     */
    static class ListItem {
        String headerTitle;
        Identity identity;
        LocalIdentifiable sshKey;
        KeyGroup keyGroup;

        ListItem(Identity identity) {
            this.identity = identity;
        }

        ListItem(LocalIdentifiable sshKey) {
            this.sshKey = sshKey;
        }

        ListItem(KeyGroup keyGroup) {
            this.keyGroup = keyGroup;
        }

        ListItem(String headerTitle) {
            this.headerTitle = headerTitle;
        }

        // 0 identity, 1 key, 2 key group, -1 header
        public int getViewType() {
            // Fields are checked in the order identity, key, key group, so a header item, or one
            // built from a null argument, falls through to -1.
            if (identity != null) {
                return 0;
            } else if (sshKey != null) {
                return 1;
            } else if (keyGroup != null) {
                return 2;
            }
            return -1;
        }

        /**
         * Equal only when all four fields are pairwise equal or both null, so two headers with the
         * same title count as equal items.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IdentityListAdapter.ListItem listItem = (IdentityListAdapter.ListItem) o;

            if (identity != null ? !identity.equals(listItem.identity) : listItem.identity != null)
                return false;
            if (sshKey != null ? !sshKey.equals(listItem.sshKey) : listItem.sshKey != null)
                return false;
            if (!Objects.equals(keyGroup, listItem.keyGroup)) return false;
            return headerTitle != null ? headerTitle.equals(listItem.headerTitle) : listItem.headerTitle == null;
        }

        /**
         * Combines the four field hashes with factor 31, so items that are equal under equals get
         * the same hash.
         */
        @Override
        public int hashCode() {
            int result = identity != null ? identity.hashCode() : 0;
            result = 31 * result + (sshKey != null ? sshKey.hashCode() : 0);
            result = 31 * result + (keyGroup != null ? keyGroup.hashCode() : 0);
            result = 31 * result + (headerTitle != null ? headerTitle.hashCode() : 0);
            return result;
        }
    }

    /**
     * Shows a key group in the multikey layout, with its title placed in the footer format string
     * and its description below.
     */
    private static class KeyGroupViewHolder extends BaseViewHolder<ListItem> {

        private final String multiKeyFooterFormat;
        private final AppCompatTextView titleView;
        private final AppCompatTextView subtitleView;

        KeyGroupViewHolder(@NonNull View itemView, HostGroupItemCallback callback) {
            super(itemView);
            multiKeyFooterFormat = itemView.getContext().getString(R.string.ssh_multikey_footer);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener(view -> onKeyGroupClicked(callback, view));
        }

        /**
         * Sends the current adapter position to the callback together with a checked-change
         * listener that does nothing.
         */
        private void onKeyGroupClicked(HostGroupItemCallback callback, View view) {
            callback.onItemClick(getAdapterPosition(), (checked, position) -> {
            });
        }

        @Override
        public void bind(ListItem data, boolean isSelected) {
            KeyGroup keyGroup = data.keyGroup;
            String title = keyGroup.getTitle();
            titleView.setText(String.format(multiKeyFooterFormat, title));
            subtitleView.setText(keyGroup.getDescription());
        }
    }

    /**
     * Identity row: the header shows the title, or the username when the title is empty, and the
     * icon follows the theme (id 0 blue, any other green).
     */
    private static class IdentityViewHolder extends BaseHostViewHolder<ListItem> {

        String identityFooter;
        String keyFooter;

        IdentityViewHolder(View itemView, HostGroupItemCallback callback) {
            super(itemView, callback);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void bindItem(ListItem data, boolean isHosted) {
            Identity identity = data.identity;
            String identityTitle = identity.getTitle();
            String login = identity.getUsername();
            if (AppSettings.getSettings().getThemeId() == 0) {
                getIconImage().setImageResource(R.drawable.ic_identity_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_identity_circle_green);
            }
            if (TextUtils.isEmpty(identityTitle)) {
                getHeaderText().setText(login);
            } else {
                getHeaderText().setText(identityTitle);
            }
            // The footer format gets the username and the lower-cased identity type.
            // Locale.ENGLISH makes the lowering independent of the device language; a Turkish
            // locale, for example, would turn 'I' into a dotless 'ı'.
            getFooterText().setText(String.format(identityFooter, login, identity.getType().toString().toLowerCase(Locale.ENGLISH)));
        }
    }

    /**
     * Key row: the title as header, the description placed in the key footer format, and a key
     * icon chosen by theme.
     */
    private static class KeyViewHolder extends BaseHostViewHolder<ListItem> {

        String identityFooter;
        String keyFooter;

        KeyViewHolder(View itemView, HostGroupItemCallback callback) {
            super(itemView, callback);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void bindItem(ListItem listItem, boolean isHosted) {
            LocalIdentifiable sshKey = listItem.sshKey;
            String sshKeyTitle = sshKey.getTitle();
            getHeaderText().setText(sshKeyTitle);
            getFooterText().setText(String.format(keyFooter, sshKey.getDescription()));
            if (AppSettings.getSettings().getThemeId() == 0) {
                getIconImage().setImageResource(R.drawable.ic_key_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_key_circle_green);
            }
        }
    }

    /**
     * Header row that only shows the item's header title.
     */
    private static class HeaderViewHolder extends BaseHeaderViewHolder<ListItem> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListItem item, boolean isSelected) {
            getHeaderText().setText(item.headerTitle);
        }
    }
}
