/*
 * Shows an employee's attendance records for one chosen week. The week bar, the retry label,
 * pull-to-refresh and the first view creation all call getNewData. getNewData reads the company
 * and staff ids and the week bar's date, then posts a request whose reply comes back to the
 * handler. The handler passes a 818 reply to dealWithData, which groups the records by date into
 * the list adapter. showDefault decides whether a request hides the list behind the loading
 * placeholder.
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
import com.brideza.kafeiattendance.employee.adapter.KaoqinQueryAdapter;
import com.brideza.kafeiattendance.employee.jsonbean.KaonqinWeekBean;
import com.brideza.kafeiattendance.employee.jsonbean.RuleRecordBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyDateWeekLayout;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.xlistview.MyXListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史考勤记录
 */

public class HistoryFragment extends BaseFragment implements MyXListView.IXListViewListener {
	private MyXListView listview;
	private KaoqinQueryAdapter adapter;
	private View view;
	/**
	 * Set only in onCreateView, after the view has been inflated; getNewData does nothing until
	 * then, so it never touches the views before init has looked them up.
	 */
	private boolean isInit = false;
	private MyDateWeekLayout weekLayout;
	private MyProgressLayout progress;
	/**
	 * default_text doubles as a state flag. It shows "正在加载..." while a placeholder load runs and
	 * R.string.default_text once a reply has been handled, and load_text's click handler compares
	 * against the latter.
	 */
	private TextView default_text, load_text;
	/**
	 * True for week changes, retries and the first load, which hide the list behind the
	 * placeholder and spinner; onRefresh sets it false so the list stays on screen under the
	 * pull-to-refresh header.
	 */
	private boolean showDefault = true;
	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * creates the fragment; every call to getNewData sends 818 as the message code that routes the
	 * reply here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has been detached; without this check the
			// Toast and getResources calls below would have no context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 818:
				dealWithData(msg);
				break;
			}
			// Runs for every message code, so after any handled reply the spinner stops and the
			// label reverts, which re-enables the retry tap.
			progress.stop();
			default_text.setText(getResources().getString(
					R.string.default_text));
			
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is not attached here (false); the activity's container view is passed
		// only as the parent for the layout's parameters.
		view = inflater.inflate(R.layout.fragment_history,
				(ViewGroup) getActivity().findViewById(R.id.container), false);
		
		isInit = true;
		init();
		return view;
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		weekLayout = (MyDateWeekLayout) view.findViewById(R.id.week_choose);
		// Both arrows pass false so the week just picked in weekLayout is kept rather than reset
		// before its date is read.
		weekLayout.setChooseCallListener(new MyDateWeekLayout.ChooseCallckListener() {

			@Override
			public void righCall() {
				showDefault = true;
				getNewData(false);
			}

			@Override
			public void leftCall() {
				showDefault = true;
				getNewData(false);
			}
		});

		listview = (MyXListView) view.findViewById(R.id.kaoqin_query_listview);
		adapter = new KaoqinQueryAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		// Only pull-to-refresh is enabled; onLoadMore is never triggered by the list.
		listview.setPullLoadEnable(false);
		
		progress = (MyProgressLayout) view.findViewById(R.id.progress);
		default_text = (TextView) view.findViewById(R.id.default_text);
		load_text = (TextView) view.findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores taps while a placeholder load is running, because default_text then
				// holds the loading text instead of the default string.
				if (default_text.getText().toString().equals(getResources().getString(R.string.default_text))){
					showDefault = true;
					getNewData(false);
				}
			}
		});
		showDefault = true;
		getNewData(true);
	}

	/**
	 * 处理数据
	 * 
	 * @param msg
	 */
	protected void dealWithData(Message msg) {
		Object obj = msg.obj;
		try {
			if (obj != null) {
				System.out
						.println("查询本周考勤记录====================="
								+ (String) msg.obj);
				JSONObject json = new JSONObject((String) msg.obj);
				// Any other result value is handed to netfailToDo and the list is left as it was.
				if (json.optString("result").equals("success")) {
					ArrayList<RuleRecordBean> subList = new ArrayList<RuleRecordBean>();
					JSONArray arr = json.optJSONArray("rule_record");
					for (int i = 0; i < arr.length(); i++) {
						// Entries equal to an empty string are skipped, so only object entries
						// become records.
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
							rbBean.setKaoqin_ab_approve_prog(subJson
									.optString("kaoqin_ab_approve_prog"));

							subList.add(rbBean);
						}
					}
					System.out.println("解析的list的大小===" + subList.size());
					// 按日期分组
					HashMap<String, ArrayList<RuleRecordBean>> mp = new HashMap<String, ArrayList<RuleRecordBean>>();
					for (int i = 0; i < subList.size(); i++) {
						// Groups records by their date string, e.g. dates A, B, A give A→[first,
						// third] and B→[second].
						if (mp.get(subList.get(i).getDate()) == null) {
							ArrayList<RuleRecordBean> lists = new ArrayList<RuleRecordBean>();
							lists.add(subList.get(i));
							mp.put(subList.get(i).getDate(), lists);
						} else {
							ArrayList<RuleRecordBean> lists = mp.get(subList
									.get(i).getDate());
							lists.add(subList.get(i));
						}
					}
					ArrayList<KaonqinWeekBean> kwList = new ArrayList<KaonqinWeekBean>();
					Iterator<Map.Entry<String, ArrayList<RuleRecordBean>>> iter = mp
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, ArrayList<RuleRecordBean>> entry = iter
								.next();
						String key = entry.getKey();
						ArrayList<RuleRecordBean> val = entry.getValue();
						KaonqinWeekBean kwBean = new KaonqinWeekBean();
						kwBean.setDate(key);
						kwBean.setListBean(val);
						kwList.add(kwBean);
					}

					// HashMap iteration order is arbitrary, so the display order comes only from
					// KaonqinWeekBean's own comparison.
					Collections.sort(kwList);
					adapter.setList(kwList);
					// With no records the adapter is emptied but the placeholder and retry label
					// stay visible.
					if (kwList.size() > 0){
						default_text.setVisibility(View.GONE);
						load_text.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					}
					
				} else {
					EmployeeHttpHelper.netfailToDo(json, getActivity(), true);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadMore() {
		// Only closes the refresh header after two seconds and loads nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();

			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		// stopRefresh is scheduled on a fixed two-second delay, independent of when the reply
		// arrives.
		showDefault = false;
		getNewData(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void getNewData(boolean isNowtime) {
		if (isInit){
			if(isNowtime){
				// true comes from the first load and pull-to-refresh, which call initDate on the
				// week bar before its date is read.
				weekLayout.initDate();
			}
			if (!NetWorkUtil.isNetworkValidate(getActivity())) {
				Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
			} else {
				String com_id = SaveUserInfo.getInstance(getActivity())
						.getCOM_ID();
				String staff_db_id = SaveUserInfo.getInstance(getActivity())
						.getSTAFF_DB_ID();
				// Without both stored ids no request is sent and the placeholder state is left
				// unchanged.
				if (TextUtils.isEmpty(com_id) || TextUtils.isEmpty(staff_db_id)) {
					System.out.println("HistoryFragment---企业信息不存在");
				} else {
					if (showDefault){
						listview.setVisibility(View.GONE);
						default_text.setVisibility(View.VISIBLE);
						load_text.setVisibility(View.VISIBLE);
						
				        progress.start();
						default_text.setText("正在加载...");
					}
					 
					// The date currently held by the week bar is the only thing that selects which
					// week is fetched.
					String refer_date = weekLayout.getDate();
					HttpProtocol
							.requestDataByPost(
									HttpProtocol.SERVER_URL,
									EmployeeHttpHelper
											.search_kaoqin_latest(
													getActivity(),
													com_id,
													staff_db_id,
													refer_date),
									handler, 818);
				}
			}
		}
	}

	@Override
	public void clearAdapterDada() {
		// adapter exists only after init, so before the view is created there is nothing to clear.
		if (adapter != null){
			adapter.clearData();
			listview.setVisibility(View.GONE);
		}
	}
}
