/*
 * Callbacks for selection mode toggling, handle moves and cancelling.
 */
package app.selection;

public interface SelectionListener {
	public void onSelectionToggled(boolean isSelecting);
	public void onHandleMoved(int position, boolean isStart);
	public void onCancel();
}
