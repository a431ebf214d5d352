/*
 * Shows one staff member's leave records for a chosen month and lets the user step back or forward
 * one month at a time. A month change, a retry tap or a pull-to-refresh calls getdata, which
 * builds a date range from tempYear/tempMonth and posts a request through HttpProtocol. The reply
 * comes back as a Message on the handler. The handler parses the JSON into a DayOffListBean,
 * passes its records to the adapter and switches between the list and the placeholder texts.
 * year/month hold the month at startup, while tempYear/tempMonth track the month on screen;
 * pull-to-refresh copies the former into the latter.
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
import com.brideza.kafeiattendance.employee.jsonbean.DayOffListBean;
import com.brideza.kafeiattendance.enterprise.adapter.LeaveRecordAdapter;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryLeaveRecord extends Activity implements SwipeMenuListView.IXListViewListener{
	private TextView left_iv;
	private TextView right_iv;
	private TextView time_tv;
	/**
	 * Set once in initView from the device calendar, with month stored 1-based; day is stored but
	 * not read here.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * The month being viewed; the arrows change it and getdata reads it.
	 */
	private int tempYear;
	private int tempMonth;
	private SwipeMenuListView listview;
	private MyProgressLayout progress;
	private TextView default_text;
	private TextView load_text;
	private LeaveRecordAdapter adapter;
	private String com_id;
	private String ref_from_datetime;
	private String ref_to_datetime;
	private DayOffListBean dayOfflistBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_leave_record);
		initView();
		getdata(true);
	}
	/**
	 * Created during field initialisation on the activity's thread, so the handler's messages run
	 * on that thread's looper and can touch views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GET_LEAVE_RECORD:
				// A null payload skips this case entirely, so the spinner and the loading text
				// stay as they are.
				if(msg.obj != null){
					String jsonstr = (String) msg.obj;
					System.out.println("请假列表===="+jsonstr);
					try {
						dayOfflistBean = new DayOffListBean();
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.optString("result").equals("success")) {
							dayOfflistBean = GsonUtils.json2Bean(jsonstr, DayOffListBean.class);
							adapter.setData(dayOfflistBean.record);
							// With an empty record list the placeholder stays visible, and its
							// loading text is swapped for the default text below.
							if(dayOfflistBean.record.size()>0){
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
							progress.stop();
							default_text.setText(getResources().getString(
									R.string.default_text));
						}else{
							Toast.makeText(getApplicationContext(), json.optString("comment"), Toast.LENGTH_SHORT).show();
							// Code "100" clears the saved user info, opens LoginActivity, sends a
							// "SUCC" broadcast and then finishes this screen.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(QueryLeaveRecord.this).deleteUserInfo();
								Intent intent = new Intent(QueryLeaveRecord.this,LoginActivity.class);
								intent.putExtra("login_out", "0");
								startActivity(intent);
								Intent finishIntent = new Intent();
								finishIntent.setAction("SUCC");
								finishIntent.putExtra("login_out", "");
								sendBroadcast(finishIntent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();

					} finally {
						progress.stop();
						default_text.setText(getResources().getString(
								R.string.default_text));
					}
				}	
				break;
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getApplicationContext(), "请检查网络设备", Toast.LENGTH_SHORT).show();
				// After a network error, a list that loaded earlier and had records stays on
				// screen instead of the placeholder.
				if(dayOfflistBean != null && dayOfflistBean.record.size() > 0){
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
		}
		
	};
	private void initView(){
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		tempYear = year;
		month = (calendar.get(Calendar.MONTH) + 1);
		tempMonth = month;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		left_iv = (TextView)findViewById(R.id.left_iv);
		left_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Wraps across years: month 1 of year Y becomes month 12 of year Y-1.
				if (tempMonth == 1) {
					tempMonth = 12;
					tempYear--;
				} else {
					tempMonth--;
				}
				time_tv.setText(new StringBuilder().append(tempYear)
						.append("年").append(tempMonth).append("月").toString());
				getdata(true);
			}
		});
		right_iv = (TextView)findViewById(R.id.right_iv);
		right_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tempMonth == 12) {
					tempMonth = 1;
					tempYear++;
				} else {
					tempMonth++;
				}
				time_tv.setText(new StringBuilder().append(tempYear)
						.append("年").append(tempMonth).append("月").toString());
				getdata(true);
			}
		});
		time_tv = (TextView) findViewById(R.id.time_tv);
		time_tv.setText(new StringBuilder().append(tempYear).append("年")
				.append((tempMonth)).append("月").toString());
		progress = (MyProgressLayout)findViewById(R.id.progress);
		default_text = (TextView)findViewById(R.id.default_text);
		load_text = (TextView)findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retrying only works while the placeholder shows the default text, so a tap
				// during loading (text "loading") sends no second request.
				if (default_text.getText().toString().equals(getResources().getString(
						R.string.default_text))) {
					getdata(true);
				}
			}
		});
		listview = (SwipeMenuListView)findViewById(R.id.my_lv);
		adapter = new  LeaveRecordAdapter(QueryLeaveRecord.this, listview);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);//只执行下拉刷新
	}
	/**
	 * true hides the list and shows the spinner; pull-to-refresh passes false because the list
	 * draws its own refresh header.
	 */
	private void getdata(boolean progress) {
		if (progress) {
			listview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			this.progress.start();
			default_text.setText("正在加载...");
		}
		com_id = SaveUserInfo.getInstance(QueryLeaveRecord.this).getCOM_ID();
		
		// Zero-pads one-digit months: month 3 gives "Y-03-01", and month 11 gives "Y-11-01".
		if((tempMonth+"").trim().length()>1){
			ref_from_datetime = tempYear
					+ "-" + (tempMonth) + "-01";
		}else{
			ref_from_datetime = tempYear
					+ "-0" + (tempMonth) + "-01";
		}
		int yearF;
		int monthF;
		yearF = tempYear;
		monthF = tempMonth;
		// The end is the 1st of the next month: month 12 of year Y gives "Y+1-1-01", and month 4
		// gives "Y-5-01".
		if (tempMonth + 1 > 12) {
			monthF = 1;
			yearF++;
		} else {
			monthF++;
		}
		ref_to_datetime = new StringBuilder().append(yearF).append("-")
				.append(monthF).append("-01").toString();
		// The staff id comes from the static bean field on QueryDatailActivity, which must be set
		// before this screen opens. The handler covers replies tagged GET_LEAVE_RECORD and
		// REQUEST_ISFAIL.
		HttpProtocol.requestDataByPost(
				HttpProtocol.SERVER_URL,
				HttpProtocol.get_leave_record_Params(QueryLeaveRecord.this, com_id,
						QueryDatailActivity.bean.getStaff_db_id(),
						ref_from_datetime,ref_to_datetime),
						handler, HttpProtocol.GET_LEAVE_RECORD);
	}
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onRefresh() {
		// The refresh header is closed after 2 seconds on a timer, whether or not the reply has
		// arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();

			}

		}, 2000);
		// Refreshing jumps back to the startup month, whatever month was being viewed.
		time_tv.setText(new StringBuilder().append(year).append("年")
				.append(month).append("月").toString());
		tempYear = year;
		tempMonth = month;
		getdata(false);
	}
	@Override
	public void onLoadMore() {
		// No data is fetched here; load-more is turned off in initView, and this only closes its
		// indicator after 1 second.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listview.stopLoadMore();

			}

		}, 1000);
	}

}
