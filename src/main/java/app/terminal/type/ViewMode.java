/*
 * Listing modes that pair size or name order with hiding or showing dot-prefixed entries, as
 * sortFileList applies them.
 */
package app.terminal.type;

public enum ViewMode {
    Size_hide,
    Size_show,
    Abc_hide,
    Abc_show
}
