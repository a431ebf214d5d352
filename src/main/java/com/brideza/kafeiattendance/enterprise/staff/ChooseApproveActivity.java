/*
 * Shows the company's staff so the user can pick one as approver, then returns that choice to the
 * calling screen. onCreate builds the views and sends a staff request. HttpProtocol posts the
 * reply to the shared handler, which parses the JSON into QiYeStaffBean rows for
 * ChooseApproveAdapter and swaps the placeholder text for the list. Tapping a row sets result
 * CHOOSE_APPROVE_OK with that bean under the "bean" extra and closes. Pull to refresh reruns the
 * same request without hiding the list.
 */
package com.brideza.kafeiattendance.enterprise.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.adapter.ChooseApproveAdapter;
import com.brideza.kafeiattendance.enterprise.bean.QiYeStaffBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseApproveActivity extends Activity implements SwipeMenuListView.IXListViewListener {
	
	private MyTopView top_view;
	/**
	 * Result code the caller receives when a staff row was picked; the chosen bean travels in the
	 * result Intent under the "bean" extra.
	 */
	public static final int CHOOSE_APPROVE_OK = 455;
	public static final String IS_CHOOSE = "is_choose";
	private MyProgressLayout progress;//进度布局
	private TextView default_text,load_text;//默认的话
	private SwipeMenuListView listview;//列表
	private QiYeStaffBean bean;
	private ChooseApproveAdapter adapter;
	/**
	 * Replaced by a fresh empty list on every staff reply, before parsing, so a reply that fails
	 * to parse leaves it empty and a later network failure keeps the placeholder showing.
	 */
	private ArrayList<QiYeStaffBean> list = new ArrayList<QiYeStaffBean>();//所有员工列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_query);
		init();
		getData(true);
	}
	
	private void init(){
		bean = new QiYeStaffBean();
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setTitle("选择审批人");
		top_view.setActivity(ChooseApproveActivity.this);
		top_view.setLeftVisibility(true);
		top_view.setRightVisibility(false);
		progress = (MyProgressLayout) findViewById(R.id.progress);
		default_text = (TextView) findViewById(R.id.default_text);
		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getData(true) puts a loading text in default_text, so a tap during the first
				// load does nothing; only after a reply restores the default string does a tap
				// start another request.
				if(default_text.getText().toString().equals(getResources().getString(R.string.default_text))){
					getData(true);
				}
			}
		});
		listview = (SwipeMenuListView) findViewById(R.id.listView);
		adapter = new ChooseApproveAdapter(ChooseApproveActivity.this);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before reading the adapter, so list
				// row 1 maps to adapter item 0.
				QiYeStaffBean qb = (QiYeStaffBean) adapter.getItem(position-1);
				Intent data = new Intent();
				data.putExtra("bean", qb);
				setResult(CHOOSE_APPROVE_OK, data);
				finish();
			}
		});
	}
	
	/**
	 * isFirst true hides the list behind the placeholder and starts the progress layout; false,
	 * used by refresh, leaves the current view as it is and only sends the request.
	 */
	private void getData(boolean isFirst){
		if(isFirst){
			listview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			progress.start();
			default_text.setText("正在加载...");
		}
		// The reply arrives later on handler with what set to GET_ALL_STAFF_OK; the company id
		// comes from the saved login.
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.get_all_staff_Params(ChooseApproveActivity.this, SaveUserInfo.getInstance(ChooseApproveActivity.this).getCOM_ID()), handler, HttpProtocol.GET_ALL_STAFF_OK);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GET_ALL_STAFF_OK://获取所有员工信息
				if(msg.obj!=null){
					try {
						list = new ArrayList<QiYeStaffBean>();
						JSONObject json = new JSONObject((String)msg.obj);
						// Only result "success" is read; each entry of the "staff" array becomes
						// one bean, and a getJSONObject failure throws to the catch, stopping the
						// loop before the adapter is updated.
						if(json.optString("result").equals("success")){
							JSONArray arr = json.optJSONArray("staff");
							for(int i=0;i<arr.length();i++){
								bean = new QiYeStaffBean();
								JSONObject obj = arr.getJSONObject(i);
								if(obj != null){
									bean.setUser_id(obj.optString("user_id"));
									bean.setLogin_email(obj.optString("login_email"));
									bean.setStaff_db_id(obj.optString("staff_db_id"));
									bean.setStaff_id(obj.optString("staff_id"));
									bean.setName(obj.optString("name"));
									list.add(bean);
								}
							}
							adapter.setList(list);
							// With an empty staff array the placeholder and reload text stay
							// visible, so the user can tap to load again.
							if(list.size()>0){
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
							progress.stop();
							default_text.setText(getResources().getString(R.string.default_text));
						}else{
							Toast.makeText(ChooseApproveActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							default_text.setText(getResources().getString(R.string.default_text));
							// failed_code "100" clears the saved user info, opens LoginActivity
							// with login_out "0", sends a "SUCC" broadcast and closes this screen.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(ChooseApproveActivity.this).deleteUserInfo();
								Intent intent2 = new Intent(ChooseApproveActivity.this, LoginActivity.class);
								intent2.putExtra("login_out", "0");
								startActivity(intent2);
								intent2 = new Intent();
								intent2.setAction("SUCC");
								intent2.putExtra("login_out", "");
								sendBroadcast(intent2);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						progress.stop();
						default_text.setText(getResources().getString(R.string.default_text));
					}
				}
				break;
			case HttpProtocol.REQUEST_ISFAIL://请求服务器错误
				Toast.makeText(ChooseApproveActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
				// A list loaded earlier stays on screen when the request fails; with nothing
				// loaded the placeholder stays.
				if(list.size()>0){
					listview.setVisibility(View.VISIBLE);
					default_text.setVisibility(View.GONE);
					load_text.setVisibility(View.GONE);
				}
				progress.stop();
				default_text.setText(getResources().getString(R.string.default_text));
				break;
			}
		}	
	};
	
	//dp转换为px
	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels with the screen's metrics and truncates;
		// for example 90 dp at density 2.0 gives 180.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
				getResources().getDisplayMetrics()));
	}

	@Override
	public void onRefresh() {
		// The refresh header is closed after a fixed 2000 ms, no matter when the reply arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopRefresh();
			}
		}, 2000);
		getData(false);
	}

	@Override
	public void onLoadMore() {
		// Load-more fetches nothing; it only hides the footer indicator after 1000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.stopLoadMore();
			}
		}, 1000);
	}

}
