/*
 * Checks the terminal's autocomplete dictionaries and its clipboard controller under Robolectric.
 * One test reads each dictionary's suggestion list and gathers the word fragments of two commands
 * into a set. The other drives copyToClipboard on a view built inside a real activity, watching
 * the system clipboard, the view's copy mode and a callback counter.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.server.auditor.ssh.client.ssh.terminal.completion.DefaultDictionary;
import com.server.auditor.ssh.client.ssh.terminal.completion.MikrotikDictionary;
import com.valmenex.terminal.view.TerminalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.completion.Candidate;

/**
 * In-terminal tools: the autocomplete dictionaries load the commands and ratings of their
 * raw files; the clipboard controller copies a selection and leaves copy mode, and copies nothing
 * for an empty selection.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalToolsTest {

    @Test
    public void dictionariesHoldTheCommandsOfTheirFiles() {
        List<Candidate> shell = DefaultDictionary.getInstance().getSuggestions();
        // The exact counts of 8 and 5 pin each whole list, so a command added to or dropped from a
        // dictionary's data fails here even when the contains checks still pass.
        assertEquals(8, shell.size());
        assertTrue(shell.contains(new Candidate("tail -f", 5)));
        // contains goes through Candidate's equals, so both the text and the number must match a
        // loaded entry.
        assertFalse(shell.contains(new Candidate("/ip address print", 10)));

        List<Candidate> mikrotik = MikrotikDictionary.getInstance().getSuggestions();
        assertEquals(5, mikrotik.size());
        assertTrue(mikrotik.contains(new Candidate("/ip address print", 10)));
        assertFalse(mikrotik.contains(new Candidate("ls", 10)));

        // the words after the first of two commands are two suggestions, though they stand at the same place
        Set<Candidate> words = new HashSet<>();
        for (String command : new String[]{"git status", "cat foobar"}) {
            // The fragments go into a HashSet, which drops duplicates by Candidate's equals and
            // hashCode, so the count of 2 holds only if the two commands give fragments that
            // differ.
            words.addAll(new Candidate(command, 1).findSubCandidates(Pattern.compile("\\w+\\s+")));
        }
        assertEquals(2, words.size());
    }

    @Test
    public void copyPutsTheSelectionOnTheClipboardAndEndsCopyMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TerminalView terminalView = new TerminalView(activity);
        TerminalClipboardController controller = new TerminalClipboardController(activity, terminalView);
        // A one-slot array lets the lambda change the counter, because a captured local int must
        // be effectively final.
        int[] finished = {0};
        controller.setCallback(() -> finished[0]++);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The empty selection runs first, while the clipboard is still empty, so a false
        // hasPrimaryClip shows that nothing was copied.
        controller.copyToClipboard(0, "");
        assertFalse(clipboard.hasPrimaryClip());

        // Copy mode is switched on first, so the false isCopyMode below shows that the copy itself
        // ended it.
        terminalView.setCopyMode(true);
        controller.copyToClipboard(0, "uptime");
        assertEquals("uptime", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(terminalView.isCopyMode());
        // The count covers everything since setCallback: the empty copy, the copy-mode switch and
        // the real copy.
        assertEquals(2, finished[0]);
        assertTrue(clipboard.hasPrimaryClip());
    }
}
