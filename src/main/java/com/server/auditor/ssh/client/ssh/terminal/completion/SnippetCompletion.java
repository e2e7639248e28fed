/*
 * Builds completion candidates from the saved snippets. The whole list is rebuilt from the snippet
 * database on construction and again on every getSuggestions call, so snippet edits appear in it.
 * Each snippet yields its script and its title as candidates. Each also adds the sub-candidates
 * that findSubCandidates extracts with a word-then-whitespace pattern, and the result is sorted by
 * text.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import app.completion.Candidate;
import app.completion.SuggestionSource;

public final class SnippetCompletion implements SuggestionSource {

    private Pattern wordPattern = Pattern.compile("\\w+\\s+");
    private List<Candidate> items;
    private Comparator<Candidate> comparator = (o1, o2) -> o1.toString().compareTo(o2.toString());

    private static SnippetCompletion instance = null;

    private SnippetCompletion() {
        items = new CopyOnWriteArrayList<>();
        rebuild();
    }

    public static SnippetCompletion getInstance() {
        if (instance == null) instance = new SnippetCompletion();
        return instance;
    }

    @Override
    public List<Candidate> getSuggestions() {
        rebuild();
        return items;
    }

    public void rebuild() {
        List<Candidate> list = new ArrayList<>();

        List<SnippetItem> snippets = ServiceLocator.getInstance().getSnippetDb().getAllSnippetItems();
        for (SnippetItem item : snippets) {
            // Scripts get 100 and titles get 200 in the slot the dictionaries fill from ratings.
            // Only the title carries the snippet id.
            Candidate script = new Candidate(item.getScript(), 100);
            list.add(script);

            List<Candidate> subCan = script.findSubCandidates(wordPattern);
            list.addAll(subCan);

            Candidate title = new Candidate(item.getTitle(), 200, item.getId());
            list.add(title);

            subCan = title.findSubCandidates(wordPattern);
            list.addAll(subCan);
        }
        Collections.sort(list, comparator);
        // Clearing and refilling changes the list in place, so references already handed out see
        // the new contents.
        items.clear();
        items.addAll(list);
    }
}
