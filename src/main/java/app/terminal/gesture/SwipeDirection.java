package app.terminal.gesture;

enum SwipeDirection {
	RightToLeft, LeftToRight, TopToBottom, BottomToTop
}
