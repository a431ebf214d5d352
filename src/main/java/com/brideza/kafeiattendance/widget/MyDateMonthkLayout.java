/*
 * Shows a month label between two tappable arrows and lets the user step back or forward one month
 * at a time. Year and 1-based month live in fields; each click rolls them across year boundaries,
 * redraws the label and only then calls the registered listener, so code inside the callback can
 * read getLeftDate and getRightDate for the new month as the first day of this month and the first
 * day of the next.
 */
package com.brideza.kafeiattendance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;

import java.util.Calendar;

public class MyDateMonthkLayout extends RelativeLayout {

	private TextView tv_choose_left, tv_choose_right, tv_date;
	private ChooseMonthCallckListener chooseListener;
	private long time;
	private int year;
	private int month;

	/**
	 * Both constructors inflate the same layout into this view, wire the two arrows and start on
	 * the current month; initDate can be called again later to jump back to it.
	 */
	public MyDateMonthkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mydatelayout, this, true);
		tv_date = (TextView) findViewById(R.id.date_text);
		tv_choose_left = (TextView) findViewById(R.id.date_tv_left);
		tv_choose_right = (TextView) findViewById(R.id.date_tv_right);
		tv_choose_left.setOnClickListener(leftClickListener);
		tv_choose_right.setOnClickListener(rightClickListener);
		initDate();
	}

	public MyDateMonthkLayout(Context context) {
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
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR); // 年份
		// Calendar.MONTH is zero-based, so one is added to keep month in 1..12, which the wrap
		// checks and date strings below rely on.
		month = calendar.get(Calendar.MONTH) + 1; // 月份
		tv_date.setText(year + "年" + month + "月");
	}

	/*
	 * 设置选中后的回调地址
	 */
	public void setChooseCallListener(ChooseMonthCallckListener chooseCallckListener) {
		// A null argument is ignored, so once set the listener can't be cleared through this
		// method.
		if (chooseCallckListener != null) {
			this.chooseListener = chooseCallckListener;
		}
	}

	private OnClickListener leftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// January steps back to December of the previous year; any other month just
			// decrements.
			if (month == 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			tv_date.setText(year + "年" + month + "月");
			if (chooseListener != null) {
				chooseListener.leftCall();
			}
		}
	};

	private OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// December rolls over to January of the next year.
			if (month == 12) {
				month = 1;
				year++;
			} else {
				month++;
			}
			tv_date.setText(year + "年" + month + "月");
			if (chooseListener != null) {
				chooseListener.righCall();
			}
		}
	};

	// 得到左边的顶部时间
	public String getLeftDate() {
		String lefDate = null;
		// Pads single-digit months by string length: month 3 has length 1 and gives "-03-01",
		// while month 11 has length 2 and gives "-11-01".
		if ((month + "").length() > 1) {
			lefDate = year + "-" + month + "-01";
		} else {
			lefDate = year + "-" + "0" + month + "-01";
		}
		return lefDate;
	}

	// 得到右边的顶部时间
	public String getRightDate() {
		String rightDate = null;
		// The result is the first day of the following month; month 8 pads 9 to "09", month 9
		// gives "10" unpadded, and month 12 moves into the next year.
		if (month == 12) {
			// 十二月的下一个月是次年一月
			rightDate = (year + 1) + "-01-01";
		} else if ((month + 1 + "").length() > 1) {
			rightDate = year + "-" + (month + 1) + "-01";
		} else {
			rightDate = year + "-" + "0" + (month + 1) + "-01";
		}
		return rightDate;
	}

	public interface ChooseMonthCallckListener {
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
