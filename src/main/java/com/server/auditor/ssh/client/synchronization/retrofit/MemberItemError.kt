/*
 * Lists the error messages reported for one invite's email field.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class MemberItemError(@SerializedName("email") val email: List<String>)
