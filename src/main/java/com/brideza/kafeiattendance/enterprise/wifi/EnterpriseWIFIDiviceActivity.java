/*
 * Shows a company's Wi-Fi devices in a swipe list and lets the user refresh it, delete entries by
 * swiping, add one from the top-right button and edit one by tapping its row. Each server request
 * is posted through HttpProtocol with the field handler as callback, and the reply comes back as a
 * Message whose what code picks the branch that rebuilds or trims mlist. Add and edit screens are
 * started for a result, and onActivityResult merges the returned bean into mlist. The static
 * SlidingMenu.isOpen flag and menu_state tie this screen's touches and left button to the side
 * menu owned by QiYeMainActivity.
 */
package com.brideza.kafeiattendance.enterprise.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.brideza.kafeiattendance.enterprise.adapter.WiFiAdapter;
import com.brideza.kafeiattendance.enterprise.bean.WIFIDiviceBean;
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

/**
 * Implements the list's pull listener so a pull-down calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class EnterpriseWIFIDiviceActivity extends Activity implements SwipeMenuListView.IXListViewListener {


    private MyTopView top_view;
    private SpotsDialog dialog;

    /**
     * The progress view and the two text views form the placeholder shown in place of the list
     * while loading, when empty or after a failure.
     */
    private MyProgressLayout progress;
    private TextView default_text;
    private TextView load_text;
    private SwipeMenuListView listview;
    private WiFiAdapter mAdapter;

    private Handler mHandler;
    /**
     * Scratch reference reassigned for every entry parsed from a list reply.
     */
    private WIFIDiviceBean bean;
    /**
     * The entry most recently swiped for deletion; the delete reply removes exactly this object
     * from mlist.
     */
    private WIFIDiviceBean delwifiBean;
    /**
     * Model shared with the adapter through setList; it is replaced by a fresh list on every list
     * reply, so other code must not keep an old reference.
     */
    private ArrayList<WIFIDiviceBean> mlist = new ArrayList<>();
    private SlidingMenu menu;
    /**
     * Becomes 1 when a drag happened while the side menu was open; the left button then restores
     * SlidingMenu.isOpen before toggling.
     */
    private int menu_state = 0;
    /**
     * Request codes let onActivityResult tell an add result from an edit result.
     */
    private final static int ADD_WIFI_CODE = 777;
    private final static int CHANGE_WIFI_CODE = 778;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiye_wifi_device);
        // Views must exist before getWifiList, which toggles their visibility and calls
        // progress.start.
        init();
        getWifiList(true);
    }

    @Override
    protected void onDestroy() {
        // dialog is created in init, so it is non-null for any activity whose onCreate completed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
        mHandler = new Handler();
        // The side menu object is read from a static field of the main screen, so this screen
        // toggles a menu it does not own.
        menu = QiYeMainActivity.mMenu;
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setTitle("WIFI设备");
        top_view.setRightVisibility(true);
        top_view.setLeftVisibility(true);
        top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
        top_view.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the flag cleared in dispatchTouchEvent so toggle sees the menu's real
                // open state.
                if (menu_state == 1) {
                    SlidingMenu.isOpen = true;
                    menu_state = 0;
                }
                menu.toggle();
            }
        });
        top_view.setRightBackground(getResources().getDrawable(R.drawable.add));
        top_view.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseWIFIDiviceActivity.this, AddWiFiDiviceActivity.class);
                // The "state" extra tells the shared add/edit screen which mode to run in;
                // "add_wifi" here, "change_wifi" for row taps.
                intent.putExtra("state", "add_wifi");
                startActivityForResult(intent, ADD_WIFI_CODE);
            }
        });

        progress = (MyProgressLayout) findViewById(R.id.progress);
        default_text = (TextView) findViewById(R.id.default_text);
        load_text = (TextView) findViewById(R.id.load_text);
        load_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry works only once the placeholder shows the wifi_list_motion text, which the
                // handler sets after a load ends or fails; while the loading text is shown, taps
                // are ignored, so no second request is sent.
                if (default_text.getText().toString().equals(getResources().getString(R.string.wifi_list_motion))) {
                    getWifiList(true);
                }
            }
        });

        listview = (SwipeMenuListView) findViewById(R.id.listView);
        mAdapter = new WiFiAdapter(this);
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);
        // Pull-up is enabled, but onLoadMore sends no request and only hides the footer after one
        // second.
        listview.setPullLoadEnable(true);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every row gets one menu item, a 90dp red delete button, so the index argument of the
            // click listener is not consulted.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The dialog is dismissed by the handler on either a delete reply or a request
                // failure.
                dialog.show();
                // Kept in a field because the reply arrives later on the handler and must know
                // which entry to drop.
                delwifiBean = mlist.get(position);
                HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
                        HttpProtocol.wifi_device_remove_Params(EnterpriseWIFIDiviceActivity.this, SaveUserInfo.getInstance(EnterpriseWIFIDiviceActivity.this).getCOM_ID(), delwifiBean.getWifi_id()),
                        handler, HttpProtocol.REMOVE_WIFI_DIVICE);
                return false;
            }
        });

        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the pressed position in a short toast; nothing else happens on long press.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are shifted by one against adapter indices here: position 1 reads
                // adapter item 0.
                WIFIDiviceBean wifiBean = mAdapter.getItem(position - 1);
                Intent intent = new Intent(EnterpriseWIFIDiviceActivity.this, AddWiFiDiviceActivity.class);
                intent.putExtra("state", "change_wifi");
                // The chosen bean travels as an extra; the edit screen returns its new values
                // under "ChangeNewBean".
                intent.putExtra("bean", wifiBean);
                startActivityForResult(intent, CHANGE_WIFI_CODE);
            }
        });

    }

    // 获取wifi列表
    private void getWifiList(boolean isgoon) {
        // true gives the full loading placeholder with a spinner and hidden list; false, used by
        // pull-to-refresh, keeps the current list on screen while fetching.
        if (isgoon) {
            listview.setVisibility(View.GONE);
            default_text.setVisibility(View.VISIBLE);
            load_text.setVisibility(View.VISIBLE);
            progress.start();
            default_text.setText("正在加载...");
        }

        HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.wifi_devices_list_get_Params
                        (EnterpriseWIFIDiviceActivity.this, SaveUserInfo.getInstance(EnterpriseWIFIDiviceActivity.this).getCOM_ID()),
                handler, HttpProtocol.GET_WIFI_LIST);
    }

    /**
     * Runs on the main thread; msg.what names the request that finished and msg.obj carries the
     * reply text as a String.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On failure the list is shown again only if it still holds entries; otherwise the
                // placeholder stays, now with the retry text that makes load_text clickable.
                case HttpProtocol.REQUEST_ISFAIL:
                    dialog.dismiss();
                    Toast.makeText(EnterpriseWIFIDiviceActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
                    if (mlist.size() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        default_text.setVisibility(View.GONE);
                        load_text.setVisibility(View.GONE);
                    }
                    progress.stop();
                    default_text.setText(getResources().getString(R.string.wifi_list_motion));
                    break;

                case HttpProtocol.GET_WIFI_LIST:
                    // A null reply body is ignored without stopping the spinner.
                    if (null != msg.obj) {
                        try {
                            // The adapter gets an empty list before parsing, so a "failed" result
                            // or a JSON error leaves the adapter showing no rows.
                            mlist = new ArrayList<WIFIDiviceBean>();
                            mAdapter.setList(mlist);
                            JSONObject json = new JSONObject((String) msg.obj);
                            // The reply's "result" field decides the branch; any value other than
                            // "success" or "failed" only reaches the finally block.
                            if (json.optString("result").equals("success")) {
                                JSONArray arr = json.optJSONArray("wifi");
                                for (int i = 0; i < arr.length(); i++) {
                                    bean = new WIFIDiviceBean();
                                    JSONObject subJson = arr.optJSONObject(i);
                                    // Array elements that are not JSON objects are skipped instead
                                    // of adding empty beans.
                                    if (null != subJson) {
                                        bean.wifi_id = subJson.optString("wifi_id");
                                        bean.macip = subJson.optString("macip");
                                        bean.wifiname = subJson.optString("wifiname");
                                        bean.nickname = subJson.optString("nickname");
                                        bean.pos = subJson.optString("pos");
                                        mlist.add(bean);
                                    }
                                }

                                mAdapter.setList(mlist);

                                // With zero entries the placeholder stays visible; its text is set
                                // to the retry prompt just below so the user can tap to reload.
                                if (mlist.size() > 0) {
                                    default_text.setVisibility(View.GONE);
                                    load_text.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                }
                                progress.stop();
                                default_text.setText(getResources().getString(R.string.wifi_list_motion));
                            } else if (json.optString("result").equals("failed")) {
                                Toast.makeText(EnterpriseWIFIDiviceActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                                progress.stop();
                                // A "failed_code" of "100" clears the stored user info, opens the
                                // login screen with "login_out" set to "0" and closes this screen.
                                if (json.optString("failed_code").equals("100")) {
                                    SaveUserInfo.getInstance(EnterpriseWIFIDiviceActivity.this).deleteUserInfo();
                                    Intent intent = new Intent(EnterpriseWIFIDiviceActivity.this, LoginActivity.class);
                                    intent.putExtra("login_out", "0");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progress.stop();
                            default_text.setText(getResources().getString(R.string.wifi_list_motion));
                        }
                    }
                    break;
                case HttpProtocol.REMOVE_WIFI_DIVICE:
                    dialog.dismiss();
                    if (null != msg.obj) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            if (json.optString("result").equals("success")) {
                                // Removal uses the stored bean object, so the entry goes away
                                // without another list request.
                                mlist.remove(delwifiBean);
                                mAdapter.setList(mlist);
                                // Deleting the last entry switches back to the placeholder with
                                // the retry prompt.
                                if (mlist.size() == 0) {
                                    listview.setVisibility(View.GONE);
                                    default_text.setVisibility(View.VISIBLE);
                                    load_text.setVisibility(View.VISIBLE);
                                    default_text.setText(getResources().getString(R.string.wifi_list_motion));
                                }
                            } else {
                                Toast.makeText(EnterpriseWIFIDiviceActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                                if (json.optString("failed_code").equals("100")) {
                                    SaveUserInfo.getInstance(EnterpriseWIFIDiviceActivity.this).deleteUserInfo();
                                    Intent intent = new Intent(EnterpriseWIFIDiviceActivity.this, LoginActivity.class);
                                    intent.putExtra("login_out", "0");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported as a network problem.
                            Toast.makeText(EnterpriseWIFIDiviceActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    // 触摸关闭侧滑菜单
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only drags matter: a move while the side menu is open clears the shared open flag and
        // records it in menu_state; the event is still passed on so the list keeps scrolling and
        // swiping.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                if (SlidingMenu.isOpen) {
                    menu_state = 1;
                    SlidingMenu.isOpen = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Converts density-independent pixels to pixels for this display; 90dp at density 2.0 gives
     * 180, with any fraction truncated by the cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onRefresh() {
        // The refresh header is hidden after two seconds whether or not the reply has arrived; the
        // fetch itself keeps the list visible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listview.stopRefresh();
            }

        }, 2000);
        getWifiList(false);
    }

    @Override
    public void onLoadMore() {
        // Only hides the load-more footer after one second; no further page is requested.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listview.stopLoadMore();
            }

        }, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An add result appends the returned "AddNewBean" to mlist and reveals the list, since it
        // may have been hidden while empty; other result codes change nothing.
        if (requestCode == ADD_WIFI_CODE) {
            switch (resultCode) {
                case AddWiFiDiviceActivity.ADD_OK:
                    WIFIDiviceBean newBean = (WIFIDiviceBean) data.getSerializableExtra("AddNewBean");
                    mlist.add(newBean);
                    mAdapter.setList(mlist);
                    listview.setVisibility(View.VISIBLE);
                    default_text.setVisibility(View.GONE);
                    load_text.setVisibility(View.GONE);
                    break;
            }
        } else if (requestCode == CHANGE_WIFI_CODE) {
            switch (resultCode) {
                case AddWiFiDiviceActivity.CHANGE_OK:
                    WIFIDiviceBean newBean = (WIFIDiviceBean) data.getSerializableExtra("ChangeNewBean");
                    // Entries are matched by wifi_id and updated in place, so the row keeps its
                    // position; every entry with that id receives the new values.
                    for (WIFIDiviceBean b : mlist) {
                        if (b.getWifi_id().equals(newBean.getWifi_id())) {
                            b.setMacip(newBean.getMacip());
                            b.setNickname(newBean.getNickname());
                            b.setPos(newBean.getPos());
                            b.setWifi_id(newBean.getWifi_id());
                            b.setWifiname(newBean.getWifiname());
                        }
                    }
                    // Passing the same list again makes the adapter pick up the edited fields.
                    mAdapter.setList(mlist);
                    break;
            }
        }
    }
}
