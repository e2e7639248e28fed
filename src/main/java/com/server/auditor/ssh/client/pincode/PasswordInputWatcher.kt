/*
 * TextWatcher that runs after each edit of the master password field. It copies the whole text
 * into a char array, round-trips it through CharBytesConverter, and passes the resulting bytes to
 * the fragment's pinPresenter.showStoredPin.
 */
package com.server.auditor.ssh.client.pincode

import android.text.Editable
import android.text.TextWatcher
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import java.util.Arrays

class PasswordInputWatcher(private val fragment : MasterPasswordUnlockFragment) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // A null editable skips everything, while an empty one still sends a zero-length array.
        editable?.let {
            // Intermediate buffers are wiped so the typed password does not stay in memory
            val chars = CharArray(it.length)
            editable.getChars(0, editable.length, chars, 0)
            var bytes = CharBytesConverter.toBytes(chars)
            Arrays.fill(chars, '\u0000')
            val chars2 = CharBytesConverter.toChars(bytes)
            bytes.fill(0)
            bytes = CharBytesConverter.toBytes(chars2)
            Arrays.fill(chars2, '\u0000')
            // Ownership of this last byte array passes to the presenter, and it is not wiped here.
            fragment.pinPresenter.showStoredPin(bytes)
        }
    }
}
