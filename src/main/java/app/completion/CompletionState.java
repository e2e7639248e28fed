/*
 * Base of the completion states. Each state holds the controller and edits its package fields
 * directly. The defaults record the pending character and cursor. reset clears the tracked word,
 * pending character, text and snapshots, notifies the listener, and returns to the typing state.
 */
package app.completion;

import app.terminal.screen.ScreenElement;
import java.util.List;

abstract class CompletionState {
    CompletionController controller;

    CompletionState(CompletionController controller) {
        this.controller = controller;
    }

    void reset() {
        controller.wordStart = null;
        controller.pendingChar = null;
        controller.currentText = "";
        controller.snapshots.clear();
        controller.notifyReset();
        controller.setState(controller.getTypingState());
    }

    void onCharsCommitted(char[] chars, int cursor) {
        controller.setCursor(cursor);
    }

    /**
     * Each control character in the committed text triggers its own reset.
     */
    void checkControlChars(char[] newText) {
        for (char c : newText) {
            if (Character.isISOControl(c)) {
                controller.reset();
            }
        }
    }

    /**
     * Returns false, and no state shown overrides this method.
     */
    boolean onCharTyped(char c, int cursor) {
        controller.pendingChar = c;
        controller.setCursor(cursor);
        return false;
    }

    abstract boolean acceptsIndex(int lastIndex);

    void onCancel() {
    }

    abstract boolean hasPending();

    abstract boolean hasSuggestions();

    void onEnter() {
    }

    abstract CharSequence trimInput(int cursor, CharSequence finalText);

    abstract void onItemsReady(List<Candidate> candidates, String prefix);

    abstract boolean confirm(int cursor, ScreenElement[] buffer, CharSequence finalText);

    abstract void onKeyRemoved(int cursor, ScreenElement[] buffer);
}
