/*
 * Holds the suggestion items and produces the flat list, with section separators, that the adapter
 * reads through getItems, getItem and getItemCount. setItems loads command-style suggestions into
 * templateItems and recent items into allItems, then shows allItems at once. Each filter(query)
 * call lowercases and tokenises the query and decides which ssh/mosh/telnet templates apply. It
 * then resets the working list to the templates and narrows it token by token. When filtering is
 * off, the working list is replaced by allItems instead. rebuildItems finally re-adds separators
 * wherever the section title resource changes.
 */
package com.server.auditor.ssh.client.suggestions;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.suggestions.item.SeparatorItem;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SuggestionFilter {

    private static final String[] EMPTY_ARGS = new String[0];
    private static final SuggestionItem sshTemplate =
            SuggestionItemFactory.createPrefix("ssh [user@]host[:port]", R.string.suggestions, "ssh ");
    private static final SuggestionItem moshTemplate =
            SuggestionItemFactory.createPrefix("mosh [user@]host[:port]", R.string.suggestions, "mosh ");
    private static final SuggestionItem telnetTemplate =
            SuggestionItemFactory.createPrefix("telnet [-l user] host [port]", R.string.suggestions, "telnet ");

    private final List<SuggestionItem> filteredItems = new ArrayList<>();
    private final List<SuggestionItem> templateItems = new ArrayList<>();

    private final List<SuggestionItem> allItems = new ArrayList<>();
    private final List<SuggestionItem> currentItems = new ArrayList<>();

    /**
     * Chooses the source in applyFilter: false shows allItems unchanged, true narrows
     * templateItems by the tokens.
     */
    private boolean filtering;
    /**
     * Records the tokens of the most recent filter call; it stays null until filter runs.
     */
    private String[] lastTokens = null;

    // Inserts a section separator before the item when its section differs from the previous one
    private void addWithSeparator(SuggestionItem item) {
        // A separator is skipped when the previous item has the same section id, or when the item
        // has id 0. The first item always gets one. Example: sections A, A, B give Sep(A), a1, a2,
        // Sep(B), b1.
        if (filteredItems.size() != 0 && (filteredItems.get(filteredItems.size() - 1).getTextResId() == item.getTextResId() || item.getTextResId() == 0)) {
            filteredItems.add(item);
        } else {
            filteredItems.add(new SeparatorItem(item.getTextResId(), null));
            filteredItems.add(item);
        }
    }

    /**
     * Each call narrows currentItems again, so across the loop in filter an item must match every
     * token. It returns the live currentItems list, not a copy.
     */
    private Collection<SuggestionItem> applyFilter(String token) {
        if (!isFiltering()) {
            currentItems.clear();
            currentItems.addAll(allItems);
        } else {
            List<SuggestionItem> result = new ArrayList<>();
            for (SuggestionItem sItem : currentItems) {
                if (sItem.matches(token))
                    result.add(sItem);
            }
            currentItems.clear();
            currentItems.addAll(result);
        }
        return currentItems;
    }

    // Shows all command templates for an empty query, otherwise only those matching the first token
    private void updateTemplates(String[] tokens) {
        // Inserting at index 0 in the order telnet, mosh, ssh leaves ssh first for an empty query.
        // The contains checks stop duplicates across repeated calls.
        if (tokens.length == 0) {
            if (!templateItems.contains(telnetTemplate))
                templateItems.add(0, telnetTemplate);

            if (!templateItems.contains(moshTemplate))
                templateItems.add(0, moshTemplate);

            if (!templateItems.contains(sshTemplate))
                templateItems.add(0, sshTemplate);

        } else {
            // Tests whether the template's command word contains the first token. For "sh", ssh
            // and mosh stay and telnet is removed. A query with a leading space splits into an
            // empty first token, which every template contains.
            if (moshTemplate.getTitle().toString().split(" ")[0].contains(tokens[0])) {
                if (!templateItems.contains(moshTemplate))
                    templateItems.add(0, moshTemplate);
            } else {
                templateItems.remove(moshTemplate);
            }

            if (telnetTemplate.getTitle().toString().split(" ")[0].contains(tokens[0])) {
                if (!templateItems.contains(telnetTemplate)) {
                    templateItems.add(0, telnetTemplate);
                }
            } else {
                templateItems.remove(telnetTemplate);
            }

            if (sshTemplate.getTitle().toString().split(" ")[0].contains(tokens[0])) {
                if (!templateItems.contains(sshTemplate)) {
                    templateItems.add(0, sshTemplate);
                }
            } else {
                templateItems.remove(sshTemplate);
            }

        }
    }

    /**
     * Clears and refills filteredItems from the filtered collection, running every item through
     * the separator logic.
     */
    private void rebuildItems(Collection<? extends SuggestionItem> applyFilter) {
        filteredItems.clear();
        for (SuggestionItem sItem : applyFilter) {
            addWithSeparator(sItem);
        }
    }

    /**
     * Resetting currentItems to templateItems makes every filter call start from the full template
     * set rather than from the previous results.
     */
    private void applyTokens(String[] tokens) {
        updateTemplates(tokens);

        lastTokens = tokens;
        currentItems.clear();
        currentItems.addAll(templateItems);
        filteredItems.clear();
    }

    /**
     * Adding to both lists makes the item a candidate whether filtering is on or off. Discovered
     * services arrive this way.
     */
    void addItem(SuggestionItem item) {
        templateItems.add(item);
        allItems.add(item);
    }

    /**
     * Example: "SSH prod" becomes the tokens "ssh" and "prod", and when filtering only templates
     * matching both survive. tokenResults ends up as the list returned by the last applyFilter
     * call.
     */
    public final void filter(String query) {
        Collection<SuggestionItem> results = new ArrayList<>();
        // ENGLISH keeps lowercasing the same whatever the device locale, which avoids
        // locale-specific mappings such as the Turkish dotted i.
        String filterString = query.toLowerCase(Locale.ENGLISH);
        if (filterString.isEmpty()) {
            applyTokens(EMPTY_ARGS);
            results.addAll(applyFilter(""));
        } else {
            String[] tokens = filterString.split("\\s+");
            applyTokens(tokens);
            Collection<SuggestionItem> tokenResults = new ArrayList<>();
            for (String token : tokens) {
                tokenResults = applyFilter(token);
            }
            results.addAll(tokenResults);
        }
        rebuildItems(results);
    }

    public SuggestionItem getItem(int position) {
        return filteredItems.get(position);
    }

    public List<SuggestionItem> getItems() {
        return filteredItems;
    }

    public String[] getLastTokens() {
        return lastTokens;
    }

    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Shows allItems straight away without templates; the templates only take part once filter is
     * called.
     */
    void setItems(List<SuggestionItem> suggestions, List<SuggestionItem> recent) {
        this.templateItems.clear();
        this.templateItems.addAll(suggestions);

        allItems.clear();
        allItems.addAll(recent);

        filteredItems.clear();

        for (SuggestionItem item : allItems) {
            addWithSeparator(item);
        }
    }

    public boolean isFiltering() {
        return filtering;
    }

    void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }
}
