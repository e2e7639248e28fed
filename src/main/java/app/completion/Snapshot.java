/*
 * Records the word start, prefix text and candidate list of one completion result. position starts
 * as null and changes only through setPosition.
 */
package app.completion;

import java.util.List;

public class Snapshot {
    private Integer position = null;
    private Integer start;
    private String text;
    private List<Candidate> items;

    Snapshot(Integer start, String text, List<Candidate> items) {
        this.start = start;
        this.text = text;
        this.items = items;
    }

    public List<Candidate> getItems() {
        return items;
    }

    public Integer getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public Integer getStart() {
        return start;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
