package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public IdentityDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public IdentityDBModel createItemFromCursor(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.IDENTITY;
    }

    /** The saved identity with this local id, ready to sign in with; null if there is none. */
    public Identity getApplicationModel(long id) {
        IdentityDBModel model = getItemByLocalId(id);
        return model == null ? null : model.convertToIdentity();
    }

    /** The identities the user saved (visible ones, not those kept inside a host's settings), not deleted. */
    public List<Identity> getItemsForBaseAdapter() {
        List<Identity> identities = new ArrayList<>();
        for (IdentityDBModel model : getItemList("is_visible=1 AND " + NOT_DELETED)) {
            identities.add(model.convertToIdentity());
        }
        return identities;
    }

    /** Whether another saved identity, not deleted, has the same title. */
    public boolean checkOnRepeatInNotDeletedItems(IdentityDBModel identity) {
        String title = identity.getTitle() == null ? "" : identity.getTitle();
        return getItemCount("title=" + DatabaseUtils.sqlEscapeString(title) + " AND is_visible=1 AND "
                + NOT_DELETED + " AND _id!=" + identity.getIdInDatabase()) > 0;
    }
}
