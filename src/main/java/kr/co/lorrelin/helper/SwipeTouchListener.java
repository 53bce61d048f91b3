package kr.co.lorrelin.helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal swipe on a view. Other touches are left to the view, so its clicks still
 * work.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
	private static final float SWIPE_DISTANCE = 100;

	private float downX, downY;

	public SwipeTouchListener() {
	}

	public abstract boolean onSwipeLeft();

	public abstract boolean onSwipeRight();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
				return dx < 0 ? onSwipeLeft() : onSwipeRight();
			}
			break;
		}
		return false;
	}
}
