/*
 * Builds a draggable popup with a five-column grid of ten keys drawn from KeyLayouts, sized for
 * 50x38 dp cells. The constructor reads the terminal style, then calls BasePopup.setupPopup and
 * setupKeys, in that order, because setupKeys needs the grid that setupPopup inflates. Dragging
 * the grid moves the window and saves its top-left corner in shared preferences. show() places the
 * popup at that saved corner, or above the pressed key when none is stored. Each key cell carries
 * a KeyTag and the touch listener given through setTouchListener.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyLayouts;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

public class ArrowKeysPopup extends BasePopup {

    /**
     * Read by the adapter each time a cell is bound, so it must be set before the grid first draws
     * its cells.
     */
    private View.OnTouchListener listener;
    /**
     * Read once here, so a style change only shows in a newly built popup.
     */
    private String style;
    private AppSharedPreferences preferences;
    private Context context;

    public ArrowKeysPopup(Context context) {
        super(context);
        this.context = context;
        // Six key widths by three key heights around a 5x2 grid, e.g. density 2 gives 600x228 px.
        int width = (int) (50 * density * 6);
        int height = (int) (38 * density * 3);

        preferences = AppSettings.getInstance().getSharedPreferences();
        this.style = preferences.getString("terminal_style_setting", "Material Light");

        setupPopup(width, height, R.layout.popup_additional_grid_view);
        setupKeys();
    }

    @Override
    public void show(View v) {
        int x = preferences.getInt("arrow_keys_x_position_popup", 0);
        int y = preferences.getInt("arrow_keys_y_position_popup", 0);
        // Switched from the base class's INPUT_METHOD_FROM_FOCUSABLE before each showing.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Use the position saved after the popup was dragged, if any
        if(x != 0 || y != 0) {
            // Stored here as well so the base dismiss listener can reset the pressed key, as
            // BasePopup.show does.
            keyTextView = (KeyTextView) v;
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        } else {
            super.show(v);
        }
    }

    protected void setupKeys() {
        // The grid fills row by row, so the first five keys added form the top row and the last
        // five the bottom row.
        keys.add(KeyLayouts.mainKeys[4]);
        keys.add(KeyLayouts.mainKeys[2]);
        keys.add(KeyLayouts.mainKeys[5]);
        keys.add(KeyLayouts.mainKeys[6]);
        keys.add(KeyLayouts.extraKeys[7]);
        keys.add(KeyLayouts.mainKeys[0]);
        keys.add(KeyLayouts.mainKeys[3]);
        keys.add(KeyLayouts.mainKeys[1]);
        keys.add(KeyLayouts.mainKeys[7]);
        keys.add(KeyLayouts.extraKeys[5]);

        KeyAdapter adapter = new KeyAdapter(context, keys);
        gridView.setVerticalSpacing((int) (3.4f * density));
        gridView.setHorizontalSpacing((int) (3.4f * density));
        gridView.setNumColumns(5);
        gridView.setAdapter(adapter);
        // Dragging the grid moves the popup and stores its new position
        gridView.setOnTouchListener(new View.OnTouchListener() {
            // Touch point inside the grid at ACTION_DOWN; the popup is moved so that this point
            // stays under the finger.
            int orgX = 0, orgY = 0;
            int offsetX = 0, offsetY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    orgX = (int) event.getX();
                    orgY = (int) event.getY();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move that arrives without a prior down uses its own point as the grab
                    // offset.
                    if (orgX == 0 && orgY == 0) {
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                    }
                    // Raw screen position minus grab offset gives the window's new corner, e.g.
                    // down at (20,10) then raw (300,500) gives (280,490).
                    offsetX = (int) event.getRawX() - orgX;
                    offsetY = (int) event.getRawY() - orgY;
                    // A width and height of -1 keep the current size, so only the position
                    // changes.
                    popupWindow.update(offsetX, offsetY, -1, -1, true);
                    // Written on every move event; apply() saves in the background, and the last
                    // move wins.
                    preferences.edit()
                            .putInt("arrow_keys_x_position_popup", offsetX)
                            .putInt("arrow_keys_y_position_popup", offsetY)
                            .apply();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Cleared so the next drag records a fresh grab point.
                    orgX = 0;
                    orgY = 0;
                    // Not consumed, so the release still reaches other handlers.
                    return false;
                }
                return false;
            }
        });

    }

    public void setTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each key string to a KeyTextView cell in the arrow grid, taking style, size, colours
     * and touch handling from the outer popup.
     */
    private class KeyAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;
        private LayoutInflater inflater;

        KeyAdapter(Context context, List<String> items) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.more_keyboard_textview, null);
            }
            String key = items.get(position);
            KeyTextView keyTextView = (KeyTextView) convertView.findViewById(R.id.more_key);
            // KeyStyler runs first; the colour and background set below are applied after it and
            // replace whatever it set for those two.
            KeyStyler.applyBaseStyle(style, keyTextView);
            KeyStyler.applyKeyStyle(style, keyTextView, key, position, false);
            // Fixed 50x38 dp, matching the cell units used to size the window.
            keyTextView.setWidth((int) (50 * density));
            keyTextView.setHeight((int) (38 * density));
            // Only the exact value "Material Light" selects the light resources; any other style
            // gets the dark ones.
            if(style.equals("Material Light")) {
                keyTextView.setTextColor(ContextCompat.getColor(context, R.color.additional_keyboard_btn_text_color_light));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_light);
            } else {
                keyTextView.setTextColor(ContextCompat.getColor(context, R.color.additional_keyboard_btn_text_color_dark));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_dark);
            }
            // Position and key text travel with the view so the shared touch listener can tell
            // which key was pressed.
            keyTextView.setTag(new KeyTag(position, items.get(position)));
            keyTextView.setOnTouchListener(listener);
            return convertView;
        }
    }
}
