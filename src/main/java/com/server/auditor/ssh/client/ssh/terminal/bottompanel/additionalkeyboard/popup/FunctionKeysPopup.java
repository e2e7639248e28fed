/*
 * Shows F1 through F12 as a two-row grid of six columns above the pressed key. The constructor
 * sizes the window from the shared screen metrics, clamps it to the screen width, and calls
 * setupPopup before setupKeys so the grid exists when its adapter is set. Each cell carries a
 * KeyTag with its position and label, plus the listener given through setTouchListener.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

public class FunctionKeysPopup extends BasePopup {

    private View.OnTouchListener listener;

    public FunctionKeysPopup(Context context) {
        super(context);
        // Seven key widths for six columns; e.g. at density 3 this is 1050 px, which becomes 720
        // px on a 720 px-wide screen.
        int width = (int) (50 * density * 7);
        // Three key heights hold the two rows with the 3.4 dp spacing.
        int height = (int) (38 * density * 3);
        setupPopup(width > screenWidth ? screenWidth : width, height, R.layout.popup_additional_grid_view);
        setupKeys();
    }

    @Override
    public void show(View v) {
        // Set before every showing, replacing the base class's INPUT_METHOD_FROM_FOCUSABLE.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        super.show(v);
    }

    protected void setupKeys() {
        // Labels run F1 to F12, so position p in the grid holds F(p+1).
        for (int i = 1; i <= 12; i++) {
            keys.add(String.format("F%d", i));
        }

        FunctionKeysAdapter adapter = new FunctionKeysAdapter(context, keys);
        gridView.setVerticalSpacing((int) (3.4f * density));
        gridView.setHorizontalSpacing((int) (3.4f * density));
        gridView.setNumColumns(6);
        gridView.setAdapter(adapter);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each label to a styled KeyTextView cell with the popup's touch listener.
     */
    private class FunctionKeysAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;
        private LayoutInflater inflater;

        FunctionKeysAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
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
            // Reads the outer keys list, which is the same list object this adapter was given.
            keyTextView.setText(keys.get(position));
            keyTextView.setWidth((int) (50 * density));
            keyTextView.setHeight((int) (38 * density));

            // Only the exact style "Material Light" selects the light resources.
            if(terminalStyle.equals("Material Light")) {
                keyTextView.setTextColor(ContextCompat.getColor(context, R.color.additional_keyboard_btn_text_color_light));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_light);
            } else {
                keyTextView.setTextColor(ContextCompat.getColor(context, R.color.additional_keyboard_btn_text_color_dark));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_dark);
            }
            // The tag lets the shared touch listener know which function key was touched, e.g.
            // position 4 with text F5.
            keyTextView.setTag(new KeyTag(position, keys.get(position)));
            // Taken when the cell is bound, so setTouchListener must be called before the grid
            // draws.
            keyTextView.setOnTouchListener(listener);

            return convertView;
        }
    }
}
