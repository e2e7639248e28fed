/*
 * An ArrayList of TeamMemberItem that can be carried in a Parcel. The Object-typed contains,
 * indexOf, lastIndexOf and remove first check the argument's type. Anything else yields false or
 * -1, and matching items are forwarded to typed overloads that call ArrayList. Writing puts an int
 * marker and then the list. Reading skips that int and then reads the items, so both sides must
 * keep this order.
 */
package com.server.auditor.ssh.client.models.teams;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TeamMemberItemList extends ArrayList<TeamMemberItem> implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild the list from a Parcel.
     */
    public static final Parcelable.Creator<TeamMemberItemList> CREATOR = new ItemListCreator();
    
    
    public TeamMemberItemList() {
        super();
    }
    
    public boolean contains(TeamMemberItem obj) {
        return super.contains(obj);
    }
    
    public int getSize() {
        return super.size();
    }
    
    public int indexOf(TeamMemberItem obj) {
        return super.indexOf(obj);
    }
    
    public int lastIndexOf(TeamMemberItem obj) {
        return super.lastIndexOf(obj);
    }
    
    /**
     * Index removal goes through removeAt to ArrayList.remove(int), which throws
     * IndexOutOfBoundsException for an index outside 0 to size - 1.
     */
    public final TeamMemberItem remove(int i) {
        return removeAt(i);
    }
    
    public TeamMemberItem removeAt(int i) {
        return super.remove(i);
    }
    
    public final int size() {
        return getSize();
    }
    
    @Override
    public final boolean contains(Object obj) {
        // null is not a TeamMemberItem, so contains(null) returns false even if a null element was
        // added.
        if (!(obj instanceof TeamMemberItem)) {
            return false;
        }
        return contains((TeamMemberItem)obj);
    }
    
    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof TeamMemberItem)) {
            return -1;
        }
        return indexOf((TeamMemberItem)obj);
    }
    
    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof TeamMemberItem)) {
            return -1;
        }
        return lastIndexOf((TeamMemberItem)obj);
    }
    
    public boolean remove(TeamMemberItem obj) {
        return super.remove(obj);
    }
    
    @Override
    public final boolean remove(Object obj) {
        // The typed remove removes only the first equal element and returns whether one was found.
        if (!(obj instanceof TeamMemberItem)) {
            return false;
        }
        return this.remove((TeamMemberItem)obj);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    // A marker value is written, followed by the list items.
    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeInt(1);
        parcel.writeList(this);
    }
    
    private static final class ItemListCreator implements Parcelable.Creator<TeamMemberItemList> {
        
        
        ItemListCreator() {
            super();
        }
        
        @Override
        public final TeamMemberItemList createFromParcel(android.os.Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads and discards the marker int written by writeToParcel, so readList starts at
            // the list data.
            parcel.readInt();
            TeamMemberItemList list = new TeamMemberItemList();
            // Items are read with TeamMemberItem's class loader and appended to the fresh, empty
            // list.
            parcel.readList(list, TeamMemberItem.class.getClassLoader());
            return list;
        }
        
        @Override
        public final TeamMemberItemList[] newArray(int size) {
            return new TeamMemberItemList[size];
        }
        
    }
    
}
