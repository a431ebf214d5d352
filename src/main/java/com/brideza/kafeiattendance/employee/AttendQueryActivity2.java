/*
 * Hosts the same three attendance query fragments behind a RadioGroup tab bar, with
 * FragmentTabAdapter switching them inside tab_content. Two events refresh the fragments through
 * tabAdapter.updateFragments. The first is an activity result for REQUESTCODE that carries
 * KaoqinExceptionDetailActivity.RESULTCODE. The second is an "update_qiye_info" broadcast that
 * also holds an extra of the same name. The receiver is registered in onCreate after init and
 * unregistered in onDestroy.
 */
package com.brideza.kafeiattendance.employee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.fragment.BaseFragment;
import com.brideza.kafeiattendance.employee.fragment.ExceptionFragment;
import com.brideza.kafeiattendance.employee.fragment.FragmentTabAdapter;
import com.brideza.kafeiattendance.employee.fragment.HistoryFragment;
import com.brideza.kafeiattendance.employee.fragment.ThisWeekFragment;

import java.util.ArrayList;

/**
 * 查询页面
 * <p>
 * 1、本周2、历史3、异常 第二种版本
 */
public class AttendQueryActivity2 extends FragmentActivity {
	private FrameLayout frameLayout;
	private FragmentTabAdapter tabAdapter;
	private ThisWeekFragment thisweekFragment;
	private HistoryFragment historyFragment;
	private ExceptionFragment exceptionFragment;
	private RadioGroup rgs;
	/**
	 * Receiver that stays registered from onCreate until onDestroy.
	 */
	private UpdateBroad updateBroad;

	// 装载fragment的数组
	private ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

	/**
	 * Request code a child screen must be started with for its result to trigger a refresh.
	 */
	public  static final int REQUESTCODE=1103; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_tab_test);
		init();
		// init runs first, so tabAdapter exists before any broadcast can reach the receiver.
		initBroadcast();
	}
	
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_qiye_info");
		updateBroad = new UpdateBroad();
		registerReceiver(updateBroad, filter);
	}
	
	private void init() {
		frameLayout = (FrameLayout) findViewById(R.id.tab_content);
		thisweekFragment = new ThisWeekFragment();
		historyFragment = new HistoryFragment();
		exceptionFragment = new ExceptionFragment();
		fragmentList.add(thisweekFragment);
		fragmentList.add(historyFragment);
		fragmentList.add(exceptionFragment);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		// The adapter gets the fragments in the order this week, history, exceptions, to pair with
		// the radio buttons in rgs.
		tabAdapter = new FragmentTabAdapter(this, fragmentList,
				R.id.tab_content, rgs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must match; any other result leaves the
		// fragments as they are.
		if(REQUESTCODE==requestCode&&resultCode==KaoqinExceptionDetailActivity.RESULTCODE){	
			tabAdapter.updateFragments();
		}
		}
	private class UpdateBroad extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching the action is not enough: the intent must also hold an extra named
			// update_qiye_info, whose value is never read.
			if (intent!=null&&intent.hasExtra("update_qiye_info")) {
				tabAdapter.updateFragments();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (updateBroad!=null) {
			unregisterReceiver(updateBroad);
		}
		super.onDestroy();
	}
}
