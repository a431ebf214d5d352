/*
 * Shows one staff member's attendance records for a chosen date, fetched from the server and
 * grouped by day. The date is held as a millisecond timestamp in time. The arrow clicks step it by
 * a week, and pull-to-refresh resets it to now. Each of these paths writes the formatted date into
 * time_tv and then calls getData, which posts a request whose reply arrives in handler. The
 * handler parses the reply into subList, getList groups those records into mp by date, and each
 * group becomes one sorted attList entry for the adapter. The staff id comes from the static
 * QueryDatailActivity.bean, so that activity must have set it before this one starts.
 */
package com.brideza.kafeiattendance.enterprise.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.adapter.AttendanceRecordAdapter;
import com.brideza.kafeiattendance.enterprise.bean.AttendanceRecordBean;
import com.brideza.kafeiattendance.enterprise.bean.QiYeStaffBean;
import com.brideza.kafeiattendance.enterprise.bean.SubAttendanceRecordBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAttendanceRecord extends Activity implements XListView.IXListViewListener {

	private TextView left_iv, right_iv, time_tv, default_text, load_text;

	private MyProgressLayout progress;

	private XListView listview;

	private AttendanceRecordAdapter adapter;

	private QiYeStaffBean staffBean;

	/**
	 * Millisecond timestamp of the date being shown; the request sends its yyyy-MM-dd text from
	 * time_tv, not this value.
	 */
	private long time;

	private ArrayList<SubAttendanceRecordBean> subList = new ArrayList<SubAttendanceRecordBean>();

	private ArrayList<AttendanceRecordBean> attList = new ArrayList<AttendanceRecordBean>();

	private AttendanceRecordBean bean;

	private SubAttendanceRecordBean subBean;

	/**
	 * Date string to that day's records, rebuilt by getList on each reply and read right
	 * afterwards by the handler.
	 */
	private HashMap<String, ArrayList<SubAttendanceRecordBean>> mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_attendance_record);
		init();
		getData(true);
	}

	private void init() {

		time = System.currentTimeMillis();

		left_iv = (TextView) findViewById(R.id.left_iv);
		left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// One week back: 7*24*60*60*1000 = 604,800,000 ms, which is computed in int
				// without overflow and then subtracted from the long.
				time = time - (7 * 24 * 60 * 60 * 1000);

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(time);

				// time_tv must be updated before getData, because the request reads the date from
				// this text rather than from time.
				time_tv.setText(formatter.format(date));

				getData(true);
			}
		});
		right_iv = (TextView) findViewById(R.id.right_iv);

		right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				time = time + (7 * 24 * 60 * 60 * 1000);

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(time);

				time_tv.setText(formatter.format(date));

				getData(true);
			}
		});

		time_tv = (TextView) findViewById(R.id.time_tv);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		time_tv.setText(formatter.format(date));

		progress = (MyProgressLayout) findViewById(R.id.progress);

		default_text = (TextView) findViewById(R.id.default_text);

		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retry only fires when default_text shows the idle string; while getData's
				// loading text is showing, taps do nothing.
				if (default_text.getText().toString()
						.equals(getResources().getString(R.string.default_text)))
					getData(true);
			}
		});

		listview = (XListView) findViewById(R.id.my_lv);
		adapter = new AttendanceRecordAdapter(this);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Pull-up loading is enabled, but onLoadMore only hides the footer and requests nothing.
		listview.setPullLoadEnable(true);
	}

	/**
	 * true hides the list and shows the spinner and loading text; false, used by pull-to-refresh,
	 * leaves the current list visible during the request.
	 */
	private void getData(boolean showDefault) {
		// 获得考勤记录

		if (showDefault) {
			listview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			progress.start();
			default_text.setText("正在加载...");
		}

		// The handler passed here expects GET_ATTENDANCE_RECORD with the reply JSON string in
		// msg.obj, or REQUEST_ISFAIL.
		HttpProtocol.requestDataByPost(
				HttpProtocol.SERVER_URL,
				HttpProtocol.get_attendance_record_Params(this,
						SaveUserInfo.getInstance(this).getCOM_ID(),
						QueryDatailActivity.bean.getStaff_db_id(),
						time_tv.getText().toString()), handler, HttpProtocol.GET_ATTENDANCE_RECORD);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GET_ATTENDANCE_RECORD:
				if (msg.obj != null) {
					try {
						// Fresh lists for every reply, so records from a previously shown week are
						// not mixed into this one.
						subList = new ArrayList<SubAttendanceRecordBean>();
						attList = new ArrayList<AttendanceRecordBean>();

						JSONObject json = new JSONObject((String) msg.obj);
						System.out.println("考勤记录表======" + (String) msg.obj);
						if (json.optString("result").equals("success")) {
							JSONArray arr = json.optJSONArray("rule_record");

							bean = new AttendanceRecordBean();

							for (int i = 0; i < arr.length(); i++) {
								JSONObject subJson = arr.optJSONObject(i);
								if (subJson != null) {
									subBean = new SubAttendanceRecordBean();

									subBean.setDate(subJson.optString("date"));
									subBean.setActual_kaoqin_time(subJson
											.optString("actual_kaoqin_time"));
									subBean.setKaoqin_ab_type(subJson
											.optString("kaoqin_ab_type"));
									subBean.setKaoqin_ab_approve_prog(subJson
											.optString("kaoqin_ab_approve_prog"));

									subList.add(subBean);
								}
							}
							getList();

							// Each date group becomes one AttendanceRecordBean holding a copy of
							// that day's records. HashMap iteration order is arbitrary, so the
							// sort that follows sets the display order.
							Iterator iter = mp.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								String key = (String) entry.getKey();
								ArrayList<SubAttendanceRecordBean> list = (ArrayList<SubAttendanceRecordBean>) entry
										.getValue();

								AttendanceRecordBean attb = new AttendanceRecordBean();
								attb.setDate(key);

								ArrayList<SubAttendanceRecordBean> sub = new ArrayList<SubAttendanceRecordBean>();
								for (int i = 0; i < list.size(); i++) {
									sub.add(list.get(i));
								}

								attb.setListBean(sub);
								attList.add(attb);
							}

							// Relies on AttendanceRecordBean's natural ordering, since
							// Collections.sort needs Comparable elements.
							Collections.sort(attList);

							adapter.setList(attList);

							// An empty result leaves the list hidden, with the default and retry
							// texts still showing.
							if (attList.size() > 0) {
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
							progress.stop();
							default_text.setText(getResources().getString(
									R.string.default_text));
						} else {
							Toast.makeText(QueryAttendanceRecord.this,
									json.optString("comment"), Toast.LENGTH_SHORT).show();
							// failed_code 100 clears the stored user info and opens LoginActivity.
							// It then broadcasts the SUCC action with an empty login_out extra, so
							// receivers can close their screens, and finishes this one.
							if (json.optString("failed_code").equals("100")) {
								SaveUserInfo.getInstance(
										QueryAttendanceRecord.this)
										.deleteUserInfo();

								Intent intent = new Intent(
										QueryAttendanceRecord.this,
										LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								// 通知销毁界面
								Intent finishIntent = new Intent();
								finishIntent.setAction("SUCC");
								finishIntent.putExtra("login_out", "");
								sendBroadcast(finishIntent);

								QueryAttendanceRecord.this.finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs after success, a server failure or a parse error alike. It stops
						// the spinner and restores the idle text that re-enables the retry tap. A
						// null msg.obj skips this block entirely.
						progress.stop();
						default_text.setText(getResources().getString(
								R.string.default_text));
					}
				}
				break;

			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(QueryAttendanceRecord.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
				// On a network failure, the previous week's list stays visible if one was loaded;
				// otherwise the retry text remains.
				if (attList.size() > 0) {
					listview.setVisibility(View.VISIBLE);
					default_text.setVisibility(View.GONE);
					load_text.setVisibility(View.GONE);
				}
				progress.stop();
				default_text.setText(getResources().getString(
						R.string.default_text));
				break;

			default:
				break;
			}
		};
	};

	// 将dp转换为与之相等的px
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Groups subList by getDate() and keeps each day's records in reply order. For example, dates
	 * d1, d2, d1 give d1 → [first, third] and d2 → [second].
	 */
	private void getList() {
		mp = new HashMap<String, ArrayList<SubAttendanceRecordBean>>();

		for (int i = 0; i < subList.size(); i++) {
			if (mp.get(subList.get(i).getDate()) == null) {
				ArrayList<SubAttendanceRecordBean> lists = new ArrayList<SubAttendanceRecordBean>();
				lists.add(subList.get(i));
				mp.put(subList.get(i).getDate(), lists);
			} else {
				ArrayList<SubAttendanceRecordBean> lists = mp.get(subList.get(i).getDate());
				lists.add(subList.get(i));
			}
		}
	}

	@Override
	public void onRefresh() {
		// Hides the refresh header after a fixed 2 s, whether or not the reply has arrived.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);

		// Refresh jumps back to today rather than reloading the week currently shown.
		time = System.currentTimeMillis();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);

		time_tv.setText(formatter.format(date));

		getData(false);
	}

	@Override
	public void onLoadMore() {
		// Loads nothing more; the footer is simply hidden after 1 s.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listview.stopLoadMore();
			}
		}, 1000);
	}
}
