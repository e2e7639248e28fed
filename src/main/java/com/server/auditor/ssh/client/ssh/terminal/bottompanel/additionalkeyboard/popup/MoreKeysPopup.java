/*
 * Shows a single-column list popup of extra key labels at the point where a view was touched. The
 * constructor takes over the given key list, sizes the window from the longest label and the
 * number of keys, clamps the width to the display, and then calls setupPopup and setupKeys in that
 * order. Tapping a row closes the popup and reports the row's position to the OnItemClickListener,
 * if one has been set.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.List;

public class MoreKeysPopup extends BasePopup {

    private OnItemClickListener listener;

    /**
     * The context must be a TerminalActivity, and keys must be non-empty because the first label
     * seeds the width search.
     */
    public MoreKeysPopup(Context context, ArrayList<String> keys) {
        super(context);
        this.keys = keys;
        // Width follows the longest key label
        int w = keys.get(0).length();
        int width;
        for(String key : keys) {
            if(w < key.length())
                w = key.length();
        }
        // Nine dp per character of the longest label, e.g. a six-character label at density 2
        // gives 108 px.
        width = (int) (9 * density * w);

        // One more row than there are keys, e.g. three keys at density 2 give 4 × 76 = 304 px.
        int height = (int) (38 * density * (keys.size() + 1));
        Display display = ((TerminalActivity)context).getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        // The width is clamped to the display width from the activity's window manager.
        setupPopup(width > displayWidth ? displayWidth : width, height, R.layout.popup_additional_grid_view);
        setupKeys();
    }

    protected void setupKeys() {
        MoreKeysAdapter adapter = new MoreKeysAdapter(context, keys);
        gridView.setVerticalSpacing((int) (3.4f * density));
        gridView.setHorizontalSpacing((int) (3.4f * density));
        gridView.setNumColumns(1);
        gridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Places the popup at the touch point, shifted 100 dp to the left; e.g. a view at (0,1800), a
     * touch at (250,20) and density 2 give (50,1820).
     */
    public void showAtTouch(View v, MotionEvent event) {
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        offset.x = (int) (position[0] + event.getX() - 100 * density);
        offset.y = (int) (position[1] + event.getY());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offset.x, offset.y);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Builds a two-line, ellipsized cell for each label and wires a click to close the popup and
     * report the cell's position.
     */
    private class MoreKeysAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;
        private LayoutInflater inflater;

        public MoreKeysAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.more_keyboard_textview, null);
            }
            KeyTextView keyTextView = (KeyTextView) convertView.findViewById(R.id.more_key);
            // Reads the outer keys list, which is the list passed to the constructor.
            keyTextView.setText(keys.get(position));
            keyTextView.setWidth((int) (50 * density));
            keyTextView.setHeight((int) (38 * density));
            // Cells stay 50 dp wide, so long labels wrap onto a second line and are cut with an
            // ellipsis at the end.
            keyTextView.setSingleLine(false);
            keyTextView.setMaxLines(2);
            keyTextView.setMaxLines(2);
            keyTextView.setEllipsize(TextUtils.TruncateAt.END);

            // Only the exact style "Material Light" selects the light resources.
            if(terminalStyle.equals("Material Light")) {
                keyTextView.setTextColor(context.getResources().getColor(R.color.additional_keyboard_btn_text_color_light));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_light);
            } else {
                keyTextView.setTextColor(context.getResources().getColor(R.color.additional_keyboard_btn_text_color_dark));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_dark);
            }

            keyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs; if no listener is set, a
                    // tap only closes the popup.
                    dismissPopup();
                    if(listener != null)
                        listener.onItemClick(position);
                }
            });

            return convertView;
        }
    }
}
