/*
 * Shows a yyyy-MM-dd date between two arrows, starting at today, and moves it back or forward by
 * exactly one week per click. The instant is kept as epoch milliseconds in time; each click shifts
 * it, reformats it into the label and then calls the registered listener, so getDate read inside
 * the callback already returns the new date.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateWeekLayout extends RelativeLayout {

	private TextView tv_choose_left, tv_choose_right, tv_date;
	private ChooseCallckListener chooseListener;
	private long time;

	public MyDateWeekLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mydatelayout, this, true);
		tv_date = (TextView) findViewById(R.id.date_text);
		tv_choose_left = (TextView) findViewById(R.id.date_tv_left);
		tv_choose_right = (TextView) findViewById(R.id.date_tv_right);
		tv_choose_left.setOnClickListener(leftClickListener);
		tv_choose_right.setOnClickListener(rightClickListener);
		initDate();
	}

	public MyDateWeekLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mydatelayout, this, true);
		tv_date = (TextView) findViewById(R.id.date_text);
		tv_choose_left = (TextView) findViewById(R.id.date_tv_left);
		tv_choose_right = (TextView) findViewById(R.id.date_tv_right);
		tv_choose_left.setOnClickListener(leftClickListener);
		tv_choose_right.setOnClickListener(rightClickListener);
		initDate();
	}

	/*
	 * 初始化时间信息
	 */
	public void initDate() {
		time = System.currentTimeMillis();
		// SimpleDateFormat formats in the device's default time zone, so the day shown follows
		// local time rather than UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		tv_date.setText(format.format(date));

	}

	public String getDate() {
		// Returns the label text itself, which initDate and both click handlers always write in
		// the yyyy-MM-dd pattern.
		return tv_date.getText().toString();
	}

	/*
	 * 设置选中后的回调地址
	 */
	public void setChooseCallListener(ChooseCallckListener chooseCallckListener) {
		// Null is ignored, leaving any earlier listener in place.
		if (chooseCallckListener != null) {
			this.chooseListener = chooseCallckListener;
		}
	}

	private OnClickListener leftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// WEEK_IN_MILLIS is 7 × 24 × 3600 × 1000 = 604,800,000 ms, so the shift is a fixed
			// span rather than a calendar week, and the time of day held in time is carried along.
			time -= DateUtils.WEEK_IN_MILLIS;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(time);
			tv_date.setText(format.format(date));
			if (chooseListener != null) {
				chooseListener.leftCall();
			}
		}
	};

	private OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			time += DateUtils.WEEK_IN_MILLIS;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(time);
			tv_date.setText(format.format(date));
			if (chooseListener != null) {
				chooseListener.righCall();
			}
		}
	};

	public interface ChooseCallckListener {
		/*
		 * 点击左边时的回调
		 */
		public void leftCall();

		/*
		 * 点击右边时的回调
		 */
		public void righCall();
	}
}
