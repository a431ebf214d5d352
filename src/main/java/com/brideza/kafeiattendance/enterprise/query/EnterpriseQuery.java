/*
 * Activity that lists a company's staff fetched from the server and opens QueryDatailActivity for
 * the tapped person. onCreate wires the views in init, then getData posts a request built from the
 * saved company id. The reply arrives as a Message to handler, which parses the staff JSON into
 * list, feeds the adapter and switches between the loading text and the list; a failed_code of 100
 * logs the user out to LoginActivity. dispatchTouchEvent and the title-bar menu button share
 * SlidingMenu.isOpen and menu_state so the side menu still toggles after a swipe.
 */
package com.brideza.kafeiattendance.enterprise.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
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
import com.brideza.kafeiattendance.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseQuery extends Activity implements SwipeMenuListView.IXListViewListener {
    /**
     * Menu instance owned by QiYeMainActivity through its static mMenu; this screen only toggles
     * it.
     */
    private SlidingMenu menu;
    private int menu_state = 0; // slidingMenu的状态 0为关闭状态 1为开启状态(打开后用于并且隐藏
    // 输入法关闭手指滑动 如果没这个处理 slidingMenu不会关闭)
    private MyTopView top_view;
    private SwipeMenuListView listview;
    private StaffAdapter adapter;
    private QiYeStaffBean delBean;
    private MyProgressLayout progress;
    private TextView default_text, load_text;
    /**
     * Replaced with a new list on every staff reply; the network-failure branch reads its size to
     * decide whether earlier rows stay visible.
     */
    private ArrayList<QiYeStaffBean> list = new ArrayList<QiYeStaffBean>();
    /**
     * Reused as the parse loop's working object, so after a reply it points at the last parsed
     * staff entry.
     */
    private QiYeStaffBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiye_query);
        // init must come first because getData changes the visibility of views that init looks up.
        init();
        getData(true);
    }

    private void init() {
        bean = new QiYeStaffBean();
        menu = QiYeMainActivity.mMenu;
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setTitle("查询—选择员工");
        top_view.setLeftVisibility(true);
        top_view.setLeftBackground(getResources().getDrawable(
                R.drawable.main_menu));
        top_view.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menu_state 1 means a finger move cleared SlidingMenu.isOpen while the menu was
                // open; the flag is set back before toggling.
                if (menu_state == 1) {
                    SlidingMenu.isOpen = true;// 打开slidingmenu
                    menu_state = 0;
                }
                menu.toggle();
            }
        });
        top_view.setRightVisibility(false);

        progress = (MyProgressLayout) findViewById(R.id.progress);
        default_text = (TextView) findViewById(R.id.default_text);
        load_text = (TextView) findViewById(R.id.load_text);
        load_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs only when the text shows the default string, which handler sets after
                // each reply; while getData shows the loading text, a tap starts no second
                // request.
                if (default_text.getText().toString()
                        .equals(getResources().getString(R.string.default_text))) {
                    getData(true);
                }
            }
        });

        listview = (SwipeMenuListView) findViewById(R.id.listView);
        adapter = new StaffAdapter(this);
        listview.setAdapter(adapter);
        listview.setXListViewListener(this);
        // Pull-to-load is switched on, but onLoadMore only hides the footer after a delay and
        // fetches nothing.
        listview.setPullLoadEnable(true);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions are one ahead of adapter indices here: the row at position 1
                // reads adapter item 0.
                QiYeStaffBean b = (QiYeStaffBean) adapter.getItem(position - 1);
                Intent intent = new Intent(EnterpriseQuery.this, QueryDatailActivity.class);
                intent.putExtra("bean", b);
                startActivity(intent);
            }
        });
    }

    /**
     * isFirst true hides the list and shows the spinner with loading text; false, used by
     * pull-to-refresh, leaves the current list on screen while the same request goes out.
     */
    private void getData(boolean isFirst) {
        if (isFirst) {
            listview.setVisibility(View.GONE);
            default_text.setVisibility(View.VISIBLE);
            load_text.setVisibility(View.VISIBLE);
            progress.start();
            default_text.setText("正在加载...");
        }

        // The call returns at once; the reply is expected in handler under GET_ALL_STAFF_OK.
        HttpProtocol.requestDataByPost(
                HttpProtocol.SERVER_URL,
                HttpProtocol.get_all_staff_Params(this, SaveUserInfo.getInstance(this).getCOM_ID()), handler, HttpProtocol.GET_ALL_STAFF_OK);
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to that
     * thread's looper and its view updates run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpProtocol.GET_ALL_STAFF_OK:
                    // A GET_ALL_STAFF_OK message with a null obj changes nothing, leaving the
                    // spinner running.
                    if (msg.obj != null) {
                        try {
                            // The old list is dropped before parsing, so after a JSON error list
                            // is empty and a later network failure will not force the list view
                            // visible.
                            list = new ArrayList<QiYeStaffBean>();
                            JSONObject json = new JSONObject((String) msg.obj);
                            System.out.println("所有员工列表==========" + (String) msg.obj);
                            if (json.optString("result").equals("success")) {
                                JSONArray arr = json.optJSONArray("staff");
                                for (int i = 0; i < arr.length(); i++) {
                                    bean = new QiYeStaffBean();
                                    JSONObject json2 = arr.optJSONObject(i);
                                    // Array entries that are not JSON objects are skipped rather
                                    // than added as empty beans.
                                    if (json2 != null) {
                                        bean.setUser_id(json2.optString("user_id"));
                                        bean.setLogin_email(json2.optString("login_email"));
                                        bean.setStaff_db_id(json2.optString("staff_db_id"));
                                        bean.setStaff_id(json2.optString("staff_id"));
                                        bean.setName(json2.optString("name"));
                                        list.add(bean);
                                    }
                                }
                                adapter.setList(list);
                                // With zero staff the adapter gets an empty list, but the list
                                // stays hidden and the default and retry texts remain, so
                                // load_text can fetch again.
                                if (list.size() > 0) {
                                    default_text.setVisibility(View.GONE);
                                    load_text.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                }
                                progress.stop();
                                default_text.setText(getResources().getString(R.string.default_text));
                            } else if (json.optString("result").equals("failed")) {
                                Toast.makeText(EnterpriseQuery.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                                // Code 100 clears the stored user info, opens LoginActivity with
                                // login_out "0" and finishes this screen so Back does not return
                                // to it.
                                if (json.optString("failed_code").equals("100")) {
                                    SaveUserInfo.getInstance(EnterpriseQuery.this).deleteUserInfo();
                                    Intent intent = new Intent(EnterpriseQuery.this, LoginActivity.class);
                                    intent.putExtra("login_out", "0");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progress.stop();
                            default_text.setText(getResources().getString(R.string.default_text));
                        }
                    }
                    break;
                case HttpProtocol.REQUEST_ISFAIL:
                    Toast.makeText(EnterpriseQuery.this, "请检查网络设备", Toast.LENGTH_SHORT).show();
                    // On network failure, rows from an earlier successful load stay shown; with
                    // none, the default text and retry link stay visible.
                    if (list.size() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        default_text.setVisibility(View.GONE);
                        load_text.setVisibility(View.GONE);
                    }
                    progress.stop();
                    default_text.setText(getResources().getString(R.string.default_text));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 输入法关闭手指滑动 如果没这个处理 slidingMenu不会关闭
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

    /**
     * Scales by display density and truncates: 10 dp at density 1.5 gives 15 px, while 3 dp at 1.5
     * gives 4.5, cut to 4.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onRefresh() {
        // stopRefresh fires 2 s later whether or not the reply has arrived, and getData(false)
        // keeps the current rows visible meanwhile.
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
        // Only ends the load-more indicator after 1 s; no request is made.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listview.stopLoadMore();
            }
        }, 1000);
    }
}
