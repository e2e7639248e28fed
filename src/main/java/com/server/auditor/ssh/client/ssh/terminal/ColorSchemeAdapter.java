/*
 * Backs a list of terminal color schemes in which each row is painted with that scheme's own text
 * and background colors, in the terminal font chosen in settings. One row, given by
 * selectedPosition, shows a selection marker. The count and the items come from the global
 * ColorSchemes name list, so a position indexes that list, and the item id is the position.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

import app.terminal.settings.ColorScheme;
import app.terminal.settings.ColorSchemes;

public class ColorSchemeAdapter extends BaseAdapter {

    private int selectedPosition;
    private Typeface typeface;

    public ColorSchemeAdapter(Context context, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Reads the "fontTerminal" preference and falls back to the bundled SourceCodePro asset.
        // The font loads once here, so a later font change shows only in a new adapter.
        String customFont = AppSettings.getInstance().getPreferences()
                .getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        typeface = Typeface.createFromAsset(context.getAssets(), customFont);
    }

    /**
     * Only stores the index; the list must be refreshed before the marker moves.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return ColorSchemes.schemeNames.size();
    }

    @Override
    public Object getItem(int position) {
        return ColorSchemes.schemeNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorScheme colorScheme = ColorSchemes.getScheme(ColorSchemes.schemeNames.get(position));
        View view = convertView;
        // A recycled row is reused as it is; a new row is inflated without a parent.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_scheme_dialog_item, null);
        }
        TextView text = (TextView) view.findViewById(R.id.text);
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        View layout = view.findViewById(R.id.selected_layout);
        // Rows are recycled, so both branches set the visibility, which keeps an old marker from
        // lingering on a reused row.
        if (selectedPosition == position) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        text.setTextColor(colorScheme.getForegroundColor(Color.WHITE, false));
        text.setBackgroundColor(colorScheme.getBackgroundColor(Color.WHITE));
        return view;
    }
}
