/*
 * Holds the username error messages Gson reads from the "username" key of a bad-request response,
 * and lets them pass between Android components in a Parcel. writeToParcel writes only the list
 * and CREATOR reads it back, so both must change together.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CheckUsernameBadRequest(
        @SerializedName(value = "username") val mEmailErrors: List<String>) : Parcelable {

    fun getUsernameError(): String? {
        // Only the first message is shown; an empty list gives null instead of an index error.
        return if (mEmailErrors.isNotEmpty()) mEmailErrors[0] else null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(mEmailErrors)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckUsernameBadRequest> = object : Parcelable.Creator<CheckUsernameBadRequest> {
            override fun createFromParcel(parcel: Parcel): CheckUsernameBadRequest {
                // A null list from the parcel becomes empty, so getUsernameError then returns
                // null.
                return CheckUsernameBadRequest(parcel.createStringArrayList() ?: emptyList())
            }

            override fun newArray(size: Int): Array<CheckUsernameBadRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
