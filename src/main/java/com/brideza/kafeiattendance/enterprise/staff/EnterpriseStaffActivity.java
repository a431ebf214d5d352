/*
 * Lists the company's staff and lets the user add, edit or delete them, and opens the shared
 * sliding menu. onCreate builds the views, wires a swipe delete action and sends a staff request;
 * the handler parses the reply into QiYeStaffBean rows for StaffAdapter. The same handler also
 * drives deletion: a swipe posts DELETE, which shows a confirmation dialog, whose confirm button
 * sends a remove request, and that reply drops the bean from the list. Add and edit both open
 * TheNewStaffActivity for a result and reload when it reports ADD_OK or CHANGE_OK. menu_state and
 * the static SlidingMenu.isOpen together track a drag that cleared the menu's open flag.
 */
package com.brideza.kafeiattendance.enterprise.staff;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.QiYeMainActivity;
import com.brideza.kafeiattendance.enterprise.adapter.StaffAdapter;
import com.brideza.kafeiattendance.enterprise.bean.QiYeStaffBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.MyProgressLayout;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenu;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuCreator;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuItem;
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseStaffActivity extends Activity implements SwipeMenuListView.IXListViewListener {
	
	private MyTopView top_view;
	/**
	 * bean is the scratch object filled for each parsed staff entry; delBean holds the row
	 * confirmed for deletion so the remove reply knows which item to drop.
	 */
	private QiYeStaffBean bean,delBean;
	private TextView default_text,load_text;//默认的话
	private MyProgressLayout progress;//进度布局
	private SwipeMenuListView listview;//列表
	private ArrayList<QiYeStaffBean> list = new ArrayList<QiYeStaffBean>();//所有员工列表
	private StaffAdapter adapter;
	private SpotsDialog dialog;
	/**
	 * Request codes for TheNewStaffActivity; onActivityResult pairs each with that activity's
	 * matching result code.
	 */
	private static final int ADD_STAFF_CODE = 444;
	private static final int CHANGE_STAFF_CODE = 445;
	/**
	 * The handler switches on this alongside HttpProtocol reply codes, and Java rejects duplicate
	 * case labels, so the value must differ from every one of them.
	 */
	private static final int DELETE = 446;
	private SlidingMenu menu;
	/**
	 * Set to 1 when a drag clears SlidingMenu.isOpen in dispatchTouchEvent; the menu button puts
	 * the flag back and resets this to 0.
	 */
	private int menu_state = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_staff);
		init();
		getData(true);
	}
	
	@SuppressWarnings("deprecation")
	private void init(){
		dialog = new SpotsDialog(this,R.style.SpotsDialogDefault);
		bean = new QiYeStaffBean();
		// The sliding menu is read from QiYeMainActivity's static field, so this screen toggles
		// that same instance.
		menu = QiYeMainActivity.mMenu;
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setTitle("员工");
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If a drag cleared the open flag, isOpen is set back to true before toggle,
				// undoing the change dispatchTouchEvent made.
				if(menu_state==1){
					SlidingMenu.isOpen = true;
					menu_state = 0;
				}
				menu.toggle();
			}
		});
		top_view.setRightVisibility(true);
		top_view.setRightBackground(getResources().getDrawable(R.drawable.add));
		top_view.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseStaffActivity.this, TheNewStaffActivity.class);
				// The "state" extra selects add mode; the edit path sends "change_staff" together
				// with the bean.
				intent.putExtra("state", "add_staff");
				startActivityForResult(intent, ADD_STAFF_CODE);
			}
		});
		progress = (MyProgressLayout) findViewById(R.id.progress);
		default_text = (TextView) findViewById(R.id.default_text);
		load_text = (TextView) findViewById(R.id.load_text);
		load_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getData(true) shows a loading text here, so taps during the first load are
				// ignored until a reply restores the default string.
				if(default_text.getText().toString().equals(getResources().getString(R.string.default_text))){
					getData(true);
				}
			}
		});
		listview = (SwipeMenuListView) findViewById(R.id.listView);
		adapter = new StaffAdapter(this);
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		// Each row gets one swipe action: a delete item 90 dp wide on a red background with the
		// delete icon.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Deletion is deferred through the handler, where the DELETE case builds the
				// confirmation dialog; arg1 carries the swiped row position.
				Message msg = new Message();
				msg.what = DELETE;
				msg.arg1 = position;
				handler.sendMessage(msg);
				return false;
			}
		});
		listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}
			@Override
			public void onSwipeEnd(int position) {
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted down by one before reading the adapter, so list row 1
				// is adapter item 0; the bean goes to TheNewStaffActivity for editing.
				QiYeStaffBean b = (QiYeStaffBean) adapter.getItem(position-1);
				Intent intent = new Intent(EnterpriseStaffActivity.this, TheNewStaffActivity.class);
				intent.putExtra("state", "change_staff");
				intent.putExtra("bean", b);
				startActivityForResult(intent, CHANGE_STAFF_CODE);
			}
		});
	}
	
	/**
	 * isFirst true hides the list behind the placeholder and starts the progress layout; false,
	 * used by refresh and after add or edit, only sends the request.
	 */
	private void getData(boolean isFirst){
		if(isFirst){
			listview.setVisibility(View.GONE);
			default_text.setVisibility(View.VISIBLE);
			load_text.setVisibility(View.VISIBLE);
			progress.start();
			default_text.setText("正在加载...");
		}
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.group_staff_get_Params(EnterpriseStaffActivity.this, SaveUserInfo.getInstance(EnterpriseStaffActivity.this).getCOM_ID()), handler, HttpProtocol.GROUP_STAFF_GET_OK);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpProtocol.GROUP_STAFF_GET_OK:
				if(msg.obj!=null){
					try {
						list = new ArrayList<QiYeStaffBean>();
						JSONObject json = new JSONObject((String)msg.obj);
						System.out.println("当前员工=="+(String)msg.obj);
						// Only result "success" is read; optJSONObject yields null for a
						// non-object entry, which the null check skips, so such entries are
						// dropped rather than aborting the loop.
						if(json.optString("result").equals("success")){
							JSONArray arr = json.optJSONArray("staff");
							for(int i=0;i<arr.length();i++){
								bean = new QiYeStaffBean();
								JSONObject obj = arr.optJSONObject(i);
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
							if(list.size()>0){
								default_text.setVisibility(View.GONE);
								load_text.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
							}
							progress.stop();
							default_text.setText(getResources().getString(R.string.default_text));
						}else{
							Toast.makeText(EnterpriseStaffActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							default_text.setText(getResources().getString(R.string.default_text));
							// failed_code "100" clears the saved user info, opens LoginActivity
							// with login_out "0" and closes this screen.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(EnterpriseStaffActivity.this).deleteUserInfo();
								Intent intent2 = new Intent(EnterpriseStaffActivity.this, LoginActivity.class);
								intent2.putExtra("login_out", "0");
								startActivity(intent2);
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
			case HttpProtocol.REQUEST_ISFAIL:
				Toast.makeText(EnterpriseStaffActivity.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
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
			case DELETE:
				// The position is captured now but read only later, inside the confirm listener,
				// when the user presses it.
				int position = msg.arg1;
				final Dialog deleteDialog = new Dialog(EnterpriseStaffActivity.this, R.style.dialog);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dialog_updateapk, null);
				TextView title_tv = (TextView)view.findViewById(R.id.content_tv);
				title_tv.setText("确定要删除员工？");
				view.findViewById(R.id.justdo_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						deleteDialog.dismiss();
						// The bean at the swiped position is kept in delBean for the reply
						// handler, and its staff_db_id identifies the staff member in the remove
						// request.
						delBean = (QiYeStaffBean) adapter.getItem(position);
						//请求删除员工接口
						HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.group_staff_remove_Params(
								EnterpriseStaffActivity.this, SaveUserInfo.getInstance(EnterpriseStaffActivity.this).getCOM_ID(), delBean.getStaff_db_id()), handler, HttpProtocol.GROUP_STAFF_REMOVE_OK);
					}
				});
				view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						deleteDialog.dismiss();
					}
				});
				deleteDialog.setContentView(view);
				// Cancelable, so the back key closes the dialog without deleting anything.
				deleteDialog.setCancelable(true);
				deleteDialog.show();
				break;
			case HttpProtocol.GROUP_STAFF_REMOVE_OK://请求删除员工接口返回
				if(msg.obj!=null){
					try {
						JSONObject json = new JSONObject((String)msg.obj);
						if(json.optString("result").equals("success")){
							// ArrayList.remove(Object) drops the first element equal to delBean
							// and leaves the list unchanged if none matches.
							list.remove(delBean);
							adapter.setList(list);
							// Removing the last staff member brings back the placeholder and
							// reload text.
							if(list.size()==0){
								listview.setVisibility(View.GONE);
								default_text.setVisibility(View.VISIBLE);
								load_text.setVisibility(View.VISIBLE);
								default_text.setText(getResources().getString(R.string.default_text));
							}
						}else{
							Toast.makeText(EnterpriseStaffActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
							// failed_code "100" logs out the same way as a failed staff load:
							// saved info cleared, LoginActivity opened, screen closed.
							if(json.optString("failed_code").equals("100")){
								SaveUserInfo.getInstance(EnterpriseStaffActivity.this).deleteUserInfo();
								Intent intent2 = new Intent(EnterpriseStaffActivity.this, LoginActivity.class);
								intent2.putExtra("login_out", "0");
								startActivity(intent2);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}	
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
                // Any move while the shared flag says the menu is open clears it and records that
                // in menu_state; the event is then passed on unchanged.
                if (SlidingMenu.isOpen) {
                	SlidingMenu.isOpen = false;
                	menu_state = 1;
                }
                break;
        default:
        	break;
        }
		return super.dispatchTouchEvent(ev);
	}
	
	//dp转换为px
	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels with the screen's metrics and truncates;
		// the 90 dp delete item at density 2.0 becomes 180 px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
				getResources().getDisplayMetrics()));
	}

	@Override
	public void onRefresh() {
		// The refresh header is closed after a fixed 2000 ms while getData(false) refetches
		// without hiding the current list.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the child reports success for the matching request; a
		// cancelled or other result leaves it as it is.
		if(requestCode == ADD_STAFF_CODE &&resultCode == TheNewStaffActivity.ADD_OK){//添加成功返回
			getData(false);
        }
		if(requestCode == CHANGE_STAFF_CODE &&resultCode == TheNewStaffActivity.CHANGE_OK){//修改成功返回
			getData(false);
        }
	}

}
