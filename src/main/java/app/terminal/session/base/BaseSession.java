/*
 * Holds the lifecycle shared by sessions: the constructor checks that the transport matches the
 * session type, connect() records the start time and starts the transport, and disconnect() runs
 * once and then calls the subclass hook. State changes reach a single SessionStateListener through
 * a Handler that connect() creates, so each notify method needs connect() to have run first. The
 * listener is looked up when the posted task runs, so a null listener makes the event vanish.
 */
package app.terminal.session.base;

import android.os.Handler;

import java.util.Calendar;
import java.util.Date;

import app.terminal.core.session.common.listener.state.SessionStateListener;
import app.terminal.core.session.model.type.SessionType;
import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSession;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import logging.core.AppLogger;

public abstract class BaseSession<T extends TerminalSession> {
	/**
	 * Replaced on each connect() call; notifications run on the thread whose Looper the Handler
	 * took.
	 */
	private Handler mConnectHandler;
	private boolean mDisconnectStarted = false;
	private Date mEndTime;
	private SessionStateListener mOnSessionStateChanged;
	private SessionType mType;
	private Date mStartTime;
	private String network;

	protected T mTransport;

	/**
	 * A null transport or one reporting another session type is rejected, so mTransport is never
	 * null after construction.
	 */
	protected BaseSession(SessionType sessionType, T transport) {
		if (transport == null) {
			throw new IllegalArgumentException("Transport may not be null!");
		}

		if (transport.getSessionType() != sessionType) {
			throw new IllegalArgumentException("Type of transport is incompatible!");
		}

		mType = sessionType;
		mTransport = transport;
	}

	private Date getCurrentDateTime() {
		return Calendar.getInstance().getTime();
	}

	public final boolean connect() {
		// The handler is created even when the transport is already connected.
		mConnectHandler = new Handler();
		// Returns false only when already connected; a failing transport connect still returns
		// true and is reported through onConnectProcessingFailed().
		if (mTransport.isConnected()) {
			return false;
		} else {
			try {
				mStartTime = getCurrentDateTime();
				mTransport.connect();
			} catch (Exception e) {
				ErrorReporter.INSTANCE.logException(e);
				AppLogger.d(e);
				onConnectProcessingFailed(e);
			}
			return true;
		}
	}

	public final void disconnect() throws Exception {
		// The first call disconnects, runs the subclass hook and records the end time; later calls
		// only dispose the transport if it still reports connected.
		if (mTransport != null && !mDisconnectStarted) {
			mDisconnectStarted = true;
			mTransport.disconnect();
			onDisconnectProcessingSuccessful();
			mEndTime = getCurrentDateTime();
		} else if (mTransport != null && isConnected()) {
			mTransport.dispose();
		}
	}

	public String getNetwork() {
		return network;
	}

	public final Date getSessionEndTime() {
		return mEndTime;
	}

	public SessionLogger getSessionLogger() {
		return mTransport.getLogger();
	}

	public final Date getSessionStartTime() {
		return mStartTime;
	}

	public SessionType getType() {
		return mType;
	}

	public final boolean isConnected() {
		return mTransport.isConnected();
	}

	public boolean isDisconnectStarted() {
		return mDisconnectStarted;
	}

	protected abstract void onConnectProcessingFailed(Exception e);

	protected abstract void onConnectProcessingSuccessful();

	protected abstract void onDisconnectProcessingSuccessful();

	protected void notifyFailed(final Exception exception) {
		// Posting moves the listener call onto the handler's thread, whichever thread the
		// transport state change arrived on.
		mConnectHandler.post(new Runnable() {
			public void run() {
				if (mOnSessionStateChanged != null) {
					mOnSessionStateChanged.onFailed(exception);
				}

			}
		});
	}

	protected void notifyOnConnect() {
		mConnectHandler.post(new Runnable() {
			public void run() {
				if (mOnSessionStateChanged != null) {
					mOnSessionStateChanged.onConnect();
				}

			}
		});
	}

	protected void notifyOnDisconnect() {
		mConnectHandler.post(new Runnable() {
			public void run() {
				if (mOnSessionStateChanged != null) {
					mOnSessionStateChanged.onDisconnect();
				}

			}
		});
	}

	protected void notifyOnMetadataUpdate() {
		mConnectHandler.post(new Runnable() {
			public void run() {
				if (mOnSessionStateChanged != null) {
					mOnSessionStateChanged.onMetadataUpdate();
				}

			}
		});
	}

	protected void notifyOnPause() {
		mConnectHandler.post(new Runnable() {
			public void run() {
				if (mOnSessionStateChanged != null) {
					mOnSessionStateChanged.onPause();
				}

			}
		});
	}

	protected void notifyOnResume() {
		mConnectHandler.post(new Runnable() {
			public void run() {
				if (mOnSessionStateChanged != null) {
					mOnSessionStateChanged.onResume();
				}

			}
		});
	}

	/**
	 * After this, disconnect() skips the transport disconnect and the subclass hook.
	 */
	public final void setDisconnectStarted() {
		mDisconnectStarted = true;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public final void setOnSessionStateChangedListener(SessionStateListener sessionListener) {
		mOnSessionStateChanged = sessionListener;
	}
}
