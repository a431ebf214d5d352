/*
 * Shows three attendance query pages (this week, history and exceptions) in a ViewPager, with a
 * row of three tab labels and a sliding indicator. fragmentList and titleList are filled in the
 * same order, so pager position 0 to 2 matches tab label 0 to 2. Tab clicks and swipes both end in
 * changeTitleBg, which highlights the label for the current position, while scroll callbacks move
 * the indicator. dispatchTouchEvent stops parent views from intercepting touches so that gestures
 * stay with this screen.
 */
package com.brideza.kafeiattendance.employee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.fragment.ExceptionFragment;
import com.brideza.kafeiattendance.employee.fragment.HistoryFragment;
import com.brideza.kafeiattendance.employee.fragment.ThisWeekFragment;
import com.brideza.kafeiattendance.widget.IndicatorView;

import java.util.ArrayList;

/**
 * 查询页面
 * <p>
 * 1、本周2、历史3、异常
 */
public class AttendQueryActivity extends FragmentActivity implements
		OnClickListener {
	/**
	 * Pager that hosts the three fragments; its page position is the index used by both lists.
	 */
	private ViewPager mContainer;
	private IndicatorView mIndicator;
	private TextView mTabOne;
	private TextView mTabTwo;
	private TextView mTabThree;

	private ThisWeekFragment thisweekFragment;
	private HistoryFragment historyFragment;
	private ExceptionFragment exceptionFragment;

	// 装载fragment的数组
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	// 装导航的数组
	private ArrayList<TextView> titleList = new ArrayList<TextView>();
	/**
	 * Root layout whose parent is told not to intercept touches.
	 */
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query);
		init();
	}

	private void init() {
		ll = (LinearLayout) findViewById(R.id.mylayout);
		mIndicator = (IndicatorView) findViewById(R.id.indicator);
		mContainer = (ViewPager) findViewById(R.id.container);
		thisweekFragment = new ThisWeekFragment();
		historyFragment = new HistoryFragment();
		exceptionFragment = new ExceptionFragment();

		fragmentList.add(thisweekFragment);
		fragmentList.add(historyFragment);
		fragmentList.add(exceptionFragment);

		mContainer
				.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		mContainer.setClickable(false);

		mTabOne = (TextView) findViewById(R.id.tab_one);
		mTabTwo = (TextView) findViewById(R.id.tab_two);
		mTabThree = (TextView) findViewById(R.id.tab_three);

		titleList.add(mTabOne);
		titleList.add(mTabTwo);
		titleList.add(mTabThree);

		mTabOne.setOnClickListener(this);
		mTabTwo.setOnClickListener(this);
		mTabThree.setOnClickListener(this);

		// 加载第一个页面
		mContainer.setCurrentItem(0);
		// The page listener is registered only after this call, so the first tab's highlight has
		// to be set by hand here.
		changeTitleBg(0);

		mContainer.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeTitleBg(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The indicator follows the drag as a position plus a fraction; for example,
				// halfway from page 0 to page 1 gives 0 and 0.5.
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs on every touch before dispatch and asks the parents of ll and the pager not to
		// intercept, so they do not take over the gesture.
		ll.getParent().requestDisallowInterceptTouchEvent(true);
		mContainer.getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns the instances already held in fragmentList, so the page count and order come from
	 * that list.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	@Override
	public void onClick(View v) {
		// A tab click sets the highlight first and then scrolls the pager with animation;
		// onPageSelected then sets the same highlight again.
		switch (v.getId()) {
		case R.id.tab_one:
			System.out.println("点击本周");

			changeTitleBg(0);
			mContainer.setCurrentItem(0, true);
			break;
		case R.id.tab_two:
			System.out.println("点击历史");
			Toast.makeText(getApplicationContext(), "two", Toast.LENGTH_SHORT).show();
			changeTitleBg(1);
			mContainer.setCurrentItem(1, true);
			break;
		case R.id.tab_three:

			changeTitleBg(2);
			mContainer.setCurrentItem(2, true);
			break;
		}

	}

	/**
	 * 每个切换的子页面，导航就要改变
	 */
	private void changeTitleBg(int index) {
		// All labels are reset to the normal color, then only the selected one is painted; index
		// must be 0 to 2, or get throws.
		for (int i = 0; i < titleList.size(); i++) {
			titleList.get(i).setTextColor(
					getResources().getColor(R.color.bg_000000));
		}
		titleList.get(index).setTextColor(
				getResources().getColor(R.color.ispress));
	}

	private float mDownX;
	private float mDownY;

}
