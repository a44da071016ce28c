/*
 * Adds two gestures to a ListView through one GestureDetector. A mostly sideways fling reports the
 * row it started on to RemoveListener, and a long press grabs a row. While a row is grabbed,
 * dragFrom holds its position, the list intercepts touches from its children, and ListView's own
 * scrolling is bypassed. On release, the grabbed row and the row under the finger go to
 * DropListener. The detector sees events from both onInterceptTouchEvent and onTouchEvent.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 長押しした行を指を離した位置へ移動できる ListView です。
 * 移動先が決まると DropListener に移動元と移動先の位置を渡します。並べ替え自体は受け取った側が行います。
 * 行を横に払うと RemoveListener にその位置を渡します。
 */
public class TouchListView extends ListView {

	/** 行が移動された時に呼ばれるインターフェイスです。 */
	public interface DropListener {
		void onDrop(int from, int to);
	}

	/** 行が横に払われた時に呼ばれるインターフェイスです。 */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;

	private RemoveListener removeListener;

	private final GestureDetector gestureDetector;

	/** 長押しで掴んだ行の位置。掴んでいない時は INVALID_POSITION。 */
	private int dragFrom = INVALID_POSITION;

	public TouchListView(Context context) {
		this(context, null);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling that is mostly sideways removes the row it started on.
				if (removeListener == null || e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				int which = pointToPosition((int) e1.getX(), (int) e1.getY());
				if (which == INVALID_POSITION) {
					return false;
				}
				removeListener.remove(which);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (dropListener != null) {
					// A drag only starts when a drop listener is set. If the press lands on no
					// row, pointToPosition gives INVALID_POSITION and nothing is grabbed.
					dragFrom = pointToPosition((int) e.getX(), (int) e.getY());
				}
			}
		});
	}

	public void setDropListener(DropListener listener) {
		this.dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		this.removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Once a row is grabbed, the list takes the rest of the gesture away from its children, so
		// the up event reaches onTouchEvent.
		return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = dragFrom;
			// The grab is cleared before the listener runs, so the next gesture starts fresh.
			// Grabbing row 2 and releasing on row 5 calls onDrop(2, 5). Releasing on the same row,
			// or outside every row, reports nothing.
			dragFrom = INVALID_POSITION;
			if (to != INVALID_POSITION && to != from && dropListener != null) {
				dropListener.onDrop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the grab without reporting a move.
			dragFrom = INVALID_POSITION;
			break;
		default:
			break;
		}
		// Every event of a drag is consumed here and never reaches ListView's own handling.
		return true;
	}
}
