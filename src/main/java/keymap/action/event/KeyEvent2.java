package keymap.action.event;

/** The terminal action bound to a gesture (volume key, fingerprint swipe, shake), by its setting value ("Disabled" for none). */
public class KeyEvent2 {
    private final String action;

    public KeyEvent2(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
