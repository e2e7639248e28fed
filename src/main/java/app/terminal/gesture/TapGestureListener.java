package app.terminal.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private TapCallback callback;

	private void dispatchDoubleTap(MotionEvent e) {
		if (this.callback != null)
			this.callback.onDoubleTap(e);
	}
	private void dispatchLongPress(MotionEvent e) {
		if (this.callback != null)
			this.callback.onLongPress(e);
	}
	private void dispatchSingleTap(MotionEvent e) {
		if (this.callback != null)
			this.callback.onSingleTap(e);
	}
	public void setCallback(TapCallback c) {
		this.callback = c;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		dispatchDoubleTap(e);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		dispatchSingleTap(e);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		dispatchLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
