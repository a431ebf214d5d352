/*
 * Draws a bar one third of the view wide whose left edge follows a fractional page position;
 * scroll stores page plus offset and invalidates, and onDraw turns that into pixels.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brideza.kafeiattendance.R;

/**
 * 查询页面导航下方的指示条，随ViewPager滑动
 */
public class IndicatorView extends View {

	/** 导航个数：本周、历史、异常 **/
	private static final int TAB_COUNT = 3;

	private Paint mPaint;
	/** 当前位置（页码 + 偏移） **/
	private float mPosition;

	public IndicatorView(Context context) {
		this(context, null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.widget_indicator));
	}

	/**
	 * 滑动指示条
	 * 
	 * @param position
	 *            当前页
	 * @param offset
	 *            滑向下一页的比例
	 */
	public void scroll(int position, float offset) {
		mPosition = position + offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() / (float) TAB_COUNT;
		// Example: on a 300 px wide view, scroll(1, 0.5f) gives a 100 px bar from x 150 to 250.
		float left = mPosition * width;
		canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
	}
}
