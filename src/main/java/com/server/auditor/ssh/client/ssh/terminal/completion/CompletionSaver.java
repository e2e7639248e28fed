/*
 * Stores the words of entered commands as completion entries in the database; it is built as a
 * Runnable to be handed to a worker. run counts the words not yet stored and adds them to the
 * in-memory CompletionStore. It then bulk inserts them with their occurrence counts and the
 * current time. Last, it trims old rows when the table holds more than 5000 entries.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.content.ContentValues;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class CompletionSaver implements Runnable {

    private List<String> words;
    private CompletionDBAdapter dbAdapter;

    public CompletionSaver(List<String> items) {
        this.words = items;
        ServiceLocator locator = ServiceLocator.getInstance();
        this.dbAdapter = locator.getCompletionDb();
    }

    /**
     * Deletes rows whose updated_at is older than 9 months, then 8, down to 1. It stops at the
     * first cutoff that removes anything, even if more than 5000 rows remain. With 5200 rows and
     * none older than 9 months, an 8-month cutoff that deletes 300 rows ends the loop.
     */
    private void trimOldEntries() {
        int month = 9; // start with entries older than 9 months
        while (getEntryCount() > 5000) {
            if ( month < 1) break;
            Calendar date = Calendar.getInstance();
            date.add(Calendar.MONTH, -month);
            String condition = String.format(
                    Locale.ENGLISH, "%s < %d", "updated_at", date.getTimeInMillis()
            );
            int count = dbAdapter.remove(condition);
            if (count > 0) {
                Timber.d("completion removed %d", count);
                break;
            } else month--;
        }
    }

    /**
     * Get total entries in db
     * @return int count of completion entries
     */
    private int getEntryCount() {
        return dbAdapter.getItemCount(null);
    }

    /**
     * Count words from the command list that are not stored in the db yet.
     * @return map of new items to their counts
     */
    private Map<CompletionDBModel, Integer> countNewWords() {
        // The whole table is loaded into a set. Lookups rely on CompletionDBModel's equals and
        // hashCode matching a needle built from the word.
        Set<CompletionDBModel> oldItems = new HashSet<>(
                dbAdapter.getItemList(null)
        );
        Map<CompletionDBModel, Integer> newItems = new HashMap<>();
        for (String word : words) {
            CompletionDBModel needle = new CompletionDBModel(word, 0L);
            // Words already stored are skipped, not incremented. For ["ls", "ls", "pwd"] with none
            // stored, the result is ls mapped to 2 and pwd to 1.
            if (!oldItems.contains(needle)) {
                if (newItems.containsKey(needle)) newItems.put(needle, newItems.get(needle) + 1);
                else newItems.put(needle, 1);
            }
        }
        return newItems;
    }

    private void saveCounts(Map<CompletionDBModel, Integer> items, long timestamp) {
        ContentValues[] values = new ContentValues[items.size()];
        int i = 0;
        for (Map.Entry<CompletionDBModel, Integer> item : items.entrySet()) {
            CompletionDBModel word = item.getKey();
            // The map keys themselves become the inserted rows, carrying the count as their use
            // counter.
            word.setUseCounter(item.getValue());
            word.setUpdated(timestamp);
            values[i] = word.toContentValues();
            i += 1;
        }
        dbAdapter.bulkInsert(values);
    }

    @Override
    public void run() {
        //Check for new items in selection
        Map<CompletionDBModel, Integer> newItems = countNewWords();
        List<CompletionDBModel> items = new ArrayList<>(newItems.size());
        items.addAll(newItems.keySet());
        CompletionStore.getInstance().updateItems(items);
        saveCounts(newItems, System.currentTimeMillis());
        trimOldEntries();
    }
}
