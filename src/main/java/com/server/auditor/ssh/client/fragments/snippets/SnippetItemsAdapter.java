/*
 * A RecyclerView adapter shows a mixed list of section headers, snippets and port-knocking
 * entries, each wrapped in a ListEntry. The entry's filled field decides its view type: 0 for
 * snippet, 1 for port knocking, -1 for header. That type then chooses the view holder and the
 * stable id. The selection state tracked by the base adapter is passed to each holder on bind.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseHeaderViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SnippetItemsAdapter extends SelectableRecyclerAdapter<BaseViewHolder<SnippetItemsAdapter.ListEntry>> {
     private List<ListEntry> items = new ArrayList<>();
    /**
     * Only stored and returned here; nothing in this adapter reads it.
     */
    private long selectedId;
    private HostGroupItemCallback itemListener;

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public BaseViewHolder<ListEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        View headerLayout = inflater.inflate(R.layout.header, parent, false);
        TextView name = (AppCompatTextView) rowLayout.findViewById(R.id.header_text);
        TextView comment = (AppCompatTextView) rowLayout.findViewById(R.id.footer_text);
        if (name != null) {
            name.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (comment != null) {
            comment.setEllipsize(TextUtils.TruncateAt.END);
        }
        BaseViewHolder<ListEntry> viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new PortKnockViewHolder(rowLayout, itemListener);
                break;
            case 0:
                viewHolder = new SnippetViewHolder(rowLayout, itemListener);
                break;
            case -1:
                viewHolder = new HeaderViewHolder(headerLayout);
                break;
        }
        return viewHolder;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up after a notify call. Stable
     * ids rely on getItemId below.
     */
    SnippetItemsAdapter(List<ListEntry> items, HostGroupItemCallback itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListEntry> baseViewHolder, int position) {
        baseViewHolder.bind(items.get(position), isSelected(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Headers use the hash of their text. Snippets and port-knocking entries use their item ids.
     */
    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            return items.get(position).header.hashCode();
        } else if (viewType == 0) {
            return items.get(position).snippet.getId();
        } else {
            return items.get(position).portKnocking.getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Exactly one field is set by whichever constructor was used. getViewType tests snippet first,
     * then port knocking, and falls back to header.
     */
    public static class ListEntry {
        SnippetItem snippet;
        PortKnockingItem portKnocking;
        String header;

        public ListEntry(String header) {
            this.header = header;
        }

        public ListEntry(SnippetItem snippetItem) {
            this.snippet = snippetItem;
        }

        public ListEntry(PortKnockingItem item) {
            this.portKnocking = item;
        }

        public int getViewType() {
            if (snippet != null) {
                return 0;
            } else if (portKnocking != null) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SnippetItemsAdapter.ListEntry)) {
                return false;
            }
            SnippetItemsAdapter.ListEntry listEntry = (SnippetItemsAdapter.ListEntry) obj;
            boolean result = super.equals(obj) &&
                    (this.getViewType() == listEntry.getViewType()) &&
                    ((this.snippet != null &&
                            this.snippet.equals(listEntry.snippet)) || (this.portKnocking != null &&
                            this.portKnocking.equals(listEntry.portKnocking)));

            return result;
        }
    }

    static class ItemPartition {
        List<ListEntry> firstList;
        List<ListEntry> secondList;

        ItemPartition(List<ListEntry> first, List<ListEntry> second) {
            this.firstList = first;
            this.secondList = second;

        }
    }

    /**
     * Shows only the header text and ignores the selection flag.
     */
    private static class HeaderViewHolder extends BaseHeaderViewHolder<ListEntry> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListEntry entry, boolean isSelected) {
            getHeaderText().setText(entry.header);
        }
    }

    private static class SnippetViewHolder extends BaseHostViewHolder<ListEntry> {

        SnippetViewHolder(View itemView, HostGroupItemCallback callback) {
            super(itemView, callback);
        }


        @Override
        protected void bindItem(ListEntry entry, boolean isEncrypted) {
            SnippetItem snippetItem = entry.snippet;
            getHeaderText().setText(snippetItem.getTitle());
            // Hides the footer when the script is identical to the title, so the same text is not
            // shown twice.
            if (snippetItem.getScript().equals(snippetItem.getTitle())) {
                getFooterText().setVisibility(View.GONE);
            } else {
                getFooterText().setVisibility(View.VISIBLE);
            }

            getFooterText().setText(snippetItem.getScript());
            // Theme 0 gets the plain icon; any other theme value gets the green one.
            if (AppSettings.getInstance().getColorTheme() == 0) {
                getIconImage().setImageResource(R.drawable.ic_snippet_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_snippet_circle_green);
            }

        }
    }

    private static class PortKnockViewHolder extends BaseHostViewHolder<ListEntry> {

        PortKnockViewHolder(View itemView, HostGroupItemCallback callback) {
            super(itemView, callback);
        }

        /**
         * Splits on commas, then splits each entry on a colon into port and protocol. For example,
         * "22:TCP,500:P" becomes "tcp: 22, pause: 500ms". Any protocol other than TCP, UDP or P
         * makes the whole result empty. A port that is not numeric makes parseInt throw.
         */
        private CharSequence formatPortKnocks(String portKnockScript) {
            StringBuilder builder = new StringBuilder();
            String[] components = portKnockScript.split(",");
            for (String item : components) {
                if (!item.isEmpty()) {
                    String[] portKnockItem = item.split(":");
                    if (portKnockItem.length > 0) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        int port = Integer.parseInt(portKnockItem[0].trim());
                        if (portKnockItem.length == 2) {
                            String protocol = portKnockItem[1].trim();
                            if (protocol.equalsIgnoreCase("TCP")) {
                                builder.append("tcp: ");
                                builder.append(port);
                            } else if (protocol.equalsIgnoreCase("UDP")) {
                                builder.append("udp: ");
                                builder.append(port);
                            } else if (protocol.equalsIgnoreCase("P")) {
                                builder.append("pause: ");
                                builder.append(port);
                                builder.append("ms");
                            } else {
                                return "";
                            }
                        }
                    }
                }
            }
            return builder;
        }

        /**
         * The footer shows the formatted knock sequence instead of the raw script.
         */
        @Override
        protected void bindItem(ListEntry entry, boolean isEncrypted) {
            PortKnockingItem item = entry.portKnocking;
            getHeaderText().setText(item.getTitle());
            String script = item.getScript();
            getFooterText().setText(formatPortKnocks(script));
            if (AppSettings.getInstance().getColorTheme() == 0) {
                getIconImage().setImageResource(R.drawable.ic_port_knocking_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_port_knocking_circle_green);
            }
        }
    }
}
