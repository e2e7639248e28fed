/*
 * Runs the login, registration, recovery and team-login screens in one container, acting as the
 * view that LoginPresenter drives through LoginView2 callbacks. onCreate gets the presenter from
 * ViewModelProvider and hands it this view and the launching intent. Each callback does one of
 * four things: replaces the fragment in login_screen_root, adjusts the status bar, toggles touch
 * input, or updates the progress dialog or the 2FA dialog. Back presses and activity results go
 * back to the presenter. Both dialogs are lateinit: onCreate must run before the progress calls,
 * and userProfile2FaDialog must be assigned from outside before any 2FA callback.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.presenters.login.LoginPresenter
import com.server.auditor.ssh.client.presenters.login.LoginRegistrationPresenter
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper

class LoginActivity : Hilt_LoginActivity(), LoginPresenter.LoginView2
{
    private lateinit var presenter: LoginPresenter
    private lateinit var progressDialogBuilder: ProgressDialogHelper
    lateinit var userProfile2FaDialog: UserProfile2faDialog

    // From API 23 (M) on, this draws a transparent status bar with content laid out beneath it.
    // The given flags are combined with the fullscreen and stable layout flags. Older versions
    // fall back to the translucent-status window flag.
    private fun applyStatusBarFlags(activity: AppCompatActivity, flags: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            with(activity) {
                setWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true)
                setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
                window.statusBarColor = Color.TRANSPARENT
                window.decorView.systemUiVisibility = TransparentStatusBarActivity.systemUiFlags(flags) or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            with(activity) {
                setWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, false)
                setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
            }
        }
    }

    // Sets or clears one bit of the window's layout flags. Clearing uses "and flag.inv()", so only
    // that bit drops and the others stay. Assigning the attributes back is what makes the window
    // apply the change.
    private fun setWindowFlag(window: Window, flag: Int, enable: Boolean) {
        val winParams = window.attributes
        if (enable) {
            winParams.flags = winParams.flags or flag
        } else {
            winParams.flags = winParams.flags and flag.inv()
        }
        window.attributes = winParams
    }
    // The result is set before finish so that the calling activity receives it.
    override fun finishWithResult(resultCode: Int)
    {
        setResult(resultCode)
        finish()
    }

    override fun show2FaProgress()
    {
        // launchWhenStarted holds dialog updates until the activity is at least started, so a
        // presenter call made while stopped runs later instead of touching the UI.
        lifecycleScope.launchWhenStarted {
            userProfile2FaDialog.setLoading(true)
        }
    }

    override fun showLoginScreen()
    {
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_screen_root, LoginFragment())
            .commit()
        // Uses the stored status bar setting, whereas the registration and recovery screens pass a
        // fixed 1.
        applyStatusBarFlags(this, AppSettings.getInstance().statusBarVisibility)
    }

    override fun openIntentForResult(intent: Intent, requestCode: Int)
    {
        startActivityForResult(intent, requestCode)
    }

    override fun showProgress()
    {
        lifecycleScope.launchWhenStarted {
            // The isShowing check keeps repeated calls from opening a second progress dialog.
            if (!progressDialogBuilder.isShowing)
                progressDialogBuilder.show(this@LoginActivity)
        }
    }

    override fun set2FaErrorMessage(error: String)
    {
        lifecycleScope.launchWhenStarted {
            userProfile2FaDialog.setError(error)
        }
    }

    override fun showRegistrationScreen()
    {
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_screen_root, RegistrationFragment.create())
            .commit()
        applyStatusBarFlags(this, 1)
    }

    // Swaps in TeamLoginFragment and leaves the status bar flags unchanged.
    override fun showLocalDataDialog()
    {
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_screen_root, TeamLoginFragment())
            .commit()
    }

    override fun enableControls()
    {
        // Undoes disableControls by clearing FLAG_NOT_TOUCHABLE, which lets the window receive
        // touches again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun disableControls()
    {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideKeyboard()
    {
        // If nothing has focus, the decor view is used so that there is still a window token to
        // pass.
        val view = currentFocus ?: window.decorView
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun showResetPasswordScreen()
    {
        // Showing the reset-password screen is done by showing the login screen.
        showLoginScreen()
    }

    override fun openMainScreen()
    {
        // Ends this activity with result code 1 via finishWithResult.
        finishWithResult(1)
    }

    override fun showLoginFragment()
    {
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_screen_root, LoginFragment())
            .commit()
        applyStatusBarFlags(this, AppSettings.getInstance().statusBarVisibility)
    }

    override fun hide2FaProgress()
    {
        lifecycleScope.launchWhenStarted {
            userProfile2FaDialog.setLoading(false)
        }
    }

    override fun dismiss2FaProgress()
    {
        lifecycleScope.launchWhenStarted {
            userProfile2FaDialog.dismiss()
        }
    }

    override fun showMessage(message: String)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showRecoveryScreen()
    {
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_screen_root, LuckyLoginFragment())
            .commit()
        applyStatusBarFlags(this, 1)
    }

    override fun hideProgress()
    {
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing)
                progressDialogBuilder.dismiss()
        }
    }

    // super runs first, then the presenter gets the same request and result codes to act on.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed()
    {
        // super is not called, so back never closes the activity directly; the presenter decides
        // what happens.
        presenter.onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // When screenshot protection is on, FLAG_SECURE is set before the layout is inflated, so
        // the content is never shown without it.
        if (AppSettings.getInstance().isScreenshotProtectionEnabled)
            window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.login_activity_layout)
        progressDialogBuilder = ProgressDialogHelper(resources.getString(R.string.progressdialog_login))
        // ViewModelProvider returns the same presenter instance for this activity across
        // configuration changes.
        presenter = ViewModelProvider(this).get(LoginRegistrationPresenter::class.java)
        presenter.onMainViewCreated(this, intent)
    }

    override fun onDestroy()
    {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The isInitialized check is needed because the 2FA dialog may never have been assigned.
        // Reading it unassigned would throw.
        if (::userProfile2FaDialog.isInitialized && userProfile2FaDialog.isShowing)
            userProfile2FaDialog.dismiss()
        // progressDialogBuilder is assigned in onCreate, so it is expected to exist here.
        if (progressDialogBuilder.isShowing)
            progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    override fun showRequest2FAAuthyCode()
    {
        lifecycleScope.launchWhenStarted {
            // The code the user enters in the 2FA dialog goes to the presenter as the pin.
            userProfile2FaDialog.showAuthyCodePrompt { token ->
                presenter.onPinEntered(token)
            }
        }
    }

    override fun openEncryptionLink()
    {
        val link = getString(R.string.learn_more_about_encryption_link)
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // If no app can handle the view intent, the link is shown in an alert instead, so the user
        // still sees it.
        if (i.resolveActivity(packageManager) != null)
            startActivity(i)
        else
            AlertDialog.Builder(this)
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(link)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
