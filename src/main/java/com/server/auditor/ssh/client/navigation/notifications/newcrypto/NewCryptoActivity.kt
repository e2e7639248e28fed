package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity

// The screen that holds the migration to the new encryption, opened from the notifications list (extra
// "action_id": the notification's action) and from the in-app message link. The flow starts by asking the
// user's current password; its screens share the NewCryptoViewModel of this activity.
class NewCryptoActivity : TransparentStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_crypto_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.new_crypto_container, NewCryptoEnterPasswordFragment())
                .commit()
        }
    }
}
