package app.terminal.gesture;

enum ZoomMode {
	NONE, ZOOM
}
