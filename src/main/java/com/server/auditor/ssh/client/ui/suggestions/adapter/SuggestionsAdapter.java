/*
 * Shows a list of suggestion items in a RecyclerView, reading every row's data from the
 * SuggestionFilter passed in. Each item's flags pick a row kind, and the row kind picks the layout
 * and holder. Binding passes the filter's last tokens and filtering state to every holder. Clicks
 * and long clicks on regular and hint rows are resolved to the item at the holder's current
 * position and handed to the listener; header rows get no listeners. Stable ids are on, so
 * getItemId derives an id for each row from the item's connection, title, text or resource id.
 */
package com.server.auditor.ssh.client.ui.suggestions.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils2.DrawableTinter;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sessions.storage.TerminalConnectionHolder;
import com.server.auditor.ssh.client.suggestions.SuggestionFilter;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionViewHolder> {

    private final SuggestionFilter provider;

    /**
     * May be null; every handler checks it before calling out.
     */
    private OnSuggestionClickListener listener;

    public SuggestionsAdapter(SuggestionFilter provider, OnSuggestionClickListener listener) {
        this.provider = provider;
        this.listener = listener;

        // Makes RecyclerView treat getItemId as the lasting identity of each item when the data
        // changes, so the ids below must stay the same for the same item.
        setHasStableIds(true);
    }

    /**
     * Reads the position at click time rather than at creation, since one holder is reused for
     * many positions. NO_POSITION shows up while a row is being removed or the data is pending.
     * The count check covers a filter that has shrunk since layout. In both cases the click is
     * dropped.
     */
    private void handleItemClick(SuggestionViewHolder holder, View view) {
        int position = holder.getAdapterPosition();

        if (listener != null && position != RecyclerView.NO_POSITION && provider.getItemCount() > position) {
            listener.onItemClick(provider.getItem(position));
        }
    }

    /**
     * Applies the same guards as a click. Returns true only if the listener consumed the long
     * click, so false lets the view's default handling go on.
     */
    private boolean handleItemLongClick(SuggestionViewHolder holder, View view) {
        int position = holder.getAdapterPosition();

        return listener != null && position != RecyclerView.NO_POSITION
                && provider.getItemCount() > position && listener.onItemLongClick(provider.getItem(position));
    }

    /**
     * Hint rows use the same position guards and the same listener calls as regular rows; only the
     * holder type differs.
     */
    private void handleHintClick(HintViewHolder holder, View view) {
        int position = holder.getAdapterPosition();

        if (listener != null && position != RecyclerView.NO_POSITION && provider.getItemCount() > position) {
            listener.onItemClick(provider.getItem(position));
        }
    }

    private boolean handleHintLongClick(HintViewHolder holder, View view) {
        int position = holder.getAdapterPosition();

        return listener != null && position != RecyclerView.NO_POSITION
                && provider.getItemCount() > position && listener.onItemLongClick(provider.getItem(position));
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        // Every row gets the same token array and filtering flag, so highlighting and the choice
        // of subtitle follow the filter's latest state.
        holder.bind(provider.getItem(position), provider.getLastTokens(), provider.isFiltering());
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Regular rows attach their listeners to the clickable_layout child, not to the whole
            // row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
            SuggestionViewHolder holder = new ItemViewHolder(view);
            holder.itemView.findViewById(R.id.clickable_layout).setOnClickListener(view1 -> handleItemClick(holder, view1));
            holder.itemView.findViewById(R.id.clickable_layout).setOnLongClickListener(view12 -> handleItemLongClick(holder, view12));
            return holder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_hint_item, parent, false);
            HintViewHolder hint = new HintViewHolder(view);
            // Hint rows take clicks on the whole row view.
            hint.itemView.setOnClickListener(view1 -> handleHintClick(hint, view1));
            hint.itemView.setOnLongClickListener(view12 -> handleHintLongClick(hint, view12));
            return hint;
        } else {
            // Type -1, the only other value getItemViewType returns, gets a header row with no
            // click handling.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_header, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return provider.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // This time value is kept only when no branch below applies, for example for a regular
        // item that has neither a connection nor a title.
        long id = System.nanoTime();
        int colorType = getItemViewType(position);
        SuggestionItem item = provider.getItem(position);

        // A stored connection id is returned directly; id 0 falls through to a hash of the
        // connection's fields.
        if (colorType == 0 && item.getConnection() != null) {
            id = item.getConnection().getId();
            if (id != 0) {
                return id;
            }

            StringBuilder builder = new StringBuilder();
            Connection connection = item.getConnection();

            builder.append(connection.getHost());
            builder.append(connection.getAlias());

            if (connection.getType() == ConnectionType.local) {
                builder.append(connection.getLocalProperties().getLocalPath());
            } else if (connection.getType() == ConnectionType.ssh) {
                builder.append(ConnectionType.ssh.name());
                builder.append(connection.getSafeSshProperties().getPortOrDefaultValue());
            } else if (connection.getType() == ConnectionType.telnet) {
                builder.append(ConnectionType.telnet.name());
                builder.append(connection.getSafeTelnetProperties().getPortOrDefaultValue());
            }
            id = builder.toString().hashCode();
        } else if (colorType == 0 && !TextUtils.isEmpty(item.getTitle())) {
            id = item.getTitle().hashCode();
        } else if (colorType == 2) {
            id = item.getText().hashCode();
        } else if (colorType == -1) {
            // Counting down from Long.MAX_VALUE keeps header ids far above every int-range hash
            // from the other branches, for any non-negative resource id.
            id = Long.MAX_VALUE - item.getTextResId();
        }

        return id;
    }

    // View types: 0 regular item, 2 hint, -1 section header
    @Override
    public int getItemViewType(int position) {
        // The hint flag is checked first, so an item that reports both hint and separator is drawn
        // as a hint.
        if (provider.getItem(position).isHint()) {
            return 2;
        }
        return provider.getItem(position).isSeparator() ? -1 : 0;
    }

    /**
     * The result of onItemLongClick becomes the long-click listener's return value, so true
     * consumes the event.
     */
    public interface OnSuggestionClickListener {
        void onItemClick(SuggestionItem item);

        boolean onItemLongClick(SuggestionItem item);
    }

    /**
     * Common base that lets onCreateViewHolder return any of the three row kinds and lets
     * onBindViewHolder bind them the same way.
     */
    static abstract class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(SuggestionItem suggestion, String[] highlightTokens, boolean filtering);
    }

    private static class ItemViewHolder extends SuggestionViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        View progressView;

        ItemViewHolder(View itemView) {
            super(itemView);

            progressView = itemView.findViewById(R.id.progress_view);
            iconView = (ImageView) itemView.findViewById(R.id.icon_image);
            titleView = (TextView) itemView.findViewById(R.id.header_text);
            subtitleView = (TextView) itemView.findViewById(R.id.footer_text);
        }

        @Override
        public void bind(SuggestionItem suggestion, String[] tokens, boolean filtering) {
            // Colour and enabled state are reset on every bind because holders are recycled.
            // Without the reset, a row disabled for one item would stay grey for the next.
            titleView.setTextColor(ThemeUtils.resolveThemeColor(titleView.getContext(), R.attr.clickableLayoutTitleColor));
            itemView.setEnabled(true);
            // The item with this fixed title is disabled and greyed while its text equals the
            // discovering_local_hosts string.
            if ("Start Bonjour (DNS-SD) search".equals(suggestion.getTitle())) {
                if (suggestion.getText().equals(itemView.getContext().getString(R.string.discovering_local_hosts))) {
                    itemView.setEnabled(false);
                    titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.secondary_text));
                }
            }
            titleView.setText(suggestion.getHighlightedTitle(tokens));
            DrawableTinter drawableTinter = suggestion.getIcon();
            CharSequence subtitle = suggestion.getSubtitle(tokens, filtering);
            // With no icon the image view is removed from the layout, and a null or empty subtitle
            // hides its view, so each row shows only what it has.
            if (drawableTinter != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawableTinter.getDrawable2(iconView.getContext()));
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            }
            // Hidden by default, so a recycled row does not keep the spinner from its previous
            // item.
            progressView.setVisibility(View.GONE);
            if (suggestion.getConnection() != null && suggestion.getConnection().getHostId() != null) {
                // Show progress while an active terminal session of this host is not connected yet
                for (ActiveConnection connected : SessionManager.getInstance().getActiveTerminalConnection()) {
                    if (suggestion.getConnection().getHostId().equals(connected.getHostId())) {
                        // The terminal holder is looked up by the active connection's id narrowed
                        // to int.
                        TerminalConnectionHolder connectionToTerminal = SessionManager.getInstance().getTerminalConnectionHolder((int) connected.getId());
                        if (connectionToTerminal != null) {
                            if (connectionToTerminal.getSession() == null || !connectionToTerminal.getSession().isConnected()) {
                                progressView.setVisibility(View.VISIBLE);
                                // Stops at the first matching connection that is not yet
                                // connected; the remaining connections need not be checked.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inherits the header's lookup of android.R.id.text1, so the hint layout must contain a view
     * with that id. Unlike a header, it shows the item's highlighted title instead of a resource
     * string.
     */
    private static class HintViewHolder extends HeaderViewHolder {
        HintViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SuggestionItem suggestion, String[] tokens, boolean filtering) {
            titleView.setText(suggestion.getHighlightedTitle(tokens));
        }
    }

    private static class HeaderViewHolder extends SuggestionViewHolder {

        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        @Override
        public void bind(SuggestionItem suggestion, String[] tokens, boolean filtering) {
            // Headers read only the item's text resource, which is why separator items can throw
            // from their other getters.
            titleView.setText(suggestion.getTextResId());
        }
    }
}
