/*
 * Applies the same horizontal-versus-vertical test in dispatchTouchEvent, so it sees every event
 * before this view or its children handle it.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollViewChaXun extends HorizontalScrollView {
	private float xDown;
	private float yDown;

	public MyScrollViewChaXun(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Unlike MyScrollView, a down only records the start point, so the parent stays free to
		// intercept until the first move decides.
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
        	System.out.println("MyScrollViewChaXun -- dispatchTouchEvent滑动了");
			float moveX = ev.getX();
			float moveY = ev.getY();
			// Horizontal travel wins only with under 30 px of vertical drift; a move whose
			// vertical travel is equal or larger hands the gesture back to the parent.
			if (Math.abs(moveX - xDown) > Math.abs(moveY - yDown)) {
				if (Math.abs(moveY - yDown) < 30) {
					MyScrollViewChaXun.this.getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else {
				MyScrollViewChaXun.this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			
            break;
        case MotionEvent.ACTION_UP:
        	break;
			
          }
           return super.dispatchTouchEvent(ev);
}
}
