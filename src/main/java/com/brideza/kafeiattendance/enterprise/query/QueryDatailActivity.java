/*
 * Hosts two tabs for one staff member inside a TabHost driven by a RadioGroup: attendance records
 * in QueryAttendanceRecord and leave records in QueryLeaveRecord. onCreate first copies the staff
 * bean from the launching intent into the static field and then builds the header and tabs. That
 * order matters, because the attendance tab's activity reads the static bean when it starts.
 * Checking a radio button swaps the highlight colours, the title suffix and the current tab
 * together.
 */
package com.brideza.kafeiattendance.enterprise.query;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.bean.QiYeStaffBean;
import com.brideza.kafeiattendance.widget.MyTopView;

public class QueryDatailActivity extends ActivityGroup {

	private RadioButton one_rb, two_rb;

	private RadioGroup mRadioGroup;

	private TabHost mTabHost;

	/**
	 * Static so the tab activities can read it; a launch without a "bean" extra keeps whatever
	 * value was set before.
	 */
	public static QiYeStaffBean bean;

	private MyTopView top_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_datail);

		getData();
		init();
	}

	private void init() {
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setTitle("");
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);

		// The title uses the login email when the name is empty.
		if (bean.getName().length() > 0)
			top_view.setTitle(bean.getName() + "-考勤记录");
		else
			top_view.setTitle(bean.getLogin_email() + "-考勤记录");
		mTabHost = (TabHost) findViewById(R.id.tabhost);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		// Setting up with the local activity manager lets the intent-backed tabs run as child
		// activities of this ActivityGroup.
		mTabHost.setup(getLocalActivityManager());

		TabWidget tabWidget = mTabHost.getTabWidget();

		tabWidget.setStripEnabled(false);
		// 加载每个tab标签页
		addTabIntent();
		mTabHost.setCurrentTab(0);

		one_rb = (RadioButton) findViewById(R.id.one_rb);
		two_rb = (RadioButton) findViewById(R.id.two_rb);

		// Gives tab 0 its highlight at startup, since the listener only reacts to later changes.
		one_rb.setBackgroundColor(this.getResources()
				.getColor(R.color.ispress));

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.one_rb:
							one_rb.setBackgroundColor(QueryDatailActivity.this
									.getResources().getColor(R.color.ispress));
							two_rb.setBackgroundColor(QueryDatailActivity.this
									.getResources().getColor(R.color.normal));

							if (bean.getName().length() > 0)
								top_view.setTitle(bean.getName() + "-考勤记录");
							else
								top_view.setTitle(bean.getLogin_email()
										+ "-考勤记录");
							// Tab indexes follow the order in addTabIntent: 0 is attendance and 1
							// is leave.
							mTabHost.setCurrentTab(0);
							break;
						case R.id.two_rb:
							one_rb.setBackgroundColor(QueryDatailActivity.this
									.getResources().getColor(R.color.normal));
							two_rb.setBackgroundColor(QueryDatailActivity.this
									.getResources().getColor(R.color.ispress));

							if (bean.getName().length() > 0)
								top_view.setTitle(bean.getName() + "-请假记录");
							else
								top_view.setTitle(bean.getLogin_email()
										+ "-请假记录");
							mTabHost.setCurrentTab(1);
							break;
						default:
							break;
						}
					}
				});
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("bean"))
			bean = (QiYeStaffBean) intent.getSerializableExtra("bean");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 初始化Tabwidget的每个标签
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(resLabel)
				.setContent(content);
	}

	private void addTabIntent() {
		Intent intent = new Intent(this, QueryAttendanceRecord.class);
		TabHost.TabSpec tab = this.mTabHost.newTabSpec("tab1");
		// The indicator labels are plain strings; the radio buttons, not these indicators, switch
		// the tabs through setCurrentTab.
		tab.setIndicator("0");
		tab.setContent(intent);
		mTabHost.addTab(tab);

		mTabHost.addTab(buildTabSpec("tab2", "1",
				new Intent(this, QueryLeaveRecord.class)));

	}
}
