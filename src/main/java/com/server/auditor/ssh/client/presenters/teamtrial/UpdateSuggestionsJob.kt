/*
 * A coroutine body that puts at most two suggestions from the list on the account presenter's
 * view, and hides both when the list is empty.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import kotlinx.coroutines.CoroutineScope

internal class UpdateSuggestionsJob(
    private val suggestions: List<String>,
    private val presenter: CreateTeamTrialAccountPresenter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (suggestions.isEmpty()) {
            presenter.viewState.hideFirstSuggestion()
            presenter.viewState.hideSecondSuggestion()
        } else {
            presenter.viewState.showFirstSuggestion(suggestions[0])
            // With a single entry, the second suggestion is left as it was, not hidden.
            if (suggestions.size > 1) {
                presenter.viewState.showSecondSuggestion(suggestions[1])
            }
        }
    }

}
