/*
 * Reads snippets from the snippet table, adding a lookup by title and a conversion of the
 * non-deleted rows into SnippetItem objects.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public SnippetDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SNIPPET;
    }

    /** The snippet not deleted with this title, or null. */
    public SnippetDBModel getDBItemByLabel(String label) {
        // Searches the title column even though the parameter is called label; only one model
        // comes back even when several share the title.
        return getFirstNotDeletedWith("title", label);
    }

    /** Every snippet not deleted, to run. */
    public List<SnippetItem> getAllSnippetItems() {
        List<SnippetItem> items = new ArrayList<>();
        // Each snippet is wrapped one to one, so the list keeps the order in which
        // getItemListWhichNotDeleted returns the rows.
        for (SnippetDBModel snippet : getItemListWhichNotDeleted()) {
            items.add(new SnippetItem(snippet));
        }
        return items;
    }
}
