/*
 * Supplies a fixed four-entry menu for a terminal tab as text rows and reports clicks to the
 * listener by position. The entries are clone, color scheme, rename page and close, at positions 0
 * to 3 in that order, which are the numbers the listener receives. Each newly inflated row gets
 * the theme's terminal tab color as its background.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TabMenuAdapter extends BaseAdapter {

    private List<String> items;
    private LayoutInflater inflater;
    private TabMenuListener listener;
    private Context context;

    public TabMenuAdapter(Context context, TabMenuListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;

        items = new ArrayList<String>();
        items.add(context.getString(R.string.clone_tab));
        items.add(context.getString(R.string.chooseColorScheme));
        items.add(context.getString(R.string.change_page_title_menu_item));
        items.add(context.getString(R.string.close));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, as the list never changes after construction.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView view = (TextView) convertView;
        // Recycled rows keep their background, so the theme color is applied only when a row is
        // first inflated.
        if (view == null) {
            view = (TextView) inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            applyTabColor(view);
        }
        // The listener is replaced on every call, so a recycled row reports the position it now
        // shows, not the one it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMenuItemClick(position);
            }
        });
        view.setText(items.get(position));
        return view;
    }

    private void applyTabColor(TextView view) {
        view.setBackgroundColor(ThemeUtils.resolveThemeColor(context, R.attr.terminalTabColor));
    }

    public interface TabMenuListener {
        void onMenuItemClick(int position);
    }

}
