/*
 * Lists the calls a team-trial presenter makes on its screen: email and password-strength display,
 * password warnings and suggestions, HIBP check progress, reCAPTCHA and navigation. All of them
 * are one-shot except initView. That makes initView the only call kept after delivery and replayed
 * to every newly attached view.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.nulabinc.zxcvbn.Strength;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialView extends MvpView {

    @OneExecution
    void navigateUp();

    @OneExecution
    void setEmail(String email);

    @OneExecution
    void setStrengthForPasswordBar(Strength strength);

    @OneExecution
    void showPasswordWarning(String warningText);

    @OneExecution
    void showRecaptcha();

    /**
     * The seven values are handed to the loading screen in this order; TeamTrialViewState stores
     * and forwards them by position.
     */
    @OneExecution
    void navigateToLoadingScreen(String email, long userId, String firstName,
                                 String lastName, String phone, String companyName, boolean businessSubscription);

    @OneExecution
    void showHibpCheckingSuggestion();

    @OneExecution
    void updatePasswordSuggestions(List<String> offlineSuggestions);

    @OneExecution
    void showHibpCheckingProgress();

    @OneExecution
    void hidePasswordWarning();

    @OneExecution
    void hideHibpCheckingProgress();

    @OneExecution
    void clearPasswordField();

    @OneExecution
    void showSecondSuggestion(String secondSuggestion);

    @OneExecution
    void hideSecondSuggestion();

    @OneExecution
    void showHowDoWeKnow();

    @OneExecution
    void hideHibpButton();

    @OneExecution
    void openHibpInfoLink();

    @OneExecution
    void hideHowDoWeKnow();

    /**
     * Takes a boolean instead of the separate show and hide calls that the other controls use.
     */
    @OneExecution
    void updateContinueButtonVisibility(boolean isVisible);

    @OneExecution
    void hideFirstSuggestion();

    @OneExecution
    void showFirstSuggestion(String firstSuggestion);

    @OneExecution
    void updatePasswordWarning(String warning);

    @AddToEndSingle
    void initView();

}
