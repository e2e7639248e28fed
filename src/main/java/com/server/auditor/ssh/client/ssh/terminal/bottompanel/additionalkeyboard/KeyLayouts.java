package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/** The keys of the extra-keys row, by the labels the shortcuts table stores. */
public final class KeyLayouts {
    /** The cursor keys: ArrowKeysPopup lays them out as Home ↑ End PgUp / ← ↓ → PgDn. */
    public static final String[] mainKeys = {"←", "→", "↑", "↓", "Home", "End", "PgUp", "PgDn"};
    public static final String[] extraKeys = {"Esc", "Tab", "Ctrl", "Alt", "Fn", "Del", "More", "Backspace"};

    /** Modifiers: act on the next key, or stay on when locked. */
    public static final String[] stateKeys = {"Ctrl", "Alt"};
    /** Keys that open a popup and stay marked while it shows. */
    public static final String[] toggleKeys = {"Fn", "Arrows", "More"};

    public static final String[] ARRAY_ADDITIONAL_CONTROL = {"Esc", "Tab", "Backspace", "Del"};
    public static final String[] ARRAY_ADDITIONAL_DIFFERENT_STATE = stateKeys;
    public static final String[] ARRAY_ADDITIONAL_TWO_STATE = {"Fn", "Arrows"};
    public static final String[] ARRAY_ARROWS_KEYS = mainKeys;
    public static final String[] ARRAY_FN_KEYS = {"F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"};
    public static final String[] ARRAY_TERMINAL_INPUT_KEY = {"^C", "^L", "^X", "^Z"};
    public static final String[] ARRAY_ADDITIONAL_RELATED_KEYS = {":", ".", "/", "$", "-", "?", "Space"};
    public static final String[] ARRAY_POPUP_KEYS = {"More"};
    public static final String[] ARRAY_QA_DEBUG_CONTROL = {"Snippets", "Paste"};
    public static final String[] ARRAY_PRO_KEYS_ONLY = {"Snippets"};
    public static final String[] ARRAY_PRO_PROMOTED_KEYS = {"Snippets", "Paste", "Arrows", "Fn"};
    public static final String[] ARRAY_DEFAULT_KEYS = {
            "Esc", "Tab", "Ctrl", "Alt",
            "Arrows", "Fn", "-", "/",
            "↑", "↓", "←", "→",
            "^C", "^Z", "Home", "End"};

    private KeyLayouts() {
    }
}
