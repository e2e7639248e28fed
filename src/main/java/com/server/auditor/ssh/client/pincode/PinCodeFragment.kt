/*
 * Drives a PIN entry screen with a ten-digit keypad, a backspace key and six position indicators,
 * acting as the view side of a presenter held in `PinScreenContract`. In `onViewCreated` it looks
 * up the keys and indicators, routes every key through one click handler that forwards a number to
 * the presenter, and then hands itself to the presenter through `openPinOptions` and
 * `bindPreferences`. The presenter calls back through the contract methods. Each callback queues
 * its UI change with `lifecycleScope.launchWhenStarted`, so the change runs only while the
 * fragment is at least STARTED and is dropped once its lifecycle is destroyed. The view arrays
 * must be filled before listeners are attached, and before any callback that touches `buttonArray`
 * runs.
 */
package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.keystore.storage.SecureStorage

class PinCodeFragment : Fragment(), PinScreenContract.PinOptionsScreen, PinScreenContract.BiometricView {

    private lateinit var keyValueStorage: SecureStorage
    internal lateinit var pinPresenter: PinScreenContract

    companion object

    /**
     * Array index does not equal the digit: indices 0 to 8 hold keys 1 to 9 and index 9 holds key
     * 0. Being `lateinit`, any read before `onViewCreated` throws
     * `UninitializedPropertyAccessException`.
     */
    internal lateinit var buttonArray: Array<Button>
    /**
     * Six entries each in `dotImages` and `dotUnderlines`, one per PIN position, with index 0 as
     * the first position.
     */
    internal lateinit var dotImages: Array<ImageView>
    internal lateinit var dotUnderlines: Array<View>
    /**
     * Every lookup ends in `!!`, so an id missing from the inflated layout throws
     * `NullPointerException` during `onViewCreated`.
     */
    private fun initButtons() {
        buttonArray = arrayOf(
                requireView().findViewById<Button>(R.id.buttonNumPin1)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin2)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin3)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin4)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin5)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin6)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin7)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin8)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin9)!!,
                requireView().findViewById<Button>(R.id.buttonNumPin0)!!
        )
    }

    private fun initListeners() {
        // One listener instance serves all eleven keys; `handleButtonClick` tells them apart by
        // view id.
        val listener = View.OnClickListener { v: View ->
            handleButtonClick(v)
        }

        for (button in buttonArray) {
            button.setOnClickListener(listener)
        }
        // Backspace shares the digit listener, so it reaches the `buttonBackSpace` branch of the
        // `when`.
        requireView().findViewById<ImageButton>(R.id.buttonBackSpace)!!
                .setOnClickListener(listener)

    }

    // Digits are passed as-is, backspace is passed as -1
    private fun handleButtonClick(v: View) {
        // Ids with no branch fall through silently. For example, tapping `buttonNumPin7` calls
        // `showAttemptsLeft(7)`.
        when (v.id) {
            R.id.buttonNumPin0 -> {
                pinPresenter.showAttemptsLeft(0)
            }
            R.id.buttonNumPin1 -> {
                pinPresenter.showAttemptsLeft(1)
            }
            R.id.buttonNumPin2 -> {
                pinPresenter.showAttemptsLeft(2)
            }
            R.id.buttonNumPin3 -> {
                pinPresenter.showAttemptsLeft(3)
            }
            R.id.buttonNumPin4 -> {
                pinPresenter.showAttemptsLeft(4)
            }
            R.id.buttonNumPin5 -> {
                pinPresenter.showAttemptsLeft(5)
            }
            R.id.buttonNumPin6 -> {
                pinPresenter.showAttemptsLeft(6)
            }
            R.id.buttonNumPin7 -> {
                pinPresenter.showAttemptsLeft(7)
            }
            R.id.buttonNumPin8 -> {
                pinPresenter.showAttemptsLeft(8)
            }
            R.id.buttonNumPin9 -> {
                pinPresenter.showAttemptsLeft(9)
            }
            R.id.buttonBackSpace -> {
                pinPresenter.showAttemptsLeft(-1)
            }
        }
    }

    private fun initDotImages() {
        dotImages = arrayOf(
                requireView().findViewById<ImageView>(R.id.imageDot1)!!,
                requireView().findViewById<ImageView>(R.id.imageDot2)!!,
                requireView().findViewById<ImageView>(R.id.imageDot3)!!,
                requireView().findViewById<ImageView>(R.id.imageDot4)!!,
                requireView().findViewById<ImageView>(R.id.imageDot5)!!,
                requireView().findViewById<ImageView>(R.id.imageDot6)!!
        )
    }

    private fun initDotUnderlines() {
        dotUnderlines = arrayOf(
                requireView().findViewById<View>(R.id.dotUnderline1)!!,
                requireView().findViewById<View>(R.id.dotUnderline2)!!,
                requireView().findViewById<View>(R.id.dotUnderline3)!!,
                requireView().findViewById<View>(R.id.dotUnderline4)!!,
                requireView().findViewById<View>(R.id.dotUnderline5)!!,
                requireView().findViewById<View>(R.id.dotUnderline6)!!
        )
    }

    override fun onSettingChanged(attemptIndex: Int, pressed: Boolean) {
        // The index, this fragment and the flag are packed into a `DotVisibilityUpdateTask`, which
        // runs as the suspended block once the fragment reaches STARTED.
        lifecycleScope.launchWhenStarted(DotVisibilityUpdateTask(attemptIndex, this, pressed))
    }

    override fun showRepeatPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen)!!.setText(R.string.repeat_code)
        }
    }

    override fun onOptionToggled(attemptIndex: Int, pressed: Boolean) {
        // Same queuing as `onSettingChanged`, but wrapped in `DotStateUpdateTask`.
        lifecycleScope.launchWhenStarted(DotStateUpdateTask(attemptIndex, this, pressed))
    }

    override fun showError(message: String) {
        lifecycleScope.launchWhenStarted {
            // The text is set before the label becomes visible, so the old message never shows.
            // `hideError` uses INVISIBLE rather than GONE, so the label keeps its layout space
            // either way.
            requireView().findViewById<AppCompatTextView>(R.id.error_text)!!.text = message
            requireView().findViewById<AppCompatTextView>(R.id.error_text)!!.visibility =  View.VISIBLE
        }
    }

    override fun enablePinButtons() {
        lifecycleScope.launchWhenStarted {
            // Mirror of `disablePinButtons`: the keypad card is shown again and all ten digits
            // plus backspace are re-enabled.
            val buttonGroup: CardView = requireView().findViewById<CardView>(R.id.numpad_view_group)!!
            buttonGroup.visibility = View.VISIBLE
            for (button in buttonArray) {
                button.isEnabled = true
            }
            requireView().findViewById<ImageButton>(R.id.buttonBackSpace)!!.isEnabled = true
        }
    }

    override fun hideError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.error_text)!!.visibility =  View.INVISIBLE
        }
    }

    override fun disablePinButtons() {
        // Keys are disabled as well as hidden, so a tap already in flight cannot reach the
        // presenter.
        lifecycleScope.launchWhenStarted {
            for (button in buttonArray) {
                button.isEnabled = false
            }
            requireView().findViewById<ImageButton>(R.id.buttonBackSpace)!!.isEnabled = false
            val buttonGroup: CardView = requireView().findViewById<CardView>(R.id.numpad_view_group)!!
            buttonGroup.visibility = View.INVISIBLE
        }
    }

    override fun showEnterOldPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            // `showConfirmPinCodeDescription` sets this same string resource.
            requireView().findViewById<TextView>(R.id.textInPinScreen)!!.setText(R.string.ssh_pin_code_enter_passcode_title)
        }
    }

    override fun showSetNewPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen)!!.setText(R.string.set_new_code)
        }
    }

    override fun setOptionsEnabled(enabled: Boolean) {
        // The flag and this fragment go into a `MasterPasswordButtonUpdateTask`, queued until
        // STARTED.
        lifecycleScope.launchWhenStarted(MasterPasswordButtonUpdateTask(enabled, this))
    }

    override fun showConfirmPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen)!!.setText(R.string.ssh_pin_code_enter_passcode_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyValueStorage = AppSettings.getInstance().keyValueStorage
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // `attachToRoot` is false because the fragment manager attaches the returned view to
        // `container` itself.
        return inflater.inflate(R.layout.pin_code_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arrays are filled first because `initListeners` iterates `buttonArray`. The presenter is
        // assigned later in this same main-thread call, so no click can be handled before
        // `pinPresenter` is set.
        initButtons()
        initDotImages()
        initDotUnderlines()
        initListeners()
        // The provider is scoped to the activity, so every fragment of that activity gets the same
        // `PinScreenViewModel` instance, and it outlives configuration changes. Assigning it to
        // `PinScreenContract` requires the view model to implement that contract.
        pinPresenter = ViewModelProvider(requireActivity()).get(PinScreenViewModel::class.java)
        pinPresenter.openPinOptions(this)
        // The fingerprint icon asks the presenter for the biometric prompt; its visibility is
        // controlled separately through `setBiometricState`.
        requireView().findViewById<ImageButton>(R.id.fingerprint_icon)!!
                .setOnClickListener { pinPresenter.showFingerprintPrompt() }
        pinPresenter.bindPreferences(this)
    }

    override fun setBiometricState(state: Int) {
        lifecycleScope.launchWhenStarted {
            // `state` is applied directly as a visibility value, so callers must pass
            // `View.VISIBLE`, `View.INVISIBLE` or `View.GONE`.
            requireView().findViewById<ImageButton>(R.id.fingerprint_icon)!!.visibility = state
        }
    }

    /**
     * Biometric messages reuse the error label, so they replace any PIN error shown at the time.
     */
    override fun showBiometricMessage(message: String) = showError(message)

    override fun showBiometricTitle(title: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen)!!.text = title
        }
    }

    /**
     * The count is shown as a bare number in the error label; for example, 3 attempts left shows
     * "3".
     */
    override fun setBiometricAttempts(attemptsLeft: Int) = showError(attemptsLeft.toString())
}
