/*
 * Builds three spinners: sizes 4 to 40, the ColorSchemes scheme names, and the fonts of the
 * parallel FontArray/FontValues resources. Each spinner is preselected from values set through the
 * setters, which must therefore be called before the view is created. Apply hands the chosen size,
 * scheme id and font to the callback, then pops the fragment.
 */
package com.server.auditor.ssh.client.selector;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.terminal.settings.ColorSchemes;

// The terminal's font size, colour scheme and font: for the app's settings (newInstance(true): starts from the
// stored settings) or for a host or group (starts from its values, else from the inherited "saved" ones).
// Apply hands the choice to the callback and closes the screen.
public class FontSettingsFragment extends BaseFragment {

    private static final String ARG_FROM_SETTINGS = "from_settings";
    /**
     * Inclusive bounds of the size list: 37 entries, with "4" at position 0.
     */
    private static final int MIN_FONT_SIZE = 4;
    private static final int MAX_FONT_SIZE = 40;

    public interface SettingsListener {
        void onSettingsChosen(Integer size, String colorSchemeId, FontChoice fontChoice);
    }

    // A terminal font: its name as shown and its asset path (the "fontTerminal" setting).
    public static final class FontChoice {
        public final String fontPath;
        public final String fontName;

        public FontChoice(String fontPath, String fontName) {
            this.fontPath = fontPath;
            this.fontName = fontName;
        }
    }

    private SettingsListener callback;
    private String selectedScheme;
    private Integer selectedFontSize;
    /**
     * A saved value is used only where the matching selected value is null.
     */
    private String savedScheme;
    private Integer savedFontSize;
    private boolean hideSizeLabels;

    public static FontSettingsFragment newInstance(boolean fromSettings) {
        FontSettingsFragment fragment = new FontSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_SETTINGS, fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(SettingsListener callback) {
        this.callback = callback;
    }

    public void setSelectedScheme(String selectedScheme) {
        this.selectedScheme = selectedScheme;
    }

    public void setSelectedFontSize(Integer selectedFontSize) {
        this.selectedFontSize = selectedFontSize;
    }

    public void setSavedScheme(String savedScheme) {
        this.savedScheme = savedScheme;
    }

    public void setSavedFontSize(Integer savedFontSize) {
        this.savedFontSize = savedFontSize;
    }

    public void setHideSizeLabels(boolean hideSizeLabels) {
        this.hideSizeLabels = hideSizeLabels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_settings_fragment_layout, container, false);
        String[] fontNames = getResources().getStringArray(R.array.FontArray);
        String[] fontPaths = getResources().getStringArray(R.array.FontValues);
        List<String> sizes = new ArrayList<>();
        for (int size = MIN_FONT_SIZE; size <= MAX_FONT_SIZE; size++) {
            sizes.add(Integer.toString(size));
        }
        List<String> schemes = ColorSchemes.schemeNames;

        // Selected values win over saved ones. With both null, the size spinner stays on its first
        // entry and the scheme falls back to the default scheme.
        String scheme = selectedScheme != null ? selectedScheme : savedScheme;
        Integer fontSize = selectedFontSize != null ? selectedFontSize : savedFontSize;
        // Host and group screens always start on the first font; only the app settings path reads
        // a stored font.
        String fontPath = fontPaths[0];
        // From the app settings, the stored preferences replace all three starting values,
        // whatever was passed through the setters.
        if (getArguments() != null && getArguments().getBoolean(ARG_FROM_SETTINGS)) {
            SharedPreferences preferences = AppSettings.getInstance().getPreferences();
            scheme = preferences.getString("color_scheme_settings", ColorSchemes.getDefaultScheme());
            // The size is stored as a string; a missing one reads as 8.
            fontSize = Integer.valueOf(preferences.getString("fontSize", "8"));
            fontPath = preferences.getString("fontTerminal", fontPaths[0]);
        }

        Spinner sizeSpinner = setupSpinner(view, R.id.font_size_spinner, sizes,
                fontSize == null ? null : fontSize.toString());
        Spinner schemeSpinner = setupSpinner(view, R.id.color_scheme_spinner, schemes,
                scheme == null ? ColorSchemes.getDefaultScheme() : scheme);
        Spinner fontSpinner = setupSpinner(view, R.id.font_spinner, Arrays.asList(fontNames),
                fontNames[Math.max(0, Arrays.asList(fontPaths).indexOf(fontPath))]);
        view.findViewById(R.id.font_size_label).setVisibility(hideSizeLabels ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.font_settings_apply_button).setOnClickListener(v -> {
            // One position indexes both arrays, so the path and the name come from the same entry.
            int font = fontSpinner.getSelectedItemPosition();
            if (callback != null) {
                callback.onSettingsChosen(Integer.valueOf((String) sizeSpinner.getSelectedItem()),
                        (String) schemeSpinner.getSelectedItem(), new FontChoice(fontPaths[font], fontNames[font]));
            }
            // Pops even when no callback is set, so Apply always closes the screen.
            getParentFragmentManager().popBackStack();
        });
        return view;
    }

    private Spinner setupSpinner(View root, int id, List<String> values, String selected) {
        Spinner spinner = root.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(root.getContext(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A value missing from the list, such as size 50 (above the limit of 40), gives -1 and
        // leaves the spinner on its first entry.
        int position = selected == null ? -1 : values.indexOf(selected);
        if (position >= 0) {
            spinner.setSelection(position);
        }
        return spinner;
    }
}
