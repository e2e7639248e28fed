package app.terminal.gesture;

import android.view.MotionEvent;

public interface TapCallback {
	public void onSingleTap(MotionEvent e);
	public void onDoubleTap(MotionEvent e);
	public void onLongPress(MotionEvent e);
}
