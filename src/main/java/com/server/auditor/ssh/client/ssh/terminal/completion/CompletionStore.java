/*
 * Keeps an in-memory list of completion candidates, sorted by text, built from the stored command
 * entries. The list is loaded once when the singleton is first requested, and updateItems extends
 * it later. Each command also adds the sub-candidates that findSubCandidates extracts with a
 * word-then-whitespace pattern.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import app.completion.Candidate;
import app.completion.SuggestionSource;

public final class CompletionStore implements SuggestionSource {

    private Pattern wordPattern = Pattern.compile("\\w+\\s+");
    private final List<Candidate> items;
    /**
     * Case-sensitive ordinal order of the text, so "Zsh" sorts before "apt".
     */
    private Comparator<Candidate> comparator = (o1, o2) -> o1.toString().compareTo(o2.toString());

    private static CompletionStore instance = null;

    private CompletionStore() {
        items = new CopyOnWriteArrayList<>();

        List<CompletionDBModel> cmd = ServiceLocator.getInstance().getCompletionDb().getItemList(null);
        updateItems(cmd);
        cmd.clear();
    }

    public static CompletionStore getInstance() {
        if (instance == null) instance = new CompletionStore();
        return instance;
    }

    @Override
    public List<Candidate> getSuggestions() {
        // Returns the live list; because it is copy-on-write, a reader iterating it sees a
        // snapshot.
        return items;
    }

    public synchronized void updateItems(List<CompletionDBModel> cmdList) {
        // New candidates are appended to the current ones without removing duplicates. The
        // combined list is then sorted and swapped in.
        List<Candidate> allItems = new ArrayList<>(items);
        for (CompletionDBModel model : cmdList) {
            // Null or empty commands are skipped.
            if (TextUtils.isEmpty(model.getCommand())) continue;

            Candidate wrappedModel = new Candidate(
                    model.getId(), model.getCommand(), model.getUseCounter()
            );

            allItems.add(wrappedModel);
            List<Candidate> subCan = wrappedModel.findSubCandidates(wordPattern);
            allItems.addAll(subCan);
        }

        Collections.sort(allItems, comparator);
        items.clear();
        items.addAll(allItems);
    }
}
