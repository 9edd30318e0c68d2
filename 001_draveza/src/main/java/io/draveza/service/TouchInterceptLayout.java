/*
 * A transparent, full-size overlay that takes every touch in its container: each event goes to a
 * GestureDetector and is then passed by hand to the topmost child of the container that is not
 * another overlay. Recognised gestures (down, fling swipes, long press, double tap) are sent to
 * the session Handler, code 9 with a MotionEvent copy or code 14 with a TouchState. Flings are
 * also recorded through SessionManager.addEvent against the last page id.
 */
package io.draveza.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.draveza.model.DravezaGesture;
import io.draveza.model.TouchState;

@SuppressLint("NewApi")
public class TouchInterceptLayout extends FrameLayout {
	
	/**
	 * Static, so it counts events across all overlays; it is only used for the log.
	 */
	private static int touchCount = 0;

	private GestureDetector gestureDetector;
	private final ViewGroup container;

	public TouchInterceptLayout(Context context, ViewGroup container, final Handler sessionHandler) {
		super(context);

		this.gestureDetector = new GestureDetector(context, new GestureHandler(sessionHandler));
		this.container = container;

		this.setBackgroundColor(Color.argb(0, 0, 0, 0));
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    this.setClickable(false);
	    this.setFocusable(false);
	    this.setFocusableInTouchMode(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    // Returning true routes every event from the down onward to this view's onTouchEvent
	    // instead of its children.
	    return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		touchCount++;
		Log.i("DravezaLog", new Integer(touchCount).toString());
		// The detector's return value is ignored, so a callback returning false does not stop
		// forwarding or later callbacks.
		gestureDetector.onTouchEvent(event);

		// The overlay keeps every gesture it forwards, whatever the target view returns, so the
		// detector sees the whole gesture and the content gets each event once.
		int containerChildCount = container.getChildCount();
		View currentView = null;
		// With an empty container nothing is forwarded, but the event is still consumed.
		if (containerChildCount - 1 >= 0) {

			// Skip the overlay layers on top to reach the real content view
			int i = containerChildCount - 1;
			currentView = container.getChildAt(i);
			// The loop stops at index 0, so if every child is an overlay, child 0 gets the event.
			while (currentView.getClass().equals(TouchInterceptLayout.class) && i > 0) {
				i--;
				currentView = container.getChildAt(i);
			}

			// Hack for ShowCaseView
			if(currentView.getClass().getName().contains("ShowcaseView")) {
				i--;
				currentView = container.getChildAt(i);
			}
		}

		if (currentView != null) {
		    currentView.dispatchTouchEvent(event);
		}
		// Always consumes the event, whatever the target view returned.
		return true;
	}

	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		Handler handler;
		/**
		 * Thresholds are in pixels, like MotionEvent coordinates; fling velocity is compared in
		 * pixels per second.
		 */
		private int minSwipeDistance, maxSwipeDistance, minSwipeVelocity;

		public GestureHandler(final Handler sessionHandler) {
			this.minSwipeDistance = 100;
			this.maxSwipeDistance = 500;
			this.minSwipeVelocity = 100;
			this.handler = sessionHandler;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			Log.d("DravezaLog", "onDown()");
			this.sendMessage(9, event);
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			String swipetype = "";
			TouchState state = new TouchState();

			// Example: down at (100,300), up at (350,320), velocityX 800. This gives distanceX = 250 >
			// 100, so "Swipe Right" with code 3.
			float distanceX = Math.abs(event1.getX() - event2.getX());
			float distanceY = Math.abs(event1.getY() - event2.getY());

			// A move longer than 500 px on either axis is dropped entirely, with no recorded event
			// and no message.
			if (distanceX > this.maxSwipeDistance || distanceY > this.maxSwipeDistance) {
				return false;
			}

			velocityX = Math.abs(velocityX);
			velocityY = Math.abs(velocityY);

			boolean result = false;
			// Horizontal is checked first, so a diagonal fling that passes both tests counts as a
			// horizontal swipe.
			if (velocityX > this.minSwipeVelocity 
					&& distanceX > this.minSwipeDistance) {
				if (event1.getX() > event2.getX()) {
					swipetype = "Swipe Left";
					state.setGesture(DravezaGesture.GESTURE_SWIPE_LEFT);
				} else {
					swipetype = "Swipe Right";
					state.setGesture(DravezaGesture.GESTURE_SWIPE_RIGHT);
				}
			} else if (velocityY > this.minSwipeVelocity
					&& distanceY > this.minSwipeDistance) {
				if (event1.getY() > event2.getY()) {
					swipetype = "Swipe Up";
					state.setGesture(DravezaGesture.GESTURE_SWIPE_UP);
				} else {
					swipetype = "Swipe Down";
					state.setGesture(DravezaGesture.GESTURE_SWIPE_DOWN);
				}
			}

			// When neither test passes, no gesture is set, but the fling is still recorded and
			// sent.
			state.setDownEvent(event1);
			state.setUpEvent(event2);

			SessionManager sessionManager = SessionManager.getInstance();
			if (sessionManager != null) {
				sessionManager.addEvent(sessionManager.getLastPageId(), (int)event1.getX(), (int)event1.getY(), (int)event2.getX(), (int)event2.getY(), state.getGesture());
			}
			this.sendMessage(14, state);
			return result;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			TouchState state = new TouchState();
			state.setGesture(DravezaGesture.GESTURE_LONG_PRESS);
			state.setDownEvent(event);
			this.sendMessage(14, state);
			Log.d("DravezaLog", "onLongPress()");
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			TouchState state = new TouchState();
			state.setGesture(DravezaGesture.GESTURE_DOUBLE_TAP);
			state.setDownEvent(event);
			this.sendMessage(14, state);
			Log.d("DravezaLog", "onDoubleTap()");
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return false;
		}

		void sendMessage(int code, Object data) {
			// The handler reads the events later, after Android may have recycled them: it gets copies.
			if (data instanceof MotionEvent) {
				data = MotionEvent.obtain((MotionEvent) data);
			} else {
				// Any data that is not a MotionEvent must be a TouchState with a down event; its
				// events are replaced in place by copies.
				TouchState state = (TouchState) data;
				state.setDownEvent(MotionEvent.obtain(state.getDownEvent()));
				if (state.getUpEvent() != null) state.setUpEvent(MotionEvent.obtain(state.getUpEvent()));
			}
			// handleMessage is called directly rather than sendMessage, so the session handler
			// runs now on the touch-dispatch thread.
			handler.handleMessage(handler.obtainMessage(code, data));
		}
	}
}
