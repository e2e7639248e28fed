package app.terminal.gesture;

public interface GestureHandler {

	public abstract void pageDown();
	public abstract void swipeLeft();
	public abstract void swipeRight();
	public abstract void scrollBy(int amount, boolean animated);
	public abstract void pageUp();
	public abstract void moveToHome();
	public abstract void moveToEnd();
	public abstract void swipeUp();
	public abstract void swipeDown();
	public abstract void zoom(float scale);
}
