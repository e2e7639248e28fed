/*
 * A completion candidate is a CharSequence that takes one of two forms. A root holds its own full
 * text, weight and optional group and remote ids. A view reads a parent's text through an offset
 * and a span. Views reach text, remote id and equality data through root(), but their weight is
 * copied when they are created. findSubCandidates builds views that start after each regex match,
 * and weightComparator orders candidates by weight, then by text.
 */
package app.completion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Candidate implements CharSequence {
    private Candidate parent = null;
    private int offset = 0;
    private Long remoteId = null;
    private Long groupId = null;
    private String fullText;
    private int weight;
    private int span;

    public Candidate(String fullText, int weight) {
        this(null, fullText, weight);
    }

    public Candidate(String fullText, int weight, Long remoteId) {
        this(fullText, weight);
        this.remoteId = remoteId;
    }

    /**
     * The group id is set after the chained constructors have run, so it replaces the null they
     * store.
     */
    Candidate(Long g, String fullText, int weight, Long remoteId) {
        this(fullText, weight, remoteId);
        this.groupId = g;
    }

    public Candidate(Long g, String fullText, int weight) {
        this.groupId = g;
        this.fullText = fullText;
        this.weight = weight;
        this.offset = 0;
        this.span = fullText.length();
        this.parent = null;
    }

    /**
     * A view leaves fullText null, so toString and equals read the root's text. Its weight is
     * copied from the parent now, so later increments on the parent do not reach it.
     */
    private Candidate(Candidate parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.span = length;
        this.weight = parent.getWeight();
    }

    static Comparator<Candidate> weightComparator() {
        return new Comparator<Candidate>() {
            @Override
            public int compare(Candidate lhs, Candidate rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                // Will sort in descending order
                int compared = -Integer.valueOf(lhs.getWeight()).compareTo(rhs.getWeight());

                // equal weights are ordered by text
                if (compared == 0) {
                    compared = lhs.toString().compareTo(rhs.toString());
                }

                return compared;
            }
        };
    }

    /**
     * A text equal to the prefix is rejected unless the candidate has a remote id. For example,
     * "ls" with prefix "ls" matches only if getRemoteId() is non-null.
     */
    boolean matchesPrefix(String prefix) {
        String fullText = toString();
        return fullText.startsWith(prefix)
                && (this.getRemoteId() != null || !fullText.equals(prefix));
    }

    public Long getGroupId() {
        return groupId;
    }

    @Override
    public char charAt(int position) {
        return toString().charAt(position);
    }

    @Override
    public int length() {
        // For a root the span is the full text length. For a view it is the view's own length.
        return span;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().substring(start, end);
    }

    @Override
    public String toString() {
        String fullText = root().fullText;
        // A view with offset 4 and span 6 over the root "git commit" returns "commit".
        return fullText.substring(offset, offset + span);
    }

    Candidate root() {
        return parent != null ? parent.root() : this;
    }

    int getWeight() {
        return weight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Candidate.class != o.getClass()) return false;

        Candidate it = (Candidate) o;
        // Remote ids must agree whenever either side has one. Two null ids skip this check,
        // leaving only position and root text.
        if (remoteId != null && !remoteId.equals(it.remoteId)) return false;
        if (it.remoteId != null && !it.remoteId.equals(remoteId)) return false;
        boolean positionEqual = (offset == it.offset && span == it.span);
        return (positionEqual && (root().fullText != null ? root().fullText.equals(it.root().fullText) : it.root().fullText == null));
    }

    public Long getRemoteId() {
        // Views have no remote id of their own, so the id always comes from the root.
        return root().remoteId;
    }

    public int getOffset() {
        return offset;
    }

    public boolean hasRemoteId() {
        return root().remoteId != null;
    }

    @Override
    public int hashCode() {
        // Only the root text is hashed, so views at different offsets of one root share a hash, as
        // equals requires.
        return root().fullText != null ? root().fullText.hashCode() : 0;
    }

    void incrementWeight() {
        this.weight++;
    }

    public List<Candidate> findSubCandidates(Pattern pattern) {
        List<Candidate> result = new ArrayList<>();
        String fullText = root().toString().trim();
        int length = fullText.length();
        // Texts longer than 1024 characters yield an empty list, and the pattern is never run on
        // them.
        if (length > 1024)
            return result;
        Matcher matcher = pattern.matcher(fullText);
        while (matcher.find()) {
            // A match that ends at the end of the text makes no view, so every view is non-empty.
            // For "git commit" with pattern " ", one view is made, at offset 4 with span 6.
            if (length > matcher.end()) {
                result.add(new Candidate(this, matcher.end(), length - matcher.end()));
            }
        }
        return result;
    }
}
