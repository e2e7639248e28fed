package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public ShortcutsTrainDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public ShortcutsTrainDBModel createItemFromCursor(Cursor cursor) {
        return new ShortcutsTrainDBModel(cursor);
    }

    @Override
    protected String getTable() {
        return Table.SHORTCUT_TRAINS;
    }

    /** The smallest order of the trains kept, 0 when there are none (a new train goes before it). */
    public double getMinOrder() {
        try (Cursor cursor = mContentResolver.query(getUri(), new String[]{"MIN(train_order)"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
        }
        return 0;
    }

    /** The kept trains in their order, as the key groups of the shortcuts screen and of the terminal's keys row. */
    public List<KeyGroup> getKeyGroups() {
        List<ShortcutsTrainDBModel> trains = new ArrayList<>(getItemListWhichNotDeleted());
        trains.sort(Comparator.comparingDouble(ShortcutsTrainDBModel::getOrder));
        List<KeyGroup> groups = new ArrayList<>();
        for (int i = 0; i < trains.size(); i++) {
            ShortcutsTrainDBModel train = trains.get(i);
            groups.add(new KeyGroup(train.getIdInDatabase(), i, train.getKeys(), train.getOrder()));
        }
        return groups;
    }
}
