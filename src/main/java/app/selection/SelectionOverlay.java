/*
 * Draws a text selection onto a Canvas: a translucent polygon over the selected span with a handle
 * bitmap at each end, plus a separate cursor bitmap at the anchor. Near an edge a handle is drawn
 * with the other bitmap and the swap is reported to the listener, so setListener needs a non-null
 * listener before draw.
 */
package app.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.terminal.settings.ColorScheme;

public class SelectionOverlay {

	private Paint handlePaint;
	private Paint highlightPaint;
	private HandleVisibilityListener listener;

	private Bitmap leftHandle;
	private Bitmap rightHandle;
	private Bitmap cursorBitmap;

	public SelectionOverlay(Bitmap leftHandle, Bitmap rightHandle, Bitmap cursorBitmap, ColorScheme colorScheme) {
		this.leftHandle = leftHandle;
		this.rightHandle = rightHandle;
		this.cursorBitmap = cursorBitmap;

		this.highlightPaint = new Paint();
		this.handlePaint = new Paint();

		applyColors(colorScheme);
	}

	private Path createSelectionPath(SelectionGeometry geometry) {
		int scrollOffsetX = geometry.getCursorRow();
		int scrollOffsetY = geometry.getCursorColumn();

		int leftX = geometry.getStartPoint().x + scrollOffsetX;
		int leftY = geometry.getStartPoint().y + scrollOffsetY;

		int rightX = geometry.getEndPoint().x + scrollOffsetX;
		int rightY = geometry.getEndPoint().y + scrollOffsetY;

		int height = geometry.getLineHeight();
		int width = geometry.getTopPadding();

		// A start above the top edge at scrollOffsetY is pinned one line above that edge.
		if (leftY < scrollOffsetY) {
			leftY = -geometry.getLineHeight() + scrollOffsetY;
		}

		// An end below getBottomPadding plus the vertical offset is pinned one line below that
		// limit.
		if (rightY > geometry.getBottomPadding() + geometry.getCursorColumn()) {
			rightY = geometry.getBottomPadding() + geometry.getCursorColumn() + geometry.getLineHeight();
		}

		Path path = new Path();
		path.moveTo(leftX, leftY);
		path.lineTo(scrollOffsetX + width, leftY);
		path.lineTo(scrollOffsetX + width, rightY - height);
		path.lineTo(rightX, rightY - height);
		path.lineTo(rightX, rightY);
		path.lineTo(scrollOffsetX, rightY);
		path.lineTo(scrollOffsetX, leftY + height);
		path.lineTo(leftX, leftY + height);
		path.lineTo(leftX, leftY);
		path.close();

		return path;
	}

	private void drawHandles(Canvas canvas, int leftX, int leftY, int rightX, int rightY, SelectionGeometry geometry) {
		// The left handle sits left of the start, under its line; if it would cross x = 0 (width
		// 40, leftX 30), the right bitmap is drawn at leftX instead.
		if (leftX - leftHandle.getWidth() < 0) {
			canvas.drawBitmap(rightHandle, leftX , leftY + geometry.getLineHeight(), handlePaint);
			listener.setLeftFlipped(true);
		} else {
			canvas.drawBitmap(leftHandle, leftX - leftHandle.getWidth(), leftY + geometry.getLineHeight(), handlePaint);
			listener.setLeftFlipped(false);
		}

		// The right handle swaps to the left bitmap, ending at rightX, once it would reach the row
		// width.
		if (rightX + rightHandle.getWidth() >= geometry.getTopPadding()) {
			canvas.drawBitmap(leftHandle, rightX - leftHandle.getWidth(), rightY, handlePaint);
			listener.setRightFlipped(true);
		} else {
			canvas.drawBitmap(rightHandle, rightX, rightY, handlePaint);
			listener.setRightFlipped(false);
		}
	}

	private void drawHighlight(Canvas canvas, SelectionGeometry geometry) {
		canvas.drawPath(createSelectionPath(geometry), highlightPaint);
	}

	private void applyColors(ColorScheme colorScheme) {
		highlightPaint.setStyle(Paint.Style.FILL);

		// alpha is 150 / 255, gamma is 1 - alpha
		float alpha = 0.5882353f;
		float gamma = 0.41176468f;

		int overlayColor = colorScheme.getOverlayColor();
		int rOverlayColor = Color.red(overlayColor);
		int gOverlayColor = Color.green(overlayColor);
		int bOverlayColor = Color.blue(overlayColor);

		int textColor = colorScheme.getTextColor();
		int rTextColor = Color.red(textColor);
		int gTextColor = Color.green(textColor);
		int bTextColor = Color.blue(textColor);

		// Solves overlay = alpha * c + gamma * text for c, so c painted at alpha 150 over
		// text-colored pixels gives the overlay color; overlay 100, text 255 gives about -8.5,
		// clamped to 0.
		int rTransparencyColor = clamp((int)((rOverlayColor - gamma * rTextColor) / alpha));
		int gTransparencyColor = clamp((int) ((gOverlayColor - gamma * gTextColor) / alpha));
		int bTransparencyColor = clamp((int) ((bOverlayColor - gamma * bTextColor) / alpha));

		highlightPaint.setColor(Color.argb(150, rTransparencyColor, gTransparencyColor, bTransparencyColor));
	}


	/**
	 * Keeps a solved channel within 0 to 255.
	 */
	private int clamp(int value) {
		if (value < 0) {
			value = 0;
		} else if (value > 255) {
			value = 255;
		}

		return value;
	}


	public void drawCursor(Canvas canvas, SelectionGeometry geometry) {
		// Shifts the anchor by the selection offsets and one character width left.
		int scrollOffsetX = geometry.getAnchor().x + geometry.getCursorRow() - geometry.getCharWidth();
		int scrollOffsetY = geometry.getAnchor().y + geometry.getCursorColumn();

		canvas.drawBitmap(cursorBitmap, scrollOffsetX, scrollOffsetY, handlePaint);
	}

	public void draw(Canvas canvas, SelectionGeometry geometry) {
		drawHighlight(canvas, geometry);

		// Same offsets as the path, but without its edge pinning.
		int leftX = geometry.getStartPoint().x + geometry.getCursorRow();
		int leftY = geometry.getStartPoint().y + geometry.getCursorColumn();
		int rightX = geometry.getEndPoint().x + geometry.getCursorRow();
		int rightY = geometry.getEndPoint().y + geometry.getCursorColumn();

		drawHandles(canvas, leftX, leftY, rightX, rightY, geometry);
	}

	public void setListener(HandleVisibilityListener listener) {
		// A null argument is ignored, keeping any earlier listener.
		if (listener != null) {
			this.listener = listener;
		}
	}
}
