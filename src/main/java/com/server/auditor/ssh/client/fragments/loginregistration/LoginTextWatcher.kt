/*
 * Reports the field's full text to the login fragment's presenter as the email after every edit.
 * The before and on-change callbacks do nothing.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.text.Editable
import android.text.TextWatcher

class LoginTextWatcher(private val fragment: LoginFragment) : TextWatcher
{
    override fun afterTextChanged(editable: Editable?)
    {
        // A null editable becomes the string "null" through Kotlin's nullable toString.
        fragment.presenter.onEmailChanged(editable.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {

    }
}
