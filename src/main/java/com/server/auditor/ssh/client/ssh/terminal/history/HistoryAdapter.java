/*
 * Shows a list of snippet items in a RecyclerView and binds each row's bold-titled text and
 * selection checkbox. Each setItems call sorts the items by the order stored in preferences.
 * Clicks and long clicks on a row become adapter positions, which go to the two listeners given at
 * construction. Selection state comes from the base class through isSelected and getSelectedCount.
 * While any row is selected, every bound row shows its checkbox. Stable ids come from each item's
 * id, so ids are expected to be unique within the list.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingFirstComparator;
import com.server.auditor.ssh.client.fragments.snippets.SnippetTitleComparator;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SelectionModeListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SnippetClickListener;
import com.server.auditor.ssh.client.utils.sorting.HistorySortHelper;
import com.server.auditor.ssh.client.utils.sorting.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class HistoryAdapter extends SelectableRecyclerAdapter<HistoryItemViewHolder> {

    private List<SnippetItem> items;
    private SnippetClickListener selectListener;
    private SelectionModeListener longClickListener;
    private LayoutInflater inflater;
    private SnippetTitleComparator nameComparator;
    private PortKnockingFirstComparator dateComparator;

    HistoryAdapter(SnippetClickListener selectListener, SelectionModeListener longClickListener) {
        items = new ArrayList<SnippetItem>();
        nameComparator = new SnippetTitleComparator();
        dateComparator = new PortKnockingFirstComparator();
        this.selectListener = selectListener;
        this.longClickListener = longClickListener;
        setHasStableIds(true);
    }

    /**
     * Reads the stored sort name, or the default's name when none is stored, and maps it to a
     * SortType; a stored name matching no constant makes valueOf throw IllegalArgumentException.
     */
    private SortType getSortType() {
        return SortType.valueOf(AppSettings.getInstance().getPreferences().getString("history_sort_type", HistorySortHelper.DEFAULT_SORT_TYPE.name()));
    }

    private void onItemClick(HistoryItemViewHolder holder, View view) {
        // The position is read at click time because the listener captured the holder, not a
        // position; it is NO_POSITION while the row is being removed or before a data change is
        // laid out, and such clicks are dropped.
        int position = holder.getAdapterPosition();
        if(selectListener != null && position != RecyclerView.NO_POSITION) {
            selectListener.onIndexSelected(position);
        }
    }

    private boolean onItemLongClick(HistoryItemViewHolder holder, View view) {
        // Returns the listener's answer so the view system knows whether the long click was
        // consumed; without a listener or a valid position it reports not consumed.
        int position = holder.getAdapterPosition();
        if(longClickListener != null && position != RecyclerView.NO_POSITION) {
            return longClickListener.onIndexLongClick(position);
        }
        return false;
    }

    public SnippetItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(HistoryItemViewHolder holder, int position) {
        SnippetItem item = items.get(position);

        //highlighting title
        SpannableString ss = new SpannableString(item.getScript());
        // Bold covers the first getTitle().length() characters of the script, so the title must be
        // a prefix of the script, as with history items whose title is the script's first word, or
        // setSpan throws on a title longer than the script.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.titleView.setText(ss);

        holder.checkBox.setChecked(isSelected(position));

        // Checkbox visibility changes only on bind, so entering or leaving selection mode shows or
        // hides checkboxes only on rows that are rebound.
        if (getSelectedCount() > 0) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public HistoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built once from the first parent's context and reused for every later
        // row.
        if(inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View itemView = inflater.inflate(R.layout.command_history_item, parent, false);

        final HistoryItemViewHolder viewHolder = new HistoryItemViewHolder(itemView);
        viewHolder.titleView = (TextView) itemView.findViewById(R.id.command_title);
        viewHolder.checkBox = (CheckBox) itemView.findViewById(R.id.command_checkbox);
        itemView.setOnClickListener((v)-> onItemClick(viewHolder, v));
        itemView.setOnLongClickListener((v) -> onItemLongClick(viewHolder, v));

        return viewHolder;
    }

    public void setItems(List<SnippetItem> items) {
        // Sorts the caller's list in place before copying it, so the passed list is reordered too;
        // any other sort type keeps the incoming order. Observers are not notified here, so a
        // notify call must follow for the view to update.
        switch (getSortType()) {
            case ByDate:
                Collections.sort(items, dateComparator);
              break;
            case ByName:
                Collections.sort(items, nameComparator);
                break;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids enabled in the constructor, RecyclerView matches rows across data
        // changes by this id.
        return items.get(position).getId();
    }
}
