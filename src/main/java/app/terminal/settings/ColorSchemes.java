/*
 * Keeps a fixed, ordered table of built-in colour schemes keyed by lower-case name, and resolves
 * any stored name to one of them. A static block fills the table once when the class loads, and
 * the read-only name list is then taken from it. Every lookup goes through normalize and falls
 * back to the default scheme when the name is unknown or null.
 */
package app.terminal.settings;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The built-in colour schemes, by their (lower-case) names as stored in settings and hosts. */
public final class ColorSchemes {
    /**
     * LinkedHashMap keeps insertion order, so schemeNames lists the schemes in the order the
     * static block adds them.
     */
    private static final Map<String, ColorScheme> SCHEMES = new LinkedHashMap<>();
    /**
     * Must equal one of the names added below, otherwise getScheme returns null for an unknown
     * name.
     */
    private static final String DEFAULT_NAME = "monokai";

    static {
        add(new ColorScheme("monokai", 0xFFF8F8F2, 0xFF272822, 0xFFF8F8F0, new int[]{
                0xFF272822, 0xFFF92672, 0xFFA6E22E, 0xFFF4BF75, 0xFF66D9EF, 0xFFAE81FF, 0xFFA1EFE4, 0xFFF8F8F2,
                0xFF75715E, 0xFFF92672, 0xFFA6E22E, 0xFFF4BF75, 0xFF66D9EF, 0xFFAE81FF, 0xFFA1EFE4, 0xFFF9F8F5}));
        add(new ColorScheme("xterm", Color.rgb(229, 229, 229), Color.BLACK, Color.rgb(229, 229, 229), new int[]{
                0xFF000000, 0xFFCD0000, 0xFF00CD00, 0xFFCDCD00, 0xFF0000EE, 0xFFCD00CD, 0xFF00CDCD, 0xFFE5E5E5,
                0xFF7F7F7F, 0xFFFF0000, 0xFF00FF00, 0xFFFFFF00, 0xFF5C5CFF, 0xFFFF00FF, 0xFF00FFFF, 0xFFFFFFFF}));
        add(new ColorScheme("solarized dark", 0xFF839496, 0xFF002B36, 0xFF93A1A1, new int[]{
                0xFF073642, 0xFFDC322F, 0xFF859900, 0xFFB58900, 0xFF268BD2, 0xFFD33682, 0xFF2AA198, 0xFFEEE8D5,
                0xFF002B36, 0xFFCB4B16, 0xFF586E75, 0xFF657B83, 0xFF839496, 0xFF6C71C4, 0xFF93A1A1, 0xFFFDF6E3}));
        add(new ColorScheme("solarized light", 0xFF657B83, 0xFFFDF6E3, 0xFF586E75, new int[]{
                0xFF073642, 0xFFDC322F, 0xFF859900, 0xFFB58900, 0xFF268BD2, 0xFFD33682, 0xFF2AA198, 0xFFEEE8D5,
                0xFF002B36, 0xFFCB4B16, 0xFF586E75, 0xFF657B83, 0xFF839496, 0xFF6C71C4, 0xFF93A1A1, 0xFFFDF6E3}));
        add(new ColorScheme("material light", 0xFF232322, 0xFFEAEAEA, 0xFF16AFCA, new int[]{
                0xFF212121, 0xFFB7141F, 0xFF457B24, 0xFFF6981E, 0xFF134EB2, 0xFF560088, 0xFF0E717C, 0xFFEFEFEF,
                0xFF424242, 0xFFE83B3F, 0xFF7ABA3A, 0xFFFFEA2E, 0xFF54A4F3, 0xFFAA4DBC, 0xFF26BBD1, 0xFFD9D9D9}));
    }

    /**
     * Java runs static initialisers in textual order. Because this is declared after the static
     * block, the copy sees all five schemes; placed above it, the list would be empty.
     */
    public static final List<String> schemeNames = Collections.unmodifiableList(new ArrayList<>(SCHEMES.keySet()));

    private ColorSchemes() {
    }

    private static void add(ColorScheme scheme) {
        // A second scheme with the same name replaces the first.
        SCHEMES.put(scheme.getSchemeName(), scheme);
    }

    /** A stored scheme name in the form the schemes are kept under (lower case). */
    public static String normalize(String name) {
        // A fixed locale keeps the result independent of the device language; for example "
        // Solarized Dark " becomes "solarized dark". Null stays null, and the map lookup for null
        // finds nothing, so the default is used.
        return name == null ? null : name.trim().toLowerCase(Locale.ENGLISH);
    }

    /** The scheme of that name, or the default scheme for an unknown name. */
    public static ColorScheme getScheme(String name) {
        // The returned scheme is the shared instance from the table, so setColor on it changes it
        // for every later caller; ColorScheme.clone gives an independent copy.
        ColorScheme scheme = SCHEMES.get(normalize(name));
        return scheme != null ? scheme : SCHEMES.get(DEFAULT_NAME);
    }

    public static ColorScheme getByName(String name) {
        return getScheme(name);
    }

    public static ColorScheme fromName(String name) {
        return getScheme(name);
    }

    public static String getDefaultName() {
        return DEFAULT_NAME;
    }

    public static String getDefaultScheme() {
        return DEFAULT_NAME;
    }

    public static String getDefaultColorScheme() {
        return DEFAULT_NAME;
    }
}
