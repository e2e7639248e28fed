/*
 * Connects a transport to a terminal emulator in both directions. Transport output goes through a
 * 64 KiB pipe to a parser thread, which decodes it with the session charset, passes it to the
 * output processor, marks the emulator changed and records the update time. User input arrives as
 * text, single chars or key events, is encoded in the same charset and is written to the transport
 * only while it is connected; an attached completion controller sees it first. Transport state
 * callbacks become base-class notifications, and the parser thread is started on the first connect
 * and stopped and joined on disconnect.
 */
package app.terminal.core.session;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.TerminalEvents;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import app.terminal.core.KeyCode;
import app.terminal.core.KeyEncoder;
import app.terminal.core.TerminalKeyEvent;
import app.terminal.core.TerminalListener;
import app.completion.CompletionController;
import app.completion.KeyInput;
import app.terminal.emulator.EmulatorListener;
import app.terminal.emulator.TerminalEmulator;
import app.terminal.core.emulator.TerminalEmulatorFactory;
import app.terminal.screen.OutputProcessor;
import app.terminal.screen.ScreenElement;
import app.terminal.session.base.BaseSession;
import app.terminal.core.session.model.type.SessionType;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.listener.TransportListener;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class TerminalSession extends BaseSession<TerminalSessionBase> {
	private TerminalEmulator emulator;

	private EmulatorListener screenListener;
	private int pixelWidth;
	private int pixelHeight;
	private int scrollPosition;
	private OutputProcessor outputProcessor;

	private CompletionController inputHandler;
	private KeyInput bufferProvider;

	private String charsetName = "UTF-8";
	/**
	 * The thread is created once with the session and can be started only once, so a session
	 * cannot parse again after its parser has been stopped.
	 */
	private ParserRunnable parser = new ParserRunnable();
	private Thread parserThread = new Thread(parser);
	private final InputStreamReader pipeReader;
	private boolean initialized = false;
	/**
	 * System.nanoTime() of the last processed output chunk; it is shared with other threads
	 * through getLastUpdateTime(), which returns this same live object.
	 */
	private AtomicLong lastUpdateNanos = new AtomicLong();

	private TransportListener transportStateListener = new TransportListener() {
		@Override
		public void onMetaDataReceived() {
			// The completion controller's mode is set from getOSType() again on every metadata
			// update, not only when the controller is attached.
			if (inputHandler != null) {
				inputHandler.setMode(getOSType());
			}
			notifyOnMetadataUpdate();
		}

		@Override
		public void onConnected() {
			// The transport is told the emulator's size before parsing starts and before listeners
			// hear of the connection.
			onConnectProcessingSuccessful();
			// Guarding on NEW keeps a repeated onConnected from calling start() a second time,
			// which would throw IllegalThreadStateException.
			if (parserThread.getState() == Thread.State.NEW) {
				parserThread.start();
			}
			notifyOnConnect();
		}

		@Override
		public void onDisconnected() {
			notifyOnDisconnect();
		}

		@Override
		public void onFail(Exception e) {
			getSessionLogger().log(e.getMessage());
			notifyFailed(e);
		}

		@Override
		public void onPause() {
			notifyOnPause();
		}

		@Override
		public void onResume() {
			notifyOnResume();
		}
	};

	private TerminalListener emulatorCallback = new TerminalListener() {
		@Override
		public void sendData(byte[] data) {
			// Bytes produced by the emulator go straight to the transport, skipping the connection
			// check and the completion controller used by sendChars().
			mTransport.write(data);
		}

		@Override
		public void onSizeChanged(int rows, int columns) {
			// The listener takes columns before rows, the reverse of this callback's order.
			if (screenListener != null)
				screenListener.onScreenResized(columns, rows);
		}
	};

	/**
	 * Creates a terminal session whose transport output is piped to the parser thread
	 * and decoded with the given charset (UTF-8 if the charset is unsupported).
	 *
	 * @throws IOException if the output pipe cannot be created
	 */
	public TerminalSession(int rows, int columns,
	                       int pixelWidth, int pixelHeight,
	                       TerminalSessionBase transport,
	                       String charsetName) throws IOException {
		super(SessionType.Terminal, transport);

		if (charsetName != null) {
			this.charsetName = charsetName;
		}

		// Once the 65536-byte buffer is full, transport writes block until the parser thread
		// reads.
		PipedInputStream input = new PipedInputStream(65536);
		PipedOutputStream ps = new PipedOutputStream(input);
		// If the charset is unsupported, the reader uses UTF-8 while charsetName keeps the
		// requested name; sendChars() switches the field to UTF-8 on its first failed encode.
		this.pipeReader = tryCreateStream(input, this.charsetName);

		transport.setOutputStream(ps);

		setupEmulator(rows, columns, pixelWidth, pixelHeight, transport);
		lastUpdateNanos.set(System.nanoTime());
	}

	private void setupEmulator(int rows, int columns,
	                           int pixelWidth, int pixelHeight,
	                           TerminalSessionBase transport) {

		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		emulator = TerminalEmulatorFactory.create(
				transport.getTerminalSessionType().asValue(), rows, columns);
		emulator.setListener(emulatorCallback);

		this.mTransport = transport;
		transport.setOnTransportStateChangedListener(transportStateListener);

		this.outputProcessor = new OutputProcessor(emulator);

		bufferProvider = createBufferProvider();
	}

	private KeyInput createBufferProvider() {
		return new KeyInput() {
			@Override
			public ScreenElement[] getKeys() {
				return emulator.getCursorLine();
			}

			@Override
			public int getKeyCount() {
				// Linear cursor offset in cells: with the cursor at row 2, column 5 and 80
				// columns, the count is 2 * 80 + 5 = 165.
				int terminalWidth = emulator.getScreen().getColumns();
				return emulator.getCursorRow() * terminalWidth + emulator.getCursorColumn();
			}
		};
	}

	public TransportType getTransportType() {
		return mTransport.getTransportType();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean resize(int rows, int columns, int pixelWidth, int pixelHeight) {
		// A pixel size of -1 means the size is not known, so nothing is resized and false is
		// returned.
		if (pixelWidth == -1 || pixelHeight == -1 || mTransport == null) {
			return false;
		}

		int prevHeight = emulator.getHeight();
		int prevWidth = emulator.getWidth();
		int prevPxWidth = mTransport.getWidth();
		int prevPxHeight = mTransport.getHeight();

		// Rows and columns are compared with the emulator, pixel sizes with the transport; only a
		// change in one of them causes a resize.
		if (prevHeight == rows && prevWidth == columns && pixelWidth == prevPxWidth && pixelHeight == prevPxHeight) {
			return false;
		}

		emulator.resize(rows, columns);
		mTransport.resize(rows, columns, pixelWidth, pixelHeight);

		return true;
	}

	public void setInputHandler(CompletionController inputHandler) {
		this.inputHandler = inputHandler;
		if (inputHandler != null) {
			// Passing null detaches the controller without calling into the one it replaces.
			inputHandler.setKeySource(bufferProvider);
			inputHandler.setMode(getOSType());
		}
	}

	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	public void setScreenListener(EmulatorListener screenListener) {
		this.screenListener = screenListener;
		// The listener is both stored here, for resize reports from emulatorCallback, and given to
		// the emulator as its callback.
		this.emulator.setCallback(screenListener);
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void sendText(String s) {
		if (mTransport.isConnected()) {
			sendChars(s.toCharArray());
		}
	}

	public void sendChar(char c) {
		sendChars(new char[]{c});
	}

	public void sendModifiedChar(char ch, boolean isPrivateMode, boolean isAlreadyEscaped) {
		// CtrlC, CtrlL, CtrlX and CtrlZ in sendKeyEvent() depend on this conversion of a plain
		// letter through KeyEncoder.
		if (isPrivateMode) {
			ch = KeyEncoder.toControlChar(ch);
		}
		if (isAlreadyEscaped) {
			// The char 27 prefix is a separate sendChars() call, so the completion controller sees
			// and may consume it on its own.
			sendChar((char) 27);
		}
		sendChar(ch);
	}

	public void sendKeyEvent(final TerminalKeyEvent event) {
		if (event.getType() == TerminalKeyEvent.KeyEventType.Terminal_Key) {
			sendTerminalKey(event.getKeyCode());
		} else if (event.getType() == TerminalKeyEvent.KeyEventType.Other_Key) {
			final TerminalKeyEvent.OtherKey key = event.getOtherKey();
			if (key == TerminalKeyEvent.OtherKey.Tab) {
				sendChar((char) 9);
			} else if (key == TerminalKeyEvent.OtherKey.Colon) {
				sendChar((char) 58);
			} else if (key == TerminalKeyEvent.OtherKey.Dot) {
				sendChar((char) 46);
			} else if (key == TerminalKeyEvent.OtherKey.Slash) {
				sendChar((char) 47);
			} else if (key == TerminalKeyEvent.OtherKey.Space) {
				sendChar((char) 32);
			} else if (key == TerminalKeyEvent.OtherKey.Dollar) {
				sendChar((char) 36);
			} else if (key == TerminalKeyEvent.OtherKey.Minus) {
				sendChar((char) 45);
			} else if (key == TerminalKeyEvent.OtherKey.Question) {
				sendChar((char) 63);
			} else if (key == TerminalKeyEvent.OtherKey.CtrlC) {
				sendModifiedChar((char) 99, true, false);
			} else if (key == TerminalKeyEvent.OtherKey.CtrlL) {
				sendModifiedChar((char) 108, true, false);
			} else if (key == TerminalKeyEvent.OtherKey.CtrlX) {
				sendModifiedChar((char) 120, true, false);
			} else if (key == TerminalKeyEvent.OtherKey.CtrlZ) {
				sendModifiedChar((char) 122, true, false);
			}
		}
	}

	public void sendTerminalKey(KeyCode keyCode) {
		if (mTransport.isConnected()) {
			char[] keyValue = KeyEncoder.encode(keyCode);
			// A key code that KeyEncoder cannot encode is silently dropped.
			if (keyValue != null) {
				sendChars(keyValue);
			}
		}
	}

	public void sendChars(char[] characters) {
		if (mTransport.isConnected()) {

			String str = new String(characters);

			// Let the completion handler see the input first; a single handled char is not sent.
			if (inputHandler != null) {
				// A single char can be consumed by handleChar(); a longer array is only reported
				// through onTextInput() and is always sent. With the cursor at row 3, column 10
				// and 80 columns, the index passed is 250.
				if (characters.length == 1) {
					int terminalWidth = emulator.getWidth();
					int idx = emulator.getCursorRow() * terminalWidth + emulator.getCursorColumn();
					if (inputHandler.handleChar(characters[0], idx)) {
						return;
					}
				} else {
					int terminalWidth = emulator.getScreen().getColumns();
					int idx = emulator.getCursorRow() * terminalWidth + emulator.getCursorColumn();
					inputHandler.onTextInput(characters, idx);
				}
			}

			try {
				// On an unsupported charset the field is switched to UTF-8 for good, so later
				// writes do not raise the same exception again.
				mTransport.write(str.getBytes(charsetName));
			} catch (UnsupportedEncodingException e) {
				ErrorReporter.INSTANCE.logException(e);
				charsetName = StandardCharsets.UTF_8.name();
				mTransport.write(str.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	public OsType getOSType() {
		return mTransport.getOSType();
	}

	@Override
	protected void onConnectProcessingFailed(Exception exception) {
		getSessionLogger().log(exception.getMessage());
		notifyFailed(exception);
	}

	@Override
	protected void onConnectProcessingSuccessful() {
		// Sends the emulator's current rows and columns, with the pixel sizes stored at
		// construction, to the newly connected transport.
		mTransport.resize(emulator.getHeight(), emulator.getWidth(), pixelWidth, pixelHeight);
	}

	@Override
	protected void onDisconnectProcessingSuccessful() {
		// The running flag is only set once run() has begun, so a parser that was never started is
		// not stopped or joined; join() blocks the disconnecting thread until the loop exits.
		if (this.parser.running) {
			this.parser.running = false;
			try {
				this.parser.stop();
				parserThread.join();
			} catch (InterruptedException e) {
				ErrorReporter.INSTANCE.logException(e);
			}
		}
	}

	class ParserRunnable implements Runnable {
		/**
		 * Volatile because the disconnecting thread writes it while the parser thread reads it.
		 */
		volatile boolean running;
		/**
		 * Starting at zero makes the first chunk publish the terminal text at once.
		 */
		long lastCheckMillis = 0;

		@Override
		public void run() {
			Thread.currentThread().setName("Parser Thread");

			char[] charBuffer = new char[65536];
			this.running = true;
			while (this.running && !Thread.currentThread().isInterrupted()) {
				try {
					// Blocks until output arrives; -1 ends the loop when the pipe reports end of
					// stream.
					int len = pipeReader.read(charBuffer);
					if (-1 == len)
						break;

					String element = new String(charBuffer, 0, len);
					outputProcessor.process(element);

					// Publish the terminal text at most once per second.
					long currentTime = System.currentTimeMillis();
					// With chunks arriving every 200 ms, the text event goes out on roughly every
					// fifth chunk.
					if ((currentTime - this.lastCheckMillis) >= 1_000) {
						this.lastCheckMillis = System.currentTimeMillis();
						if (AppSettings.getInstance().isTerminalTextEventsEnabled()) {
							EventBusProvider.getInstance().post(new TerminalEvents.TerminalTextEvent(emulator.getText()));
						}
					}

					// The emulator is notified and the timestamp updated for every chunk, before
					// the completion controller updates.
					emulator.notifyChanged();
					lastUpdateNanos.set(System.nanoTime());

					if (inputHandler != null) {
						inputHandler.maybeUpdate();
					}

				} catch (IOException e) {
					// Any read or processing I/O failure ends the parser thread for good.
					ErrorReporter.INSTANCE.logException(e);
					break;
				}
			}
		}

		public void stop() {
			this.running = false;
			try {
				// Wakes threads waiting on the reader's monitor; the finally block closes the
				// reader whether or not that succeeds.
				synchronized (pipeReader) {
					pipeReader.notifyAll();
				}
			} catch (IllegalMonitorStateException e) {
				ErrorReporter.INSTANCE.logException(e);
			} finally {
				try {
					pipeReader.close();
				} catch (IOException e) {
					ErrorReporter.INSTANCE.logException(e);
				}
			}
		}
	}

	public List<String> getHistoryCommands() {
		return ((TerminalSessionBase) mTransport).getHistoryCommands();
	}

	public CompletionController getInputHandler() {
		return inputHandler;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}

	public AtomicLong getLastUpdateTime() {
		return this.lastUpdateNanos;
	}

	public TerminalEmulator getEmulator() {
		return this.emulator;
	}

	/**
	 * Used from the constructor; falls back to UTF-8 instead of letting the encoding error escape.
	 */
	private static InputStreamReader tryCreateStream(PipedInputStream input, String charset) {
		try {
			return new InputStreamReader(input, charset);
		} catch (UnsupportedEncodingException error) {
			return new InputStreamReader(input, StandardCharsets.UTF_8);
		}
	}

	public final TerminalType getTerminalSessionType() {
		return mTransport.getTerminalSessionType();
	}
}
