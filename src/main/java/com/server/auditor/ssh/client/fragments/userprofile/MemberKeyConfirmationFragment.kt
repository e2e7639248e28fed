/*
 * Shows the member's own public key and its SHA-256 fingerprint, both Base64-encoded on a single
 * line. onCreateView inflates the layout. onViewCreated then gets the view model, sets up the
 * toolbar, reads the key bytes from AppStorageHolder and fills the text views. Nothing is filled
 * in when no key is stored. After the fingerprint is shown, launchKeyCheck is queued on the QR
 * image view and starts a coroutine on the fragment's own single-thread dispatcher.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.AppStorageHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.util.concurrent.Executors

class MemberKeyConfirmationFragment : Fragment() {
    private lateinit var viewModel: PublicKeysViewModel
    /**
     * One-thread executor wrapped as a coroutine dispatcher, created with the fragment; the scope
     * made by launchKeyCheck runs on it.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    // setup toolbar
    private fun setupToolbar() {
        // Sets the title and back-arrow icon before handing the toolbar to the activity; the cast
        // requires the host to be an AppCompatActivity.
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.title = "Team public keys"
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationIcon(R.drawable.arrow_left_float_light)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(ViewIds.toolbar))
    }


    private fun launchKeyCheck() {
        // SupervisorJob keeps a failing child from cancelling the whole scope.
        val scope = CoroutineScope(dispatcher + SupervisorJob())

        scope.launch {
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.member_key_confirmation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model outlives a recreated view.
        viewModel = ViewModelProvider(this).get(PublicKeysViewModel::class.java)
        setupToolbar()
        // The member's personal public key (AppStorageHolder reads personal_public_key by getIv).
        val publicKey = AppStorageHolder.getInstance().iv
        // Without a stored key, the key, fingerprint and link views keep whatever the layout
        // defines.
        if (publicKey != null) {
            requireView().findViewById<AppCompatTextView>(ViewIds.public_key_text_view)!!.text =
                Base64.encodeToString(publicKey, Base64.NO_WRAP)

            // The fingerprint is the SHA-256 digest of the raw key bytes, always 32 bytes, which
            // NO_WRAP Base64 renders as one 44-character string.
            val md = MessageDigest.getInstance("SHA-256")
            if (md != null) {
                val digest = md.digest(publicKey)
                requireView().findViewById<AppCompatTextView>(ViewIds.fingerprint_text_view)!!.text =
                    Base64.encodeToString(digest, Base64.NO_WRAP)
                val link = Base64.encodeToString(digest, Base64.NO_WRAP)
                requireView().findViewById<AppCompatTextView>(ViewIds.link_text_view)!!.text = ""

                // post queues launchKeyCheck on the view's UI message queue, so it runs only after
                // onViewCreated has returned.
                requireView().findViewById<ImageView>(ViewIds.qr_code_image_view)!!.post {
                    launchKeyCheck()
                }
            }

        }
    }
}
