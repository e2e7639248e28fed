package app.terminal.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.valmenex.terminal.view.TerminalViewListener;
import logging.core.AppLogger;

/**
 *
 * The TerminalTouchListener class captures touches on the terminal view. It has the logic for swipes,
 * two-finger page up/down and home/end gestures, fling scrolling and zoom
 */
public class TerminalTouchListener implements View.OnTouchListener {
	private PointF startPointer1 = new PointF();
	private PointF startPointer2 = new PointF();
	private PointF currentPointer1 = new PointF();
	private PointF currentPointer2 = new PointF();
	private boolean twoFingerActive;
	private SwipeDirection swipeDirection;

	private long tickInterval;
	private GestureDetector gestureDetector;
	private GestureHandler callback;
	private float downX;
	private float downY;
	private float currentX;
	private float currentY;
	private boolean swiped;
	private boolean swipeReady;
	private boolean tapAllowed;
	private Scroller scroller;
	private CountDownTimer pressTimer;
	private float density;
	private Context context;
	private float sensitivity;
	private boolean swipeHandled;
	private boolean ready;
	private ZoomMode zoomMode;
	private boolean fallbackEnabled;
	private Handler handler = new Handler();
	private int frameDelay = 10;
	private float pinchDistance = 1;
	private boolean zoomLocked = false;
	private float scrollRemainder = 0;
	private float lastScrollDelta = 0; 
	private TerminalViewListener feedback;
	private boolean scrollEnabled;
	private int lastFlingY = 0;
    
    /**
     * Constructor for setting up the touch handling of the terminal view.
     * 
     * <li>  callback receives the gesture actions (swipes, scrolling, paging, zoom).
     * <li>  context is used to create the scroller and the gesture detector.
     * 
     */
	public TerminalTouchListener(GestureHandler cb, Context ctx, TerminalViewListener feedback, 
			float density, float sensitivity) {
		this.callback = cb;
		this.feedback = feedback;
		this.density = density;
		this.sensitivity = sensitivity;
		this.context = ctx;
		this.initialize();
	}
	
	private float pinchSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
	}
	
	private void cancelFling()
	{
		handler.removeCallbacks(flingRunnable);
	}

	private Runnable flingRunnable = new Runnable()
	{
		public void run()
		{
			if (scroller.computeScrollOffset())
			{
				int tempY = scroller.getCurrY();
				int scrollAmount = tempY - lastFlingY;

				//Normalize amount of scrolling
				scrollAmount = computeScrollSteps(scrollAmount);

				if (scrollAmount != 0) {
					callback.scrollBy(-scrollAmount, true);
					lastFlingY = tempY;
					handler.postDelayed(this, frameDelay);
				} else {
					lastFlingY = tempY;
					handler.postDelayed(this, frameDelay);
				}
			}
		}
	};

	private int scrollStartX = 0;
	private int scrollStartY = 0;

	/*
	In order to run the fling we must scale its units to constrain with the rest of the scroll events
	throw away scrollRemainder data if you change direction so that a 1 pixel backwards fling on the
	same direction will always scroll backwards
 	*/
	private int computeScrollSteps(float delta) {
		updateScrollDirection(delta);

		float stepCount = (delta+scrollRemainder)/sensitivity;
		scrollRemainder += delta;
		if(Math.abs(stepCount)<=.9f) {
			// If we have fewer than 1 step's worth of delta, return 0
			return 0;
		} else if(.9f<Math.abs(stepCount)&&Math.abs(stepCount)<1.1f){
			// If we are within 10% of a full step, return the signum of stepCount and consume scrollRemainder
			scrollRemainder -= stepCount*sensitivity;
			return (int)(1f* Math.signum(stepCount));
		} else {
			// Otherwise consume scrollRemainder and return the rounded step count
			scrollRemainder -= stepCount*sensitivity;
			return Math.round(stepCount);
		}
	}

	private void updateScrollDirection(float delta) {
		if(delta>0&&lastScrollDelta<0) {
			scrollRemainder = 0;
		} else if(delta<0&&lastScrollDelta>0) {
			scrollRemainder = 0;
		}
		lastScrollDelta = delta;
	}

	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			tapAllowed = false;
			// A new touch stops the running fling
			cancelFling();
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
		{
			handler.removeCallbacks(flingRunnable);

			//We start at 0
			lastFlingY = 0;

			//Call into Scroller as usual
			scroller.fling(scrollStartX, scrollStartY, (int)velocityX, (int)velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);

			//Set it to go!
			handler.postDelayed(flingRunnable, 10);

			return false;
		}

		public void onLongPress(MotionEvent e)
		{
			tapAllowed = true;
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
		{
			scrollDelta = computeScrollSteps(distanceY);
			callback.scrollBy(scrollDelta,true);
			return true;
		}
	}
	private int scrollDelta;

	private void initialize() {
		tickInterval = (long) 100;
		this.swipeReady = true;
		this.swiped = false;
		this.tapAllowed = true;
		this.scrollEnabled = true;
		setReady(true);
		scroller = new Scroller(this.context.getApplicationContext());
	}

	private boolean onFallbackTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_MOVE:
            if (this.zoomMode == ZoomMode.ZOOM) {
                handlePinchZoom(event);
                return true;
            }
            break;
		case MotionEvent.ACTION_POINTER_DOWN:
			AppLogger.info("Action Pointer Down");

			int poincount = event.getPointerCount();

			if (poincount == 2) {
				AppLogger.info("Action Pointer Down 2 finger");
				try {
					pinchDistance = pinchSpan(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pinchDistance > 30) {
					this.zoomMode = ZoomMode.ZOOM;
					this.zoomLocked = false;
					AppLogger.debug("onTouch()...mode=ZOOM");
				}
				return false;
			} else {
				AppLogger.info("Action Pointer Down 1 finger");
			}
	        break;
		case MotionEvent.ACTION_POINTER_UP:
			AppLogger.info("Action Pointer Up");
			zoomMode = ZoomMode.NONE;
			this.zoomLocked = false;
			break;
		}
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this.context.getApplicationContext(), new FlingGestureListener());
		}
		gestureDetector.onTouchEvent(event);
		return false;
	}

	private boolean handlePinchZoom(MotionEvent event) {
		if (event.getPointerCount() == 2) {
            float scale = this.pinchSpan(event);
            if(Math.abs(scale-this.pinchDistance)>10) {
                double scalechange = scale / pinchDistance;

                if (scalechange > 1.3 || scalechange < 0.7 || this.zoomLocked) {
                    this.zoomLocked = true;
                    callback.zoom(scale/pinchDistance);
                    this.pinchDistance = scale;
                }
				return true;
            }
		
		}
		return false;
	}

	public void setTickInterval(int i) {
		tickInterval = (long) i;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!isReady()) {
			if (fallbackEnabled) {
				return onFallbackTouch(event);
			} else
				return false;
		}
		int motionevent = event.getAction() & MotionEvent.ACTION_MASK;
 		switch (motionevent) {
		case MotionEvent.ACTION_DOWN:
			this.tapAllowed = true;

			downX = event.getX();
			downY = event.getY();
			if (pressTimer != null) {
				pressTimer.cancel();
			}
			// Repeats the last swipe on every tick while the finger stays down
			pressTimer = new CountDownTimer(10000 * 100, tickInterval) {
				public void onTick(long millisUntilFinished) {
					if (swiped) {
						if (swipeDirection == SwipeDirection.BottomToTop)
							callback.swipeUp();
						if (swipeDirection == SwipeDirection.TopToBottom)
							callback.swipeDown();
						if (swipeDirection == SwipeDirection.LeftToRight)
							callback.swipeRight();
						if (swipeDirection == SwipeDirection.RightToLeft)
							callback.swipeLeft();
					}
				}

				public void onFinish() {

				}

			}.start();
			swipeHandled = false;
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			int poincount = event.getPointerCount();

			if (poincount == 2) {
				if (pressTimer != null) {
					pressTimer.cancel();
					pressTimer = null;
				}
				startPointer1.x = event.getX(0);
				startPointer1.y = event.getY(0);
				startPointer2.x = event.getX(1);
				startPointer2.y = event.getY(1);
				twoFingerActive = true;
				this.tapAllowed = false;
			}

			try {
				pinchDistance = pinchSpan(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pinchDistance > 30) {
				this.zoomMode = ZoomMode.ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2) {
				currentPointer1.x = event.getX(0);
				currentPointer1.y = event.getY(0);
				currentPointer2.x = event.getX(1);
				currentPointer2.y = event.getY(1);
				if (!this.zoomLocked) {
					float deltaYForPoint1 = startPointer1.x - currentPointer1.x;
					float deltaYForPoint2 = startPointer2.x - currentPointer2.x;
					float deltaXForPoint1 = startPointer1.y - currentPointer1.y;
					float deltaXForPoint2 = startPointer2.y - currentPointer2.y;
					
					if (Math.abs(deltaXForPoint1) > 75*density && Math.abs(deltaXForPoint2) > 75*density) {
						if(deltaXForPoint1 > 0 && deltaXForPoint2>0){
							this.callback.pageUp();;
				        	this.startPointer1.set(this.currentPointer1);;
				        	this.startPointer2.set(this.currentPointer2);;
				        	if (feedback != null) {
				        		feedback.onTitleChanged( "Page Up");        		
				        	}
				        	return true;
						} else if (deltaXForPoint1 < 0 && deltaXForPoint2 < 0) {
							this.callback.pageDown();;
				        	this.startPointer1.set(this.currentPointer1);;
				        	this.startPointer2.set(this.currentPointer2);;       	
				        	if (feedback != null) {
				        		feedback.onTitleChanged("Page Down");        		
				        	}
				        	return true;
						}
					} else if (Math.abs(deltaYForPoint1) > 75 *density&& Math.abs(deltaYForPoint2) > 75*density) {
						if (deltaYForPoint1 > 0 && deltaYForPoint2 > 0) {
							this.callback.moveToHome();
				        	this.startPointer1.set(this.currentPointer1);;
				        	this.startPointer2.set(this.currentPointer2);;
				            if (feedback != null) {
				            	feedback.onTitleChanged("Home");
			        		}
				        	return true;
						} else if (deltaYForPoint1 < 0 && deltaYForPoint2 < 0) {
							this.callback.moveToEnd();;
				        	this.startPointer1.set(this.currentPointer1);;
				        	this.startPointer2.set(this.currentPointer2);;
				        	if (feedback != null) {
				        		feedback.onTitleChanged("End");
				        	}
				        	return true;
						}
					}
				}
				if (zoomMode==ZoomMode.ZOOM && handlePinchZoom(event)) {
                    return true;
                }
			}

			if (twoFingerActive)
				return true;

			currentX = event.getX();
			currentY = event.getY();
			if (!swipeHandled) {
				if (Math.abs(currentX - downX) < 10 && Math.abs(currentY- downY) < 10) {
					tapAllowed = true;
				} else {
					tapAllowed = false;
				}
			}
			float deltaXFromDown = downX - currentX;
			float deltaYFromDown = downY - currentY;

			if (Math.abs(deltaXFromDown) > 75) {
				swiped = true;
				if (deltaXFromDown < 0) {
					if (swipeReady) {
						this.callback.swipeRight();;
						if (feedback != null) {
							feedback.onTitleChanged("Right");
		        		}
					}
					swipeReady = false;
					swipeDirection = SwipeDirection.LeftToRight;
					swipeHandled = true;
					break;
				}
				if (deltaXFromDown > 0) {
					if (swipeReady) {
						this.callback.swipeLeft();
						if (feedback != null) {
							feedback.onTitleChanged("Left");
		        		}
					}

					swipeReady = false;
					swipeDirection = SwipeDirection.RightToLeft;
					swipeHandled = true;
					break;
				}
			}

			if (Math.abs(deltaYFromDown) > 75) {
				swiped = true;
				if (deltaYFromDown < 0) {
					if (swipeReady) {
						this.callback.swipeDown();;
						if (feedback != null) {
							feedback.onTitleChanged( "Down");
		        		}
					}
					swipeReady = false;
					swipeDirection = SwipeDirection.TopToBottom;
					swipeHandled = true;
					break;
				}
				if (deltaYFromDown > 0) {
					if (swipeReady) {
						this.callback.swipeUp();;
						if (feedback != null) {
							feedback.onTitleChanged("Up");
						}
					}
					swipeReady = false;
					swipeDirection = SwipeDirection.BottomToTop;
					swipeHandled = true;
					break;
				}
			} else {
				v.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zoomMode = ZoomMode.NONE;
			this.zoomLocked = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			tapAllowed = false;
			if (pressTimer != null) {
				pressTimer.cancel();
				pressTimer = null;
			}
			swipeReady = true;
			swiped = false;
			if (twoFingerActive) {
				twoFingerActive = false;
				return true;
			}
			if(swipeHandled)
				return true;
			return false;
		}
		return true;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isTapAllowed() {
		return tapAllowed && scrollEnabled;
	}

	public void setReady(boolean b) {
		ready = b;
	}

	public void setScrollEnabled(boolean b) {
		scrollEnabled = b;
	}
    public void setFeedback(TerminalViewListener tv) {
    	this.feedback = tv;
    }

	public void setFallbackEnabled(boolean b) {
		fallbackEnabled = b;
	}
}
