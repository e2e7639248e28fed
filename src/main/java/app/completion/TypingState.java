/*
 * Initial state, waiting for a non-space character to start a word. It accepts any change index
 * and confirms without searching. trimInput starts a word by clearing snapshots, finding the word
 * start and switching to list state.
 */
package app.completion;

import app.terminal.screen.ScreenElement;
import java.util.List;

class TypingState extends CompletionState {
    TypingState(CompletionController controller) {
        super(controller);
    }

    @Override
    boolean hasPending() {
        return controller.pendingChar != null;
    }

    @Override
    boolean hasSuggestions() {
        return controller.counter.getCount() != 0;
    }

    @Override
    CharSequence trimInput(int cursor, CharSequence finalText) {
        // A space leaves the text unchanged and stays in typing state. For example, "ls fo" at
        // index 4 sets wordStart 3 and trims to "fo".
        if (!controller.pendingChar.equals(' ')) {
            controller.snapshots.clear();
            controller.wordStart = controller.findWordStart(finalText, cursor);
            finalText = finalText.subSequence(controller.wordStart, finalText.length());
            controller.setState(controller.getListState());
        }
        return finalText;
    }

    @Override
    void onKeyRemoved(int cursor, ScreenElement[] buffer) {
        reset();
    }

    @Override
    boolean acceptsIndex(int lastIndex) {
        return true;
    }

    @Override
    void onItemsReady(List<Candidate> candidates, String prefix) {
    }

    @Override
    boolean confirm(int cursor, ScreenElement[] buffer, CharSequence finalText) {
        return true;
    }
}
