/*
 * Wraps the string's text in a new Editable made by the platform's default factory.
 */
package com.server.auditor.ssh.client.utils

import android.text.Editable

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)
