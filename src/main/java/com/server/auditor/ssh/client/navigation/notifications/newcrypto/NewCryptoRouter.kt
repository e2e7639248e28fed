package com.server.auditor.ssh.client.navigation.notifications.newcrypto

// Leads the main view of the migration from screen to screen and keeps the screen shown last, so that a
// main view made anew (after a configuration change) gets it back.
class NewCryptoRouter {

    private var currentScreen: NewCryptoNavigation? = null

    fun navigateTo(view: NewCryptoPresenter.MainView, screen: NewCryptoNavigation) {
        show(view, screen, false)
    }

    fun replaceScreen(view: NewCryptoPresenter.MainView, screen: NewCryptoNavigation) {
        show(view, screen, true)
    }

    fun openScreen(view: NewCryptoPresenter.MainView, screen: NewCryptoNavigation) {
        show(view, screen, true)
    }

    fun navigateToPasswordPrompt(view: NewCryptoPresenter.MainView) {
        show(view, NewCryptoNavigation.PasswordPrompt, true)
    }

    fun navigateToSetup(view: NewCryptoPresenter.MainView) {
        show(view, NewCryptoNavigation.Setup, false)
    }

    fun navigateToSettings(view: NewCryptoPresenter.MainView) {
        currentScreen = null
        view.openSettings()
    }

    fun exit(view: NewCryptoPresenter.MainView) {
        currentScreen = null
        view.closeScreen()
    }

    /** Shows the screen shown last again; false when none was shown yet. */
    fun restoreState(view: NewCryptoPresenter.MainView): Boolean {
        val screen = currentScreen ?: return false
        view.showScreen(screen, true)
        return true
    }

    private fun show(view: NewCryptoPresenter.MainView, screen: NewCryptoNavigation, replace: Boolean) {
        if (screen != NewCryptoNavigation.Back) {
            currentScreen = screen
        }
        view.showScreen(screen, replace)
    }
}
