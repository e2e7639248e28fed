/*
 * A lazily created singleton that finds candidates in up to four SuggestionSources and shapes them
 * into at most three ranked suggestions. search gathers prefix matches from the primary source
 * plus one mode-dependent source. filterAndSort cuts each candidate's text at a word boundary and
 * merges duplicate cuts by raising weight. It then sorts by the weight comparator and drops items
 * already shown in earlier snapshots, keeping a single non-exact match at the front. The sources
 * are plain fields set from outside.
 */
package app.completion;

import app.terminal.type.OsType;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CompletionFinder {
    private static CompletionFinder instance;
    private SuggestionSource baseSource;
    private SuggestionSource modeSource = null;
    private SuggestionSource primarySource = null;
    private SuggestionSource secondarySource = null;
    private Comparator<Candidate> ordering = Candidate.weightComparator();

    private CompletionFinder() {
    }

    /**
     * With straightMatch false, cuts at the first space at or after offset + prefix length - 1:
     * "git commit -m" with prefix "gi" becomes "git". With straightMatch true, keeps one more
     * word: "git commit -m" becomes "git commit". A text with no space is returned whole.
     */
    private StringBuilder cutAtSpace(Candidate it, String prefix, boolean straightMatch) {
        StringBuilder sb = new StringBuilder(it.root().toString());
        int spaceIndex = sb.indexOf(" ", it.getOffset() + prefix.length() - 1);
        if (spaceIndex >= 0 && !straightMatch)
            sb.delete(spaceIndex, sb.length());
        else if (spaceIndex >= 0 && straightMatch) {
            int start = spaceIndex + 1;
            if (start < sb.length()) {
                int end = sb.indexOf(" ", start);
                if (end > start)
                    sb.delete(end, sb.length());
            }
        }
        return sb;
    }

    /**
     * A repeated cut raises the weight of the entry already stored. A new cut becomes a fresh root
     * candidate carrying the group, weight and remote id.
     */
    private void putCandidate(Map<String, Candidate> result, Candidate it, String cut) {
        if (result.containsKey(cut))
            result.get(cut).incrementWeight();
        else
            result.put(cut, new Candidate(it.getGroupId(), cut, it.getWeight(), it.getRemoteId()));
    }

    public static CompletionFinder getInstance() {
        if (instance == null)
            instance = new CompletionFinder();
        return instance;
    }

    /**
     * The primary source is always searched. Unknown mode adds the secondary source. Any other
     * mode uses the mode source if it has suggestions, and otherwise the base source.
     */
    private Set<Candidate> collectCandidates(String prefix, OsType mode) {
        Set<Candidate> result = new HashSet<>();
        addMatches(primarySource, result, prefix);
        if (mode == OsType.Unknown)
            addMatches(secondarySource, result, prefix);
        else if (modeSource != null) {
            Iterator<Candidate> candidateIterator = modeSource.getSuggestions().iterator(); // check if there are suggestions for specified mode
            if (candidateIterator.hasNext())
                addMatches(modeSource, result, prefix);
            else if (baseSource != null) { // fall back to base source
                addMatches(baseSource, result, prefix);
            }
        } else if (baseSource != null)
            addMatches(baseSource, result, prefix);
        return result;
    }

    private void addMatches(SuggestionSource source, Set<Candidate> result, String prefix) {
        if (source != null)
            for (Candidate it : source.getSuggestions()) {
                // result is a HashSet, so this check uses Candidate.equals: same root text and
                // position, and compatible remote ids.
                if (it.matchesPrefix(prefix)
                        && !result.contains(it)) {
                    result.add(it);
                }
            }
    }

    /**
     * A ConcurrentModificationException while collecting is logged, and the empty set is returned.
     * The elapsed time is logged at verbose level.
     */
    Set<Candidate> search(String prefix, OsType mode) {
        long time = System.currentTimeMillis();
        Set<Candidate> candidates = new HashSet<>();
        try {
            candidates = collectCandidates(prefix, mode);
        } catch (ConcurrentModificationException e) {
            ErrorReporter.INSTANCE.logException(e);
        }

        time = System.currentTimeMillis() - time;
        timber.log.Timber.v("completion search time %dms", time);

        return candidates;
    }

    List<Candidate> filterAndSort(List<Candidate> words, String prefix, List<Candidate> all) {
        Map<String, Candidate> result = new HashMap<>(words.size());
        Candidate suppressedMatch = null;

        Iterator<Candidate> iterator = words.iterator();
        while (iterator.hasNext()) {
            Candidate it = iterator.next();
            // Entries that do not start with the prefix are removed from the caller's words list
            // itself.
            if (it.root().toString().startsWith(prefix)) {
                String cut = cutAtSpace(it.root(), prefix, false).toString();
                // Remote candidates keep their whole root text, with no cut.
                if (it.getRemoteId() != null) {
                    putCandidate(result, it.root(), it.root().toString());
                    continue;
                }
                // A cut equal to the prefix would add nothing, so it is skipped.
                if (!cut.equals(prefix)) {
                    putCandidate(result, it.root(), cut);
                }
            } else
                iterator.remove();
        }

        // With at most one distinct suggestion, the map is rebuilt with two-word cuts. If that one
        // suggestion differs from the trimmed prefix, it is kept as suppressedMatch. The empty if
        // body is intended, because the assignment happens inside the condition.
        if (result.size() <= 1) {
            if (result.size() == 1
                    && !(suppressedMatch = (Candidate) result.values().toArray()[0]).root().toString().equals(prefix.trim())) {
            } else {
                suppressedMatch = null;
            }
            result.clear();
            for (Candidate it : words) {
                String cut = cutAtSpace(it, prefix, true).toString();
                // Skips non-remote cuts equal to the trimmed prefix. When suppressedMatch has a
                // remote id, it also skips candidates that share that id or whose cut equals its
                // text.
                if ((it.getRemoteId() == null && cut.equals(prefix.trim()))
                        || suppressedMatch != null && suppressedMatch.getRemoteId() != null
                        && (suppressedMatch.getRemoteId().equals(it.getRemoteId()) || cut.equals(suppressedMatch.root().toString())))
                    continue;
                putCandidate(result, it, cut);
            }
        }
        List<Candidate> rawList = new ArrayList<>(result.values());
        Collections.sort(rawList, ordering);
        List<Candidate> filtered = new ArrayList<>(rawList);
        // With more than three suggestions, items already present in earlier snapshots are
        // dropped. If none remain, the top three sorted items are used instead, and the result is
        // capped at three.
        if (filtered.size() > 3) {
            if (all != null)
                for (Candidate it : all) {
                    if (filtered.contains(it)) {
                        filtered.remove(it);
                    }
                }
            if (filtered.size() == 0) {
                filtered.addAll(rawList.subList(0, 3));
            } else if (filtered.size() > 3) {
                filtered = filtered.subList(0, 3);
            }
        }

        // suppressedMatch is moved to the front, and the last item is dropped if that makes four.
        if (suppressedMatch != null) {
            if (filtered.contains(suppressedMatch))
                filtered.remove(suppressedMatch);
            filtered.add(0, suppressedMatch);
            if (filtered.size() > 3)
                filtered.remove(filtered.size() - 1);
        }
        return filtered;
    }

    /**
     * Sets the source searched for a known mode when the mode source is missing or empty
     *
     * @param baseSource fallback source
     */
    public void setBaseSource(SuggestionSource baseSource) {
        this.baseSource = baseSource;
    }

    /**
     * Sets the source searched for a known mode
     *
     * @param modeSource source for a known mode
     */
    public void setModeSource(SuggestionSource modeSource) {
        this.modeSource = modeSource;
    }

    /**
     * Sets the source searched when the mode is unknown
     *
     * @param secondarySource source for an unknown mode
     */
    public void setSecondarySource(SuggestionSource secondarySource) {
        this.secondarySource = secondarySource;
    }

    /**
     * Sets the source that is always searched
     *
     * @param primarySource source searched in every mode
     */
    public void setPrimarySource(SuggestionSource primarySource) {
        this.primarySource = primarySource;
    }
}
