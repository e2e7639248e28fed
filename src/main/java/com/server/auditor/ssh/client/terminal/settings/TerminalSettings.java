/*
 * Gathers what a terminal view needs from preferences, the font asset, the display and an optional
 * connection and its host. The constructor first lets ExecSessionConfig read the keepalive
 * settings. It then fills the emulator config (typeface, pixel text size, colours, backspace,
 * hotkeys) and this class's own fields. Next it sizes the grid, either from the given dimensions
 * or by measuring a glyph on the default display. Finally it lets connection and host values
 * override the colour scheme and font size. Results are read back through the getters.
 */
package com.server.auditor.ssh.client.terminal.settings;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.utils.groupconfig.PropertiesLoader;
import com.valmenex.terminal.utils.logging.ErrorReporter;

import java.util.Arrays;
import java.util.List;

import app.terminal.settings.ColorSchemes;

public class TerminalSettings extends ExecSessionConfig {

    /**
     * Fallback geometry, kept when the sizes are not all supplied and no WindowManager is
     * available.
     */
    private int width = 480;
    private int height = 640;
    private int columns = 80;
    private int rows = 20;

    private String colorScheme;

    private final String emulationKey;
    private int fontSize;
    private String fontFamily;
    private int historySize;

    /**
     * The library's emulator config, fully qualified because it shares this class's simple name.
     * It receives pixel sizes, while fontSize keeps the unscaled setting.
     */
    private final app.terminal.settings.TerminalSettings emulatorConfig = new app.terminal.settings.TerminalSettings();

    private int swipeTimer;

    /**
     * Passes null for all four dimensions, so the grid is measured from the display or left at the
     * defaults.
     */
    public TerminalSettings(AppSharedPreferences preferences,
                            AssetManager assets,
                            Connection connection,
                            float density) {
        this(preferences, assets, connection, null, null, null, null, density);
    }

    /**
     * Maps the stored hotkeys value to its position in the terminal_hotkeys_setting_value array. A
     * value missing from the array yields -1.
     */
    private int findHotkeysIndex(AppSharedPreferences preferences) {
        Context context = TermiusApplication.getContext();

        String hotkeysSetting = preferences.getString(
                context.getString(R.string.settings_key_hotkeys_settings),
                context.getString(R.string.settings_hotkeys_default_value)
        );

        List<String> hotkeysValues = Arrays.asList(
                context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value)
        );

        return hotkeysValues.indexOf(hotkeysSetting);
    }

    public TerminalSettings(AppSharedPreferences preferences,
                            AssetManager assets,
                            Connection connection,
                            Integer width,
                            Integer height,
                            Integer columns,
                            Integer rows,
                            float density) {
        super(preferences);
        String fontName = preferences.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        fontFamily = fontName;

        Typeface typeface = Typeface.create(Typeface.createFromAsset(assets, fontName),
                Typeface.NORMAL);
        emulatorConfig.setTypeface(typeface);

        try {
            // An unparsable stored value is logged and replaced by 125.
            swipeTimer = Integer.parseInt(preferences.getString("swipe_timer_serverauditor", "125"));
        } catch (NumberFormatException ex) {
            swipeTimer = 125;
            ErrorReporter.INSTANCE.logException(ex);
        }

        String fontSizeInString = preferences.getString("fontSize", "8");
        String sizeBackBuffer = preferences.getString("sizeBackBuffer", "1000");

        // Defaults are opaque black text on opaque white, a translucent green cursor and a
        // translucent black selection.
        int colorFont = preferences.getInt("colorFont", 0xff000000);
        int colorBack = preferences.getInt("colorBack", 0xffffffff);
        int colorCursor = preferences.getInt("colorCursor", Color.argb(50, 0, 0xFF, 0));
        int colorSelection = preferences.getInt("colorSelection", Color.argb(100, 0, 0, 0));

        try {
            historySize = Integer.parseInt(sizeBackBuffer);
        } catch (NumberFormatException ex) {
            historySize = Integer.parseInt("1000");
        }

        int fontSize;

        try {
            fontSize = Integer.parseInt(fontSizeInString);
        } catch (NumberFormatException ex) {
            fontSize = Integer.parseInt("8");
        }

        // The accepted range is 2 to 72 inclusive. Text size is scaled by density and truncated,
        // e.g. 8 at density 2.75 gives 22 px, while 100 falls back to 12 (33 px).
        if (fontSize <= 72 && fontSize >= 2) {
            emulatorConfig.setTextSize((int) (fontSize * density));
            this.fontSize = fontSize;
        } else {
            emulatorConfig.setTextSize((int) (12.0f * density));
            this.fontSize = 12;
        }

        // A connection font size other than null or -1 replaces the pixel text size, but
        // this.fontSize only changes further down.
        if (null != connection
                && connection.getFontSize() != null
                && connection.getFontSize() != -1) {

            emulatorConfig.setTextSize((int) (connection.getFontSize() * density));
        }

        emulatorConfig.setBackgroundColor(colorBack);
        emulatorConfig.setForegroundColor(colorFont);
        emulatorConfig.setCursorColor(colorCursor);
        emulatorConfig.setSelectionColor(colorSelection);

        this.emulationKey = preferences.getString("emulationkey", "xterm-256color");

        this.colorScheme = preferences.getString("color_scheme_settings", ColorSchemes.getDefaultName());

        // Backspace mode is false unless the connection stores its own value.
        emulatorConfig.setBackspaceType(false);
        if (null != connection
                && connection.getBackspaceType() != null) {

            emulatorConfig.setBackspaceType(connection.getBackspaceType());
        }

        emulatorConfig.setHotkeysMode(findHotkeysIndex(preferences));

        // All four dimensions must be non-null to be used; if any one is missing, all of them are
        // measured instead.
        if (height != null && width != null && columns != null && rows != null) {
            this.height = height;
            this.width = width;
            this.columns = columns;
            this.rows = rows;
        } else {
            float CHAR_WIDTH[] = {0};
            WindowManager wm = (WindowManager) TermiusApplication.getContext()
                    .getSystemService(TermiusApplication.WINDOW_SERVICE);
            if (null != wm) {
                Display display = wm.getDefaultDisplay();

                Paint paint = new Paint();
                paint.setTextSize(emulatorConfig.getTextSize());
                paint.setTypeface(emulatorConfig.getTypeface());
                // The width of "X" is taken as the cell width, and bottom minus top of the font
                // metrics as the line height.
                paint.getTextWidths("X", CHAR_WIDTH);

                int w = (int) CHAR_WIDTH[0];

                int h = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
                Point size = new Point();
                display.getSize(size);
                this.width = size.x;
                this.height = size.y;
                // Integer division drops partial cells, e.g. a 1080x2280 display with 22 px cells
                // and 30 px lines gives 49 columns and 76 rows. The measured width must be at
                // least one pixel, since a zero divisor throws.
                this.columns = this.width / w;
                this.rows = this.height / h;
            }
        }

        Host host = null;
        // The host is only looked up for a connection with a host ID, so a non-null host below
        // implies a non-null connection.
        if (connection != null && connection.getHostId() != null) {
            host = ServiceLocator.getInstance()
                    .getSyncManager()
                    .getHost(connection.getHostId());
        }
        
        if (host != null) {
            // ssh and local get the group SSH defaults with any telnet config cleared. telnet gets
            // the group telnet defaults with the SSH config cleared. Other types leave the host
            // unchanged.
            switch (connection.getType()) {
                case ssh:
                case local:
                    GroupSshConfigs.applyGroupSshDefaults(host);
                    host.setConfig(ConnectionType.telnet, null);
                    break;
                case telnet:
                    PropertiesLoader.applyGroupTelnetDefaults(host);
                    host.setConfig(ConnectionType.ssh, null);
                    break;
                default:
                    break;
            }

            // Colour scheme precedence is the connection, then the host, then the preference or
            // the ColorSchemes default.
            if (!TextUtils.isEmpty(connection.getColorScheme())) {
                this.colorScheme = connection.getColorScheme();
            } else if (!TextUtils.isEmpty(host.getColorScheme())) {
                this.colorScheme = host.getColorScheme();
            }

            // Font size takes any non-null connection value, -1 included, before falling back to
            // the host's, so it can differ from the text size set earlier.
            if (connection.getFontSize() != null) {
                this.fontSize = connection.getFontSize();
            } else if (host.getFontSize() != null) {
                this.fontSize = host.getFontSize();
            }
        } else if (connection != null) {
            if (!TextUtils.isEmpty(connection.getColorScheme())) {
                this.colorScheme = connection.getColorScheme();
            }

            if (connection.getFontSize() != null) {
                this.fontSize = connection.getFontSize();
            }
        }
    }

    public int getHistorySize() {
        return historySize;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public int getColumns() {
        return columns;
    }

    public int getSwipeTimer() {
        return swipeTimer;
    }

    public String getEmulationKey() {
        return emulationKey;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getRows() {
        return rows;
    }

    public app.terminal.settings.TerminalSettings getEmulatorConfig() {
        return emulatorConfig;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
