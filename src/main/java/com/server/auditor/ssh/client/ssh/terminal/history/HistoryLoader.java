/*
 * Builds snippet items in the background from a session's command history, one per distinct
 * command in first-seen order. Each item's title is the command's first whitespace-separated word.
 * Its third value counts down from the history size.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class HistoryLoader extends SnippetListLoader {

    private CommandHistoryFragment.HistoryCommandSource historySource;

    HistoryLoader(Context context, CommandHistoryFragment.HistoryCommandSource historySource) {
        super(context);

        this.historySource = historySource;
    }

    @Override
    public List<SnippetItem> loadInBackground() {
        List<SnippetItem> snippets = new ArrayList<>();

        List<String> originalItems = historySource.getCommands();

        // Null or empty history yields an empty list, never null.
        if(originalItems == null || originalItems.isEmpty()) return snippets;

        Collection<String> filteredItems = new HashSet<>();

        // Only the first occurrence of each command is kept, so history [ls, cd, ls] gives items
        // ls and cd.
        for(int i = 0; i < originalItems.size(); i++) {

            // take an unmatched command
            if(filteredItems.contains(originalItems.get(i))) {
                continue;
            }

            // and add to the filter
            filteredItems.add(originalItems.get(i));

            // split input
            String[] fragmentsOfCommand = originalItems.get(i).split("\\s+");

            String title = originalItems.get(i);

            // take first command fragment from string
            if(fragmentsOfCommand.length > 0) {
                title = fragmentsOfCommand[0];
            }

            // With three commands, indexes 0, 1 and 2 give 3, 2 and 1 here.
            snippets.add(new SnippetItem(
                    title,
                    originalItems.get(i),
                    originalItems.size() - i
            ));
        }

        return snippets;
    }

}
