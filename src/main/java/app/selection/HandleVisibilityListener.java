/*
 * Callbacks reporting whether the left or right selection handle is drawn flipped.
 */
package app.selection;

public interface HandleVisibilityListener {
	public void setLeftFlipped(boolean isFlipped);
	public void setRightFlipped(boolean isFlipped);
}
