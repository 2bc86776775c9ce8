/*
 * A WebView that also serves as one page of a TTViewFlipper. Every touch goes both to a gesture
 * detector and to the WebView's own handling, and a clear horizontal fling calls the flipper's
 * showNext or showPrevious. The page also carries a subject entity and a flag value that its users
 * set and read.
 */
package com.android.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.android.entity.CourseSubjectEntity;

/**
 * A subject page inside TTViewFlipper. A horizontal fling turns the flipper to the next or the
 * previous subject. flag holds the location last rendered (negative = never used).
 */
public class TTWebView extends WebView {
	/**
	 * The distance is in pixels and the velocity in pixels per second, the units GestureDetector
	 * reports.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	private TTViewFlipper flipper;
	private int flag = -1;
	private CourseSubjectEntity subjectItem = null;
	private GestureDetector gestureDetector;

	public TTWebView(Context context, TTViewFlipper flipper) {
		super(context);
		this.flipper = flipper;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Without both events there is no distance to measure, so the fling is not
				// consumed.
				if (e1 == null || e2 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A fling must travel more than 100 px sideways, more sideways than up or down,
				// and faster than 200 px/s horizontally: dx -150, dy 40, velocityX -800 moves to
				// the next subject.
				if (Math.abs(dx) > FLING_MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					// A leftward swipe, where x shrinks, moves forward.
					if (dx < 0) {
						TTWebView.this.flipper.showNext();
					} else {
						TTWebView.this.flipper.showPrevious();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so the WebView still scrolls and handles the touch
		// even when a fling has turned the page.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public CourseSubjectEntity getSubjectItem() {
		return subjectItem;
	}

	public void setSubjectItem(CourseSubjectEntity subjectItem) {
		this.subjectItem = subjectItem;
	}
}
