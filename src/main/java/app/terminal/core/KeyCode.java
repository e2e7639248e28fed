package app.terminal.core;

/**
 * The special keys a terminal sends as sequences. The _APP variants are the cursor keys in
 * application cursor mode (DECCKM); the _VT100 / _XTERM variants of F5-F10 the two conventions.
 */
public enum KeyCode {
    Key_Esc,
    Key_BackSpace,
    Key_Delete,
    Key_Ctrl,
    Key_Alt,
    Key_UpArrow,
    Key_DownArrow,
    Key_RightArrow,
    Key_LeftArrow,
    Key_UpArrow_APP,
    Key_DownArrow_APP,
    Key_RightArrow_APP,
    Key_LeftArrow_APP,
    Key_Home,
    Key_End,
    Key_Home_APP,
    Key_End_APP,
    Key_Page_Up,
    Key_Page_Down,
    Key_F1,
    Key_F2,
    Key_F3,
    Key_F4,
    Key_F5_VT100,
    Key_F6_VT100,
    Key_F7_VT100,
    Key_F8_VT100,
    Key_F9_VT100,
    Key_F10_VT100,
    Key_F5_XTERM,
    Key_F6_XTERM,
    Key_F7_XTERM,
    Key_F8_XTERM,
    Key_F9_XTERM,
    Key_F10_XTERM,
    Key_F11_XTERM,
    Key_F12_XTERM
}
