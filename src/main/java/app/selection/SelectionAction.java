/*
 * Names the two actions a selection can offer: copy and paste.
 */
package app.selection;

enum SelectionAction {
	copy,
	paste
}
