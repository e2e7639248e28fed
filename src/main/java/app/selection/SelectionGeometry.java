package app.selection;

import android.graphics.Point;

import com.valmenex.terminal.utils.TerminalGeometry;

public class SelectionGeometry {

	/**
	 * Right edge of the selection area
	 */
	private int topPadding;

	/**
	 * Bottom bound of the selection area
	 */
	private int bottomPadding;

	/**
	 * Height of line of text
	 */
	private int lineHeight;

	/**
	 * Width of char
	 */
	private int charWidth;

	/**
	 * Vertical shift of system y coordinate
	 */
	private int originY;

	/**
	 * Horizontal shift of system x coordinate
	 */
	private int originX;

	/**
	 * Vertical drawing offset
	 */
	private int cursorColumn = 0;

	/**
	 * Scroll offset for horizontal axis
	 */
	private int scrollOffsetX = 0;

	/**
	 * Horizontal drawing offset
	 */
	private int cursorRow = 0;

	/**
	 * Scroll offset for vertical axis
	 */
	private int scrollOffsetY = 0;

	/**
	 * Selection start point:left top
	 */
	private Point startPoint = new Point(0, 0);

	/**
	 * Selection end point:bottom right
	 */
	private Point endPoint = new Point(40, 0);

	/**
	 * Position where the cursor bitmap is drawn
	 */
	private Point anchor = new Point(0, 0);

	/**
	 * Handle position snapped to the text grid
	 */
	private Point handlePosition = new Point();


	private Point cursorPosition = new Point();

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getCharWidth() {
		return charWidth;
	}

	public Point getCursorPosition() {
		return cursorPosition;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public int getCursorRow() {
		return cursorRow;
	}

	public int getCursorColumn() {
		return cursorColumn;
	}

	public Point getAnchor() {
		return anchor;
	}

	public Point getHandlePosition() {
		return handlePosition;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public int getBottomPadding() {
		return this.bottomPadding;
	}

	public int getTopPadding() {
		return topPadding;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setCharWidth(int charWidth) {
		this.charWidth = charWidth;
	}

	public void updateCursorPosition(int x, int y, int scrollOffset) {
		cursorPosition.x = x;
		cursorPosition.y = y;

		int tmpRow = TerminalGeometry.roundRow(y, originY, lineHeight);
		int row = TerminalGeometry.roundColumn(x, originX, charWidth);

		cursorPosition.x = row;
		cursorPosition.y = tmpRow  + scrollOffset;
	}

	public void setEndPoint(int x, int y) {
		endPoint.x = x;
		endPoint.y = y;
	}

	public void setEndY(int y) {
		endPoint.y = y;
	}

	public void setScrollOffsetX(int scrollOffsetX) {
		this.scrollOffsetX = scrollOffsetX;
	}

	public void setCursorRow(int cursorRow) {
		this.cursorRow = cursorRow;
	}

	public void setScrollOffsetY(int scrollOffsetY) {
		this.scrollOffsetY = scrollOffsetY;
	}

	public void setCursorColumn(int cursorColumn) {
		this.cursorColumn = cursorColumn;
	}

	public void setAnchor(int x, int y) {
		this.anchor.x = x;
		this.anchor.y = y;
	}


	public void setOrigin(int originY, int originX) {
		this.originY = originY;
		this.originX = originX;
	}

	public void updateHandlePosition(int x, int y, int scrollOffset) {
			int tmpRow = TerminalGeometry.roundRow(y, originY, lineHeight);
			int column = TerminalGeometry.roundColumn(x, originX, charWidth);

		handlePosition.x = column;
		handlePosition.y = tmpRow + scrollOffset;
	}

	public void setStartPoint(int x, int y) {
		startPoint.x = x;
		startPoint.y = y;
	}

	public void setStartY(int y) {
		startPoint.y = y;
	}

	public void setBottomPadding(int padding) {
		this.bottomPadding = padding;
	}
}
