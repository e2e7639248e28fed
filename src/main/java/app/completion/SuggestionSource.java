package app.completion;

import java.util.List;

/**
 * Implementors of this interface must provide a list of suggestion keyword candidates
 */
public interface SuggestionSource {
    /**
     * Returns a list of suggestion candidates
     *
     * @return suggestion candidates list
     */
    List<Candidate> getSuggestions();
}
