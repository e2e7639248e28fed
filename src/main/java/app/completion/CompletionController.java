/*
 * Tracks the word being typed in a terminal screen buffer and drives a state machine of typing,
 * list and reset states that decides when to search and publish completions. handleChar and
 * onTextInput record the pending character and the cursor. maybeUpdate then compares the text
 * between wordStart and the cursor with the previously seen text to find where the pending
 * character landed. The active state trims out the word, queries CompletionFinder through
 * filterCandidates, and reports each Snapshot to the Listener. wordStart, pendingChar, currentText
 * and snapshots are package fields that the state classes read and write directly.
 */
package app.completion;

import android.text.TextUtils;

import app.terminal.core.KeyCode;
import app.terminal.core.KeyEncoder;
import app.terminal.screen.ElementUtils;
import app.terminal.screen.ScreenElement;
import app.terminal.type.OsType;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main component that provides text completion suggestions.
 * It extracts relevant information from keyboard events
 * and delegates tasks to {@link CompletionFinder}
 */
public class CompletionController {
    private Listener listener;
    private KeyInput keySource;
    Counter counter;
    private CompletionState typingState = new TypingState(this);
    private CompletionState listState = new ListState(this);
    private CompletionState resetState = new ResetState(this);
    private CompletionState state = typingState;
    /**
     * Buffer index that is the upper bound of the collected text; it is -1 until first set.
     */
    private AtomicInteger cursor = new AtomicInteger(-1);
    /**
     * Counts consecutive updates skipped because the cursor was ahead of the key count.
     */
    private AtomicInteger skipCount = new AtomicInteger(0);

    /**
     * Buffer index where the tracked word begins, or null when no word is tracked.
     */
    Integer wordStart = null;
    OsType mode = OsType.Unknown;
    LinkedList<Snapshot> snapshots = new LinkedList<>();
    /**
     * Text from wordStart to the cursor as of the last update; the next update diffs against it to
     * find the new character.
     */
    CharSequence currentText = "";
    Character pendingChar = null;

    private void updateCompletion() {
        int keyCount = keySource.getKeyCount();
        ScreenElement[] buffer = keySource.getKeys();

        // A control character is handed to the state as a key removal, and no diff is done.
        if (pendingChar != null && Character.isISOControl(pendingChar)) { // a control character (such as backspace) was typed
            state.onKeyRemoved(keyCount, buffer);
            return;
        }

        if (cursor.get() > keyCount && wordStart != null && wordStart < keyCount) {
            if (skipCount.incrementAndGet() < 3) {// cursor is ahead of the key count; skip up to two such updates
                return;
            }
        }
        // Any update that gets past the skip check clears the counter. It also moves the cursor to
        // the key count, so the collected text ends at the last key.
        skipCount.set(0);
        setCursor(keyCount);
        CharSequence finalText = collectTypedText(buffer);
        int lastIndex = -1;
        try {
            // If the lookup throws, the exception is logged and lastIndex stays -1, which leads to
            // onCancel below.
            lastIndex = findCompletionIndex(finalText);
        } catch (StringIndexOutOfBoundsException e) {
            ErrorReporter.INSTANCE.logException(e);
        }

        // Work goes on only when the pending character really sits at the found index. Otherwise
        // the state cancels, and ListState resets on cancel.
        if (!(lastIndex >= 0 && isPendingCharAt(finalText, lastIndex))) {
            state.onCancel();
        } else if (state.acceptsIndex(lastIndex)) {
            // trimInput may switch the state, so the confirm call below runs on the new state, for
            // example ListState right after a word starts.
            finalText = state.trimInput(lastIndex, finalText);
            pendingChar = null;
            if (wordStart != null && wordStart >= 0) {
                // When confirm returns false, the state has already reset, and currentText is not
                // refreshed.
                if (!state.confirm(keyCount, buffer, finalText))
                    return;
            } else {
                state.onCancel();
            }
        }

        currentText = collectTypedText(buffer);
    }

    /**
     * Normally returns the first index where currentText and finalText differ. When currentText is
     * empty, or both texts are equal while a character is pending, it prefers cursor minus 1 if
     * the character there is the pending one. For example, with cursor 3, finalText "cdx" and
     * pending 'x', it returns 2. A cursor of 0 makes charAt(-1) throw, which updateCompletion
     * catches.
     */
    private int findCompletionIndex(CharSequence finalText) {
        int lastIndex = org.apache.commons.lang3.StringUtils.indexOfDifference(currentText, finalText);
        Integer index = getIndexValue(this.cursor);
        if ((TextUtils.isEmpty(currentText) || (lastIndex == -1 && pendingChar != null))
                && index != null && index >= 0) {
            if (index >= 0
                    && finalText.length() > 0
                    && index <= finalText.length()
                    && Character.valueOf(finalText.charAt(index - 1)).equals(pendingChar))
                return index - 1;
        }
        return lastIndex;
    }

    private Integer getIndexValue(AtomicInteger atomicInt) {
        return atomicInt != null ? atomicInt.get() : null;
    }

    /**
     * Prepends matchLength buffer characters read backwards from just before wordStart; the index
     * is clamped at 0. For example, wordStart 5 and matchLength 2 prepend buffer[3] and then
     * buffer[4], in that order.
     */
    private String buildPrefix(ScreenElement[] buffer, String prefix, int matchLength) {
        int i = wordStart;
        StringBuilder sb = new StringBuilder(prefix);
        for (int j = 0; j < matchLength; j++) {
            if (--i < 0) {
                i = 0;
            }
            sb.insert(0, ElementUtils.getChar(buffer[i]));
        }
        prefix = sb.toString();
        return prefix;
    }

    /**
     * Walks the candidate's root text backwards from its offset and the buffer backwards from
     * wordStart, stopping at the first mismatch or when either index passes 0. Returns the offset
     * when every compared character matched. Returns -1 on a mismatch, when wordStart is null, or
     * when the walk starts beyond the buffer.
     */
    private int matchedLength(ScreenElement[] buffer, Candidate it) {
        if (wordStart == null) return -1;
        int i = wordStart;
        int j = it.getOffset();
        String fullText = it.root().toString();
        boolean equal = true;
        while (j >= 0 && equal && i >= 0) {
            char c = fullText.charAt(j);
            if (i >= buffer.length) {
                return -1;
            }
            equal = (c == ElementUtils.getChar(buffer[i]));
            if (equal) {
                --i;
                --j;
            }
        }
        if (equal) {
            return it.getOffset();
        }
        return -1;
    }

    void setCursor(int identifier) {
        cursor.set(identifier);
    }

    /**
     * Only records the character and cursor; the states return false, so the key is never reported
     * as consumed.
     */
    public synchronized boolean handleChar(char c, int identifier) {
        return state.onCharTyped(c, identifier);
    }

    /**
     * ListState.hasSuggestions can switch to the typing state as a side effect when the counter is
     * zero.
     */
    public synchronized void maybeUpdate() {
        if (state.hasSuggestions() && state.hasPending())
            updateCompletion();
    }

    public void reset() {
        state.reset();
    }

    void setState(CompletionState state) {
        this.state = state;
    }

    public void clearSnapshots() {
        this.snapshots.clear();
    }

    public synchronized void onTextInput(char[] chars, int identifier) {
        state.checkControlChars(chars);
        state.onCharsCommitted(chars, identifier);
    }

    public void onAccept() {
        state.onEnter();
    }

    /**
     * Collects characters from wordStart, or from 0 when it is null or negative, up to the cursor,
     * skipping indexes past the buffer. Returns an empty builder when the cursor is not past the
     * start.
     */
    CharSequence collectTypedText(ScreenElement[] buffer) {
        StringBuilder sb = new StringBuilder();
        Integer start = wordStart;
        if (start == null && this.cursor == null) return sb;
        if (start == null || start < 0) start = 0;
        Integer end = getIndexValue(this.cursor);
        if (end != null && end > start) {
            for (int index = start; index < end; index++) {
                if (buffer.length > index)
                    sb.append(ElementUtils.getChar(buffer[index]));
            }
        }
        return sb;
    }

    public CompletionState getTypingState() {
        return typingState;
    }

    CompletionState getResetState() {
        return resetState;
    }

    CompletionState getListState() {
        return listState;
    }

    boolean isBeyondWordStart(int cursor) {
        return wordStart != null && cursor > wordStart;
    }

    /**
     * lastIndex is relative to wordStart and must be the character just before the cursor. For
     * example, wordStart 4 and cursor 7 require lastIndex 2.
     */
    boolean isLastIndex(int lastIndex) {
        Integer index = getIndexValue(this.cursor);
        return index != null && wordStart != null &&
                lastIndex == index - wordStart - 1;
    }

    /**
     * True when the pending character is the first encoded backspace character and the given
     * cursor is exactly one below the stored cursor. pendingChar is non-null here because
     * updateCompletion checks it before calling onKeyRemoved.
     */
    boolean isBackspaceAt(int cursor) {
        Integer index = getIndexValue(this.cursor);
        return pendingChar.equals(KeyEncoder.encode(KeyCode.Key_BackSpace)[0])
                && index != null && index - cursor == 1;
    }

    boolean isPendingCharAt(CharSequence finalText, int cursor) {
        return pendingChar != null && finalText != null
                && finalText.length() != 0 && finalText.length() > cursor
                && pendingChar.equals(finalText.charAt(cursor));
    }

    void notifyReset() {
        if (listener != null)
            listener.onReset();
    }

    void notifySnapshot(Snapshot it) {
        if (listener != null)
            listener.onSnapshot(it);
    }

    public void applyItems(List<Candidate> candidates, String finalText) {
        state.onItemsReady(candidates, finalText);
    }

    /**
     * Scans left from cursor for a space and returns the index after it, or cursor when there is
     * none. For "ls foo" with cursor 4, the space at 2 gives 3. cursor must be below finalText's
     * length.
     */
    int findWordStart(CharSequence finalText, int cursor) {
        int i = cursor;
        boolean foundStart = false;
        while (!foundStart && i >= 0) {
            if (finalText.charAt(i) == ' ') {
                foundStart = true;
            } else
                --i;
        }
        return (foundStart && (i + 1 <= cursor)) ? i + 1 : cursor;
    }

    /**
     * Keeps each candidate whose match length is at least the largest seen so far in iteration
     * order, so earlier shorter matches may remain. A positive best match extends the prefix
     * backwards and moves wordStart left by the same amount before filterAndSort runs. Returns the
     * possibly extended prefix.
     */
    String filterCandidates(String finalText, Set<Candidate> candidates, List<Candidate> allCandidates, ScreenElement[] buffer) {
        List<Candidate> result = new ArrayList<>(candidates.size());
        int largestMatchLength = 0;
        for (Candidate it : candidates) {
            int matchLength = 0;
            if (it.getOffset() > 0)
                matchLength = matchedLength(buffer, it);
            if (matchLength >= largestMatchLength) {
                result.add(it);
                if (largestMatchLength < matchLength)
                    largestMatchLength = matchLength;
            }
        }

        if (largestMatchLength > 0) {
            finalText = buildPrefix(buffer, finalText, largestMatchLength);
            wordStart = wordStart - largestMatchLength;
        }
        applyItems(CompletionFinder.getInstance().filterAndSort(result, finalText, allCandidates), finalText);
        return finalText;
    }

    public void setCounter(Counter counter) {
        this.counter = counter;
    }

    public void setKeySource(KeyInput keySource) {
        this.keySource = keySource;
    }

    public void setMode(OsType mode) {
        this.mode = mode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A count of zero means no suggestions are wanted (see hasSuggestions).
     */
    public interface Counter {
        int getCount();
    }

    public interface Listener {
        void onSnapshot(Snapshot snapshot);

        void onReset();
    }

}
