/*
 * A horizontal scroller that keeps its parent from taking over mostly sideways drags while letting
 * clearly vertical drags go to the parent.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {
	private float xDown; 

	private float yDown; 
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) { 
		case MotionEvent.ACTION_DOWN: 
			xDown = ev.getX(); 
			yDown = ev.getY(); 
			// Claims the gesture from the first touch, so the parent can't intercept until a move
			// decides otherwise.
			getParent().requestDisallowInterceptTouchEvent(true); 
			break; 
		case MotionEvent.ACTION_MOVE: 
			float moveX = ev.getX(); 
			float moveY= ev.getY();
			// Example: dx 50, dy 10 keeps the claim; dx 20, dy 25 releases it; dx 60, dy 40
			// changes nothing and the last request stands.
			if (Math.abs(moveX-xDown) > Math.abs(moveY-yDown)) {
				if (Math.abs(moveY-yDown) <30) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} 
			}else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break; 
		case MotionEvent.ACTION_UP: 
			break; 
		default: 
			break; 
		}
		return super.onTouchEvent(ev);
	}
}
