package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import java.util.Arrays

// Hands the typed password of the migration's password screen to its presenter, encoded (the hex of its
// UTF-8 bytes, as bytes); the intermediate buffers are wiped.
class HexInputWatcher(private val fragment: NewCryptoEnterPasswordFragment) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        editable?.let {
            val chars = CharArray(it.length)
            editable.getChars(0, editable.length, chars, 0)
            var bytes = CharBytesConverter.toBytes(chars)
            Arrays.fill(chars, '\u0000')
            val chars2 = CharBytesConverter.toChars(bytes)
            bytes.fill(0)
            bytes = CharBytesConverter.toBytes(chars2)
            Arrays.fill(chars2, '\u0000')
            ViewModelProvider(fragment.requireActivity()).get(NewCryptoViewModel::class.java)
                .onPasswordEdit(bytes)
        }
    }
}
