/*
 * Holds one team member's email, role, access flag and pending-invite flag, and carries them
 * between Android components as a Parcelable. writeToParcel and ParcelCreator must keep the same
 * order: two strings, then two ints where 1 stands for true.
 */
package com.server.auditor.ssh.client.models.teams

import android.os.Parcel
import android.os.Parcelable

data class TeamMemberItem(
    val email: String,
    val role: String,
    val isAccessGranted: Boolean,
    val isPendingInvite: Boolean,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(email)
        out.writeString(role)
        out.writeInt(if (isAccessGranted) 1 else 0)
        out.writeInt(if (isPendingInvite) 1 else 0)
    }

    private class ParcelCreator : Parcelable.Creator<TeamMemberItem> {
        /**
         * Reads fields in write order; any nonzero int becomes true. A null string fails at !!.
         */
        override fun createFromParcel(source: Parcel): TeamMemberItem {
            return TeamMemberItem(
                email = source.readString()!!,
                role = source.readString()!!,
                isAccessGranted = source.readInt() != 0,
                isPendingInvite = source.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<TeamMemberItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TeamMemberItem> = ParcelCreator()
    }
}
