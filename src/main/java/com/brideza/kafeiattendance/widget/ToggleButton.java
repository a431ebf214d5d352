/*
 * A self-drawn on/off switch: a click flips toggleOn, redraws and tells the listener, while the
 * public setters only change the state and redraw. onDraw paints a pill in the on or off colour
 * with a round spot at the matching end.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brideza.kafeiattendance.R;

/**
 * 开关按钮
 * <p>
 * 点击切换开关并通知 OnToggleChanged；setToggleOn/setToggleOff 只改状态，不通知。
 */
public class ToggleButton extends View {

	/**
	 * Starts off; besides the colours it is the only state onDraw reads.
	 */
	private boolean toggleOn = false;
	private OnToggleChanged listener;

	private Paint paint;
	/**
	 * Reused by each draw rather than allocated inside onDraw.
	 */
	private RectF rect = new RectF();
	private int onColor;
	private int offColor;
	private int spotColor;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		onColor = getResources().getColor(R.color.widget_toggle_on);
		offColor = getResources().getColor(R.color.widget_toggle_off);
		spotColor = getResources().getColor(R.color.widget_toggle_spot);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * 切换开关，并通知
	 */
	private void toggle() {
		toggleOn = !toggleOn;
		invalidate();
		// With no listener set, the flip still happens and only the notification is skipped.
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	/**
	 * 设置为开
	 */
	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	/**
	 * 设置为关
	 */
	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Example: a 100 x 40 view gives radius 20, so the spot is centred at x 80 when on or x 20
		// when off, with radius 18 to leave a 2 px rim.
		float radius = h / 2f;
		// 底
		paint.setColor(toggleOn ? onColor : offColor);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆点：开在右，关在左
		paint.setColor(spotColor);
		float cx = toggleOn ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}

	/**
	 * 开关变化的回调
	 */
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}
