/*
 * Reports a single tap anywhere inside the layout to one listener. Every touch event first goes to
 * the children as usual and is then fed to a GestureDetector, so a tap is seen even when a child
 * consumes it.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its OnTapListener of a single tap anywhere on it, also where a child
 * takes the touch.
 */
public class TapableFrameLayout extends FrameLayout {

	public interface OnTapListener {
		void onTap(TapableFrameLayout view);
	}

	private final GestureDetector gestureDetector;
	private OnTapListener onTapListener;

	public TapableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true makes dispatchTouchEvent report the down as handled. The
				// following move and up events then keep arriving here even when no child takes
				// them.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onTapListener != null) {
					onTapListener.onTap(TapableFrameLayout.this);
				}
				return true;
			}
		});
	}

	public void setOnTapListener(OnTapListener listener) {
		onTapListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event before the detector does, and the result is true if either of
		// them handled it.
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
