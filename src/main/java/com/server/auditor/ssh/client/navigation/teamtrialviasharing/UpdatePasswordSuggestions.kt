/*
 * This is a suspend block the account screen runs to fill its two suggestion slots from a list;
 * entries after the second are never shown.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import kotlinx.coroutines.CoroutineScope

// Coroutine block of the account screen: shows the first two suggestions for a stronger password.
internal class UpdatePasswordSuggestions(
    private val suggestions: List<String>,
    private val fragment: CreateTeamTrialAccount
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (suggestions.isEmpty()) {
            fragment.hideFirstSuggestion()
            fragment.hideSecondSuggestion()
        } else {
            fragment.showFirstSuggestion(suggestions[0])
            // A one-item list hides the second slot, clearing a suggestion left from an earlier,
            // longer list.
            if (suggestions.size > 1) {
                fragment.showSecondSuggestion(suggestions[1])
            } else {
                fragment.hideSecondSuggestion()
            }
        }
    }
}
