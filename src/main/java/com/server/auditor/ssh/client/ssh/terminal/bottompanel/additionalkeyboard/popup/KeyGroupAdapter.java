/*
 * Adapter that turns a list of KeyGroup objects into horizontal rows of four keys, one KeysLayout
 * per row. Each row is filled from the group's keys, given consecutive key indices derived from
 * the group index, and styled, sized and wired to the shared touch listener. The button states
 * from the states map are then applied for every state key and toggle key. setGroups and setStates
 * only replace the data, so the caller must ask the adapter to redraw.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyLayouts;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.widget.KeysLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyGroupAdapter extends BaseAdapter {

    /**
     * Read from the default display once in the constructor; it is used to turn the 38 dp key
     * height into pixels.
     */
    private final float density;
    private Context context;
    private List<KeyGroup> groups;
    private int buttonWidth;
    private float spacing;
    private String style;
    /**
     * Looked up by the key names in KeyLayouts.stateKeys and toggleKeys; a name missing from the
     * map yields null.
     */
    private Map<String, KeyTextView.KeyState> states;
    private View.OnTouchListener listener;

    public KeyGroupAdapter(Context context,
                           List<KeyGroup> groups,
                           int buttonWidth,
                           float spacing,
                           String style,
                           Map<String, KeyTextView.KeyState> states,
                           View.OnTouchListener onTouchListener) {
        this.groups = new ArrayList<>();
        this.context = context;
        this.groups = groups;
        this.buttonWidth = buttonWidth;
        this.spacing = spacing;
        this.style = style;
        this.states = states;
        this.listener = onTouchListener;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        this.density = metrics.density;
    }

    private void bindGroup(String[] keys, int groupIndex, KeysLayout layout) {

        // Every button gets the same width in pixels, the fixed 38 dp height, and a right margin
        // of one spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) buttonWidth, (int) (38 * density));
        params.setMargins(0, 0, (int) spacing, 0);
        layout.setButtonsStyle(style);
        layout.setOnAdditionalKeysClickListener(listener);
        // Each group holds four keys, indexed consecutively across groups
        layout.setKeys(keys, new int[]{ groupIndex * 4, groupIndex * 4 + 1, groupIndex * 4 + 2, groupIndex * 4 + 3});
        layout.setButtonsLayout(params);

        // States are applied after setKeys, so they reach the buttons that were just bound.
        for (int i = 0; i < KeyLayouts.stateKeys.length; i++) {
            layout.setButtonState(KeyLayouts.stateKeys[i], states.get(KeyLayouts.stateKeys[i]));
        }
        for (int i = 0; i < KeyLayouts.toggleKeys.length; i++) {
            layout.setButtonState(KeyLayouts.toggleKeys[i], states.get(KeyLayouts.toggleKeys[i]));
        }
    }

    /**
     * Only replaces the list; changes show after notifyDataSetChanged.
     */
    public void setGroups(List<KeyGroup> groups) {
        this.groups = groups;
    }

    /**
     * Only replaces the map; states are read again when each row is next bound.
     */
    public void setStates (Map<String, KeyTextView.KeyState> states) {
        this.states = states;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        KeyGroup group = groups.get(i);
        KeysLayout keysLayout;
        // New rows are inflated with fixed settings; recycled rows keep those settings and are
        // rebound below.
        if (convertView == null) {
            keysLayout = (KeysLayout) LayoutInflater.from(context).inflate(R.layout.terminal_key_group_layout, parent, false);
            keysLayout.setGravity(Gravity.CENTER_VERTICAL);
            keysLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Row width is four buttons plus four margins, e.g. buttonWidth 100 and spacing 6 give
            // 424 px.
            keysLayout.setLayoutParams(new AbsListView.LayoutParams((int) ((buttonWidth + spacing) * 4), (int) (38 * density)));
        } else {
            keysLayout = (KeysLayout) convertView;
        }
        // Runs for new and recycled rows alike, so a reused row never keeps an earlier group's
        // keys or states.
        bindGroup(group.getKeys(), (int) group.getIndex(), keysLayout);
        return keysLayout;
    }
}
