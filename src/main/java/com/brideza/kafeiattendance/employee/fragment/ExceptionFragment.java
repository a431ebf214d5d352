/*
 * Shows an employee's abnormal attendance records for the month range picked in a month chooser,
 * fetching them from the server on each request. getNewData reads the company and staff ids from
 * saved user info and the chooser's left and right dates, then posts request 819. The handler
 * passes the reply to dealWithData, which builds RuleRecordBean items, sorts them and fills the
 * adapter. showDefault decides whether a request first hides the list behind a loading
 * placeholder: month switches, the first load and tap-to-retry set it, and pull-to-refresh clears
 * it. Every handler message ends by stopping the progress view and restoring the default text,
 * which re-enables tap-to-retry.
 */
package com.brideza.kafeiattendance.employee.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.adapter.KaoqinExceptionListAdapter;
import com.brideza.kafeiattendance.employee.jsonbean.RuleRecordBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyDateMonthkLayout;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常记录
 * 
 */
public class ExceptionFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private XListView listview;
	private MyProgressLayout progress;
	private TextView default_text,load_text;
	private KaoqinExceptionListAdapter adapter;
	/**
	 * Set in onCreateView before init runs, so getNewData calls from the host before the view
	 * exists return early instead of touching null views.
	 */
	private boolean isInit = false;
	private MyDateMonthkLayout monthkLayout;
	private View view;
	/***异常記錄数据刷新默认空页面*/
	private boolean showDefault = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with the activity's container for layout params but not attached; the fragment
		// manager adds the returned view.
		view = inflater.inflate(R.layout.fragment_exception,
				(ViewGroup) getActivity().findViewById(R.id.container), false);
		isInit = true;
		init();
		return view;
	}

	private void init() {
		monthkLayout = (MyDateMonthkLayout) view
				.findViewById(R.id.month_choose);
		monthkLayout
				.setChooseCallListener(new MyDateMonthkLayout.ChooseMonthCallckListener() {
					@Override
					public void righCall() {//点击右键的回调函数
						showDefault = true;
						getNewData(false);
					}

					@Override
					public void leftCall() {//点击左键的回调函数
						showDefault=true;
						getNewData(false);
					}
				});
		listview = (XListView) view.findViewById(R.id.kaoqin_query_listview);
		adapter = new KaoqinExceptionListAdapter(getActivity(), listview);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);
		progress = (MyProgressLayout) view.findViewById(R.id.progress);
		default_text = (TextView) view.findViewById(R.id.default_text);
		load_text = (TextView) view.findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry works only while the text equals the default string; during a load it
				// reads "正在加载...", so repeated taps don't stack requests.
				if (default_text.getText().toString().equals(getResources().getString(R.string.default_text))) {
					// 默认状态下，允许点击事件
					showDefault = true;
					getNewData(false);
				}
			}
		});
		showDefault = true;
		// The first load passes true, which resets the month chooser before its range is read.
		getNewData(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	protected void dealWithData(Message msg) {
		if (msg != null) {
			System.out
					.println("异常考勤记录====================="
							+ (String) msg.obj);
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				if (json.optString("result").equals("success")) {
					// 异常记录数据
					ArrayList<RuleRecordBean>subList = new ArrayList<RuleRecordBean>();
					JSONArray arr = json.optJSONArray("rule_record");
					for (int i = 0; i < arr.length(); i++) {
						// Blank entries in rule_record are skipped; for example, ["", {…}] yields
						// one bean.
						if (!arr.opt(i).equals("")) {
							JSONObject subJson = arr.optJSONObject(i);
							RuleRecordBean rbBean = new RuleRecordBean();
							rbBean.setDate(subJson.optString("date"));
							rbBean.setKaoqin_id(subJson.optString("kaoqin_id"));
							rbBean.setTitle(subJson.optString("title"));
							rbBean.setLeft_time(subJson.optString("left_time"));
							rbBean.setRight_time(subJson
									.optString("right_time"));
							rbBean.setKaoqin_type(subJson
									.optString("kaoqin_type"));
							rbBean.setActual_kaoqin_id(subJson
									.optString("actual_kaoqin_id"));
							rbBean.setActual_kaoqin_time(subJson
									.optString("actual_kaoqin_time"));
							rbBean.setAb_if(subJson.optString("ab_if"));
							rbBean.setKaoqin_ab_type(subJson
									.optString("kaoqin_ab_type"));
							rbBean.setKaoqin_ab_approve_prog(
									subJson.optString("kaoqin_ab_approve_prog"));
							subList.add(rbBean);
						}
					}
					System.out.println("解析的list的大小==="+subList.size());
					// Ordering comes from RuleRecordBean's own comparison, which Collections.sort
					// requires.
					Collections.sort(subList);
					adapter.setData(subList);
					// With an empty result the placeholder stays up, and the handler then restores
					// the default text so the user can tap to retry.
					if (subList.size() > 0) {
						default_text.setVisibility(View.GONE);
						load_text.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					}
				} else {
					EmployeeHttpHelper.netfailToDo(json,
							getActivity(), true);
				}
			} catch (JSONException e) {
				// A parse error is only logged; the handler still stops the progress view after
				// this returns.
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void onRefresh() {
		// The refresh indicator is stopped after 2 seconds whether or not the reply has arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		// false keeps the current list visible during a pull refresh instead of swapping in the
		// loading placeholder.
		showDefault = false;
		getNewData(true);
	}

	@Override
	public void onLoadMore() {
		// Pull-load is disabled in init, so this only clears the indicator.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply arriving after the fragment detaches is dropped, since the toast and
			// getResources need an activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 819://考勤异常记录 回应
				dealWithData(msg);
				break;
			case HttpProtocol.REQUEST_ISFAIL:// 数据请求失败
				System.out.println("请求失败------------");
				Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Runs for every message, including unknown what values, so the loading state always
			// ends.
			progress.stop();
			default_text.setText(getResources().getString(R.string.default_text));
		}

	};

	/**无需主动刷新，显示最新数据*/
	@Override
	public void getNewData(boolean isNowtime) {
		if (!isInit) {
			return;
		}
		if (isNowtime ) {
			// Only callers passing true reset the chooser; month arrows and retries keep the range
			// the user picked.
			monthkLayout.initDate();
		}
		if (!NetWorkUtil.isNetworkValidate(getActivity())) {
			Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT)
					.show();
		} else {
			String com_id = "";
			String staff_db_id = "";
				com_id = SaveUserInfo.getInstance(getActivity()).getCOM_ID();
				staff_db_id = SaveUserInfo.getInstance(getActivity()).getSTAFF_DB_ID();
			String ref_from_datetime = monthkLayout.getLeftDate();
			String ref_to_datetime = monthkLayout.getRightDate();
			// Without saved ids no request is sent and the placeholder state is left untouched, so
			// the progress view is never started.
			if (!TextUtils.isEmpty(com_id) && !TextUtils.isEmpty(staff_db_id)) {
				if (showDefault) {
					listview.setVisibility(View.GONE);
					default_text.setVisibility(View.VISIBLE);
					load_text.setVisibility(View.VISIBLE);
					progress.start();
					default_text.setText("正在加载...");
				}
				// 考勤异常记录
				HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
						EmployeeHttpHelper.search_kaoqin_abnormal(getActivity(), com_id, staff_db_id,
								ref_from_datetime, ref_to_datetime), handler, 819);
			} else {
				System.out.println("ExceptionFragment---企业信息不存在");
			}
		}
	}

	/**清空数据*/
	@Override
	public void clearAdapterDada() {
		// The adapter is null until init has run, so clearing before the view exists does nothing.
		if(adapter!=null){
			adapter.clearData();
			listview.setVisibility(View.GONE);
		}
	}
}
