/*
 * Draws a vertical picker from an ArrayWheelAdapter. The current item sits in the middle row
 * between two lines, with its neighbours above and below in a lighter colour. A vertical drag
 * moves the current item one row for each itemHeight dragged. The drag goes through
 * setCurrentItem, the one place that changes the index and notifies every registered
 * OnWheelChangedListener with the old and new values. The wanted height is itemHeight times the
 * visible item count.
 */
package com.brideza.kafeiattendance.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brideza.kafeiattendance.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滑轮：中间一行是当前项，上下各显示几项；上下拖动切换当前项。
 * 当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 显示的条目数 **/
	private int visibleItems = 5;
	private int currentItem = 0;
	private ArrayWheelAdapter<?> viewAdapter;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private int itemHeight;
	private Paint textPaint;
	private Paint linePaint;
	private int textColor;
	private int textColorLight;

	/** 拖动起点 **/
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.widget_wheel_item_height);
		textColor = getResources().getColor(R.color.widget_wheel_text);
		textColorLight = getResources().getColor(R.color.widget_wheel_text_light);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDimension(R.dimen.widget_wheel_text_size));
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.widget_wheel_line));
	}

	/**
	 * 设置显示的条目数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		// The height depends on this count, so layout is requested, not just a redraw.
		requestLayout();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * 设置适配器（当前项不变）
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		// currentItem keeps its value; rows whose index falls outside the new array draw blank.
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，改变时通知监听
	 */
	public void setCurrentItem(int index) {
		// Out-of-range requests are ignored rather than clamped; the touch handler clamps before
		// calling.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Setting the same index neither notifies nor redraws.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With itemHeight 40 and 5 visible items the wanted height is 200, which resolveSize fits
		// to the parent's constraint.
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		int centerY = getHeight() / 2;
		// With 5 visible items half is 2, so rows -2..2 are drawn; an even count such as 4 also
		// draws 5 rows.
		int half = visibleItems / 2;
		// 当前项上下的两条线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		for (int i = -half; i <= half; i++) {
			CharSequence text = viewAdapter.getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? textColor : textColorLight);
			// Subtracting half of descent plus ascent, where ascent is negative, centres the
			// glyphs on the row's middle line.
			float baseline = centerY + i * itemHeight
					- (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text.toString(), getWidth() / 2, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// 每拖动一行的高度切换一项：向上拖到下一项，向下拖到上一项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0 && viewAdapter != null) {
				int index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1,
						currentItem + steps));
				// Only the 80 px used is taken off lastY, so the leftover 15 px carries into the
				// next move.
				lastY -= steps * itemHeight;
				setCurrentItem(index);
			}
			return true;
		}
		// Other actions, such as ACTION_UP, get the default handling.
		return super.onTouchEvent(event);
	}
}
