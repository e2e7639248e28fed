/*
 * State active while a word is tracked and suggestion lists are built. It accepts only a change at
 * the last typed position, searches on each confirmed keystroke, and records a Snapshot per
 * result. It steps back through snapshots on backspace, and any other mismatch resets.
 */
package app.completion;

import app.terminal.screen.ScreenElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ListState extends TypingState {
    ListState(CompletionController controller) {
        super(controller);
    }

    @Override
    boolean acceptsIndex(int lastIndex) {
        return controller.isLastIndex(lastIndex);
    }

    @Override
    void onCancel() {
        reset();
    }

    /**
     * A zero counter leaves list mode and notifies the listener, but keeps wordStart and the
     * snapshots.
     */
    @Override
    boolean hasSuggestions() {
        boolean result = super.hasSuggestions();
        if (!result) {
            controller.notifyReset();
            controller.setState(controller.getTypingState());
        }
        return result;
    }

    @Override
    void onCharsCommitted(char[] newText, int cursor) {
        // keep the last char pending and append the rest to the current text
        if (controller.wordStart != null) {
            controller.pendingChar = newText[newText.length - 1];
            controller.currentText = new StringBuilder(controller.currentText)
                    .append(String.valueOf(newText), 0, newText.length - 1).toString();
            // The cursor moves past the appended characters but not the pending one. For example,
            // cursor 10 with three committed characters becomes 12.
            controller.setCursor(cursor + newText.length - 1);
        } else
            super.onCharsCommitted(newText, cursor);
    }

    @Override
    void onItemsReady(List<Candidate> candidates, String finalText) {
        // A non-empty result moves to ResetState so that Enter is handled. An empty result stays
        // in list state.
        Snapshot it = new Snapshot(controller.wordStart, finalText, candidates);
        controller.snapshots.add(it);
        if (candidates.size() > 0) {
            controller.setState(controller.getResetState());
        } else {
            controller.setState(controller.getListState());
        }
        controller.notifySnapshot(it);
    }

    @Override
    boolean confirm(int cursor, ScreenElement[] buffer, CharSequence finalText) {
        // Searches only when the cursor is past wordStart. Items from all earlier snapshots are
        // passed along so filterAndSort can avoid repeating them.
        if (cursor - controller.wordStart > 0) {
            String finalString = finalText.toString();
            List<Candidate> allCandidates = new ArrayList<>(controller.snapshots.size() * 3);
            for (Snapshot it : controller.snapshots)
                allCandidates.addAll(it.getItems());
            Set<Candidate> candidates = CompletionFinder.getInstance().search(finalString, controller.mode);
            controller.filterCandidates(finalString, candidates, allCandidates, buffer);
            return true;
        } else {
            reset();
            return false;
        }
    }

    @Override
    void onKeyRemoved(int cursor, ScreenElement[] buffer) {
        // Anything other than a backspace just behind the cursor, with the cursor past the word
        // start, resets.
        if (!controller.isBackspaceAt(cursor) || !controller.isBeyondWordStart(cursor)) {
            reset();
        } else {
            controller.pendingChar = null;
            if (controller.snapshots.size() > 0) {
                // Drops the newest snapshot and re-sends the previous one's text and items under
                // the current wordStart. It resets when no snapshot is left.
                controller.snapshots.removeLast();
                if (controller.snapshots.size() > 0) {
                    Snapshot it = new Snapshot(controller.wordStart, controller.snapshots.getLast().getText(), controller.snapshots.getLast().getItems());
                    controller.currentText = controller.collectTypedText(buffer);
                    controller.notifySnapshot(it);
                } else {
                    reset();
                }
            } else {
                reset();
            }
        }
    }

    @Override
    CharSequence trimInput(int cursor, CharSequence finalText) {
        return finalText;
    }
}
