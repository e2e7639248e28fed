/*
 * A RecyclerView pick list backed by one items list. onCreateView refills that list from loadItems
 * each time a view is made, and the adapter titles each row through getItemTitle. addItem appends
 * later rows, and a tap on a row goes through onItemClicked to the listener.
 */
package com.server.auditor.ssh.client.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

// A screen that lists items to pick one from (a charset, a host found on the local network...); the pick goes
// to the listener. Subclasses give the items and their titles.
public abstract class SelectListFragment<T> extends BaseFragment {

    public interface ItemListener<T> {
        void onItemSelected(T item);
    }

    /**
     * Outlives the fragment's views. The adapter reads it directly, so each change here needs a
     * matching notify call.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * Made once per fragment and attached again to each new RecyclerView.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            T item = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(getItemTitle(item));
            // The click captures the bound item rather than its position.
            holder.itemView.setOnClickListener(v -> onItemClicked(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };
    private ItemListener<T> listener;

    public void setListener(ItemListener<T> listener) {
        this.listener = listener;
    }

    protected abstract CharSequence getItemTitle(T item);

    // The items known when the list opens; more may come later through addItem.
    protected abstract List<T> loadItems();

    protected void addItem(T item) {
        items.add(item);
        // Notifies only the newly appended last row.
        adapter.notifyItemInserted(items.size() - 1);
    }

    protected void onItemClicked(T item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.select_list_fragment_layout, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        // Cleared before refilling so a recreated view does not repeat rows. Items added through
        // addItem before this point are dropped too.
        items.clear();
        items.addAll(loadItems());
        return list;
    }
}
