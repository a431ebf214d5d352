/*
 * Hosts the employee's main screen: a sliding side menu whose entries come from the server, and a
 * tab host with eight embedded activities that the menu and two bottom radio buttons switch
 * between. onCreate builds the views and tabs, then posts the menu request, whose reply lands in
 * handler. A successful reply fills the menu list, stores company identifiers in SaveUserInfo,
 * opens the first entry (unless the reload came from a company change) and broadcasts
 * UPDATE_QIYE_INFO. A failed or unparsable reply clears the stored login and returns to
 * LoginActivity. The fun_link of the chosen entry decides the tab and the state string that the
 * radio buttons later read, while a receiver lets other screens trigger an update prompt, menu
 * reloads, a tab change, a name change or a logout.
 */
package com.brideza.kafeiattendance.employee;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.adapter.EmployeeMenuAdapter;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.bean.MenuBean;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主逻辑页面
 */
public class MainActivity extends ActivityGroup {

    /**
     * Tab页
     */
    private TabHost mTabHost;
    /**
     * 类似于ListView 添加左侧滑页面
     */
    public static SlidingMenu mMenu;
    /**
     * Tab页下方的两个按钮
     */
    private RadioGroup mRadioGroup;
    /**
     * Tab页下方的两个按钮
     */
    private RadioButton one_rb, two_rb, three_rb;
    /**
     * Re-entry guard for the radio listener: it is cleared while a checked change is handled and
     * set back afterwards, so a change arriving during handling is ignored.
     */
    private boolean flag = true;
    /**
     * RadioButton 的标识
     */
    private String state;
    /**
     * 左侧滑菜单
     */
    private ListView listview;
    /**
     * Its list is replaced by arrayList on each successful menu reply, so a clicked list position
     * is also an index into arrayList for goActivity.
     */
    private EmployeeMenuAdapter adapter;
    /**
     * Labels inside the sliding menu: tv_gongshi gets the company short name from each menu reply,
     * tv_yuangong the employee's name or user name.
     */
    private TextView tv_gongshi, tv_yuangong;

    /**
     * Session values copied from SaveUserInfo on each getMenuList call and sent as the menu
     * request parameters.
     */
    private String access_sess = "";
    private String login_sess = "";
    private String login_type = "";
    private String user_name = "";
    private String opr_id = "";
    /**
     * com_brief_name is overwritten by each successful menu reply; employee_name is read once in
     * initview.
     */
    private String com_brief_name = "";
    private String employee_name = "";
    /**
     * 菜单列表
     */
    private ArrayList<MenuBean> arrayList = new ArrayList<MenuBean>();
    /**
     * 加载进度条
     */
    private SpotsDialog dialog;
    /**
     * 40 员工获取菜单列表
     * 1001 网络错误
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message, so both the success and the failure path end the
            // spinner shown by getMenuList.
            dialog.dismiss();
            switch (msg.what) {
                case HttpProtocol.GET_MENU_OK:
                    // A null payload only closes the dialog; a result that is neither "success"
                    // nor "failed" likewise changes nothing.
                    if (msg.obj != null) {
                        try {
                            String result = (String) msg.obj;
                            System.out.println("员工菜单====" + result);
                            JSONObject json = new JSONObject(result);
                            if ("success".equals(json.opt("result"))) {
                                // A new list replaces the old one, so a reload drops the entries
                                // of the previous company.
                                arrayList = new ArrayList<MenuBean>();
                                com_brief_name = json.optString("com_brief_name");
                                tv_gongshi.setText(com_brief_name);
                                // These three company values are persisted here; the receiver
                                // blanks the same three values before it asks for a reload.
                                SaveUserInfo.getInstance(MainActivity.this).setSTAFF_DB_ID(json.optString("staff_db_id"));
                                SaveUserInfo.getInstance(MainActivity.this).setCOM_ID(json.optString("com_id"));
                                SaveUserInfo.getInstance(MainActivity.this).setCOM_BRIEF_NAME(com_brief_name);
                                JSONArray arr = json.optJSONArray("menu");
                                // Each menu item keeps only its display name and fun_link;
                                // goActivity later matches fun_link against string resources to
                                // pick a tab.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject subJson = arr.getJSONObject(i);
                                    MenuBean menu = new MenuBean();
                                    menu.setMenu_name(subJson.optString("menu_name"));
                                    menu.setFun_Link(subJson.optString("fun_link"));
                                    arrayList.add(menu);
                                }
                                adapter.setList(arrayList);

                                // isQiYeCome is set only by a CHANGE_MAIN_INFO "yes" broadcast;
                                // then the current tab is kept and the flag is consumed.
                                // Otherwise, on first load or after the employee was removed, the
                                // first menu entry is opened.
                                if (isQiYeCome) {//修改按钮
                                    isQiYeCome = false;
                                } else {//初次进行
                                    goActivity(0);
                                }

                                //广播更通知企业
                                Intent intent = new Intent();
                                // Sent after every successful load, including reloads, with "yes"
                                // stored under the same key as the action.
                                intent.setAction(UPDATE_QIYE_INFO);
                                intent.putExtra(UPDATE_QIYE_INFO, "yes");
                                sendBroadcast(intent);
                            } else if (json.optString("result").equals("failed")) {
                                Toast.makeText(MainActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                                returnLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is routed through this same handler as a network
                            // failure, so it also ends in returnLogin.
                            sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                        }
                    }
                    break;
                // Treated as a network failure: toast, then clear stored user info and go back to
                // login.
                case HttpProtocol.REQUEST_ISFAIL:
                    Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    returnLogin();
                    break;
            }
        }
    };

    /**
     * 广播接收器
     */
    private MainBroad mainBroad;
    /**
     * 下拉刷新的广播
     */
    public static final String DOWN_DAKA_SHUAXIN = "down_daka_shuaxin";
    /**
     * 企业中添加了员工
     */
    public static final String CHANGE_MAIN_INFO = "change_main_info";
    /**
     * 企业中员工被删除
     */
    public static final String SHANCHU_YUANGONG_INFO = "shanchu_yuangong_info";

    /**
     * Extra keys that MainBroad looks for in any intent it receives, whatever its action;
     * UPDATE_QIYE_INFO is instead an action this class sends.
     */
    public static final String GO_TO_DAYOFF_LIST = "go_to_dayoff_list";
    public static final String MAIN_BRO = "main_broadcast";
    public static final String UPDATE_QIYE_INFO = "update_qiye_info";
    /**
     * True from a CHANGE_MAIN_INFO "yes" broadcast until the next successful menu reply resets it.
     */
    private boolean isQiYeCome = false;
    public static final String CHANGE_MAIN_NAME = "change_main_name";
    public static final String RETURN_LOGIN_ACTIVITY = "return_login_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // initview must run first: it creates the dialog that getMenuList shows and the adapter
        // and label that the handler fills.
        initview();
        getMenuList();
        // Registered after the request is posted; onDestroy unregisters it.
        initBroadcast();
    }

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MAIN_BRO);
        // Both actions reach the same receiver, which reacts only to the extras an intent carries,
        // not to its action.
        filter.addAction("SUCC");
        mainBroad = new MainBroad();
        // The permission string limits senders to apps holding this package's BROADCAST
        // permission, and the null scheduler delivers onReceive on the main thread.
        registerReceiver(mainBroad, filter, getPackageName() + ".permission.BROADCAST", null);
    }

    private void initview() {
        dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
        // Kept in a static field, so it is shared by all instances and outlives this activity
        // until it is replaced.
        mMenu = (SlidingMenu) findViewById(R.id.id_menu);
        listview = (ListView) mMenu.findViewById(R.id.menu_listview);
        adapter = new EmployeeMenuAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggles the sliding menu that holds this list, then switches the page; position
                // indexes arrayList because the adapter shows that list.
                mMenu.toggle();
                goActivity(position);
            }
        });

        tv_gongshi = (TextView) mMenu.findViewById(R.id.menu_enterprise_name);
        tv_yuangong = (TextView) mMenu.findViewById(R.id.menu_employee_name);
        // The stored display name is preferred; when it is null or empty the login user name is
        // shown instead.
        employee_name = SaveUserInfo.getInstance(this).getNAME();
        if (TextUtils.isEmpty(employee_name)) {
            String userName = SaveUserInfo.getInstance(this).getUSER_NAME();
            tv_yuangong.setText(userName);
        } else {
            tv_yuangong.setText(employee_name);
        }
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // setup with the local activity manager is required before addTab accepts Intent content,
        // since each tab hosts a whole activity.
        mTabHost.setup(getLocalActivityManager());
        mTabHost.getTabWidget().setStripEnabled(false);
        addTabIntent();
        one_rb = ((RadioButton) this.findViewById(R.id.one_rb));
        two_rb = ((RadioButton) this.findViewById(R.id.two_rb));
        three_rb = ((RadioButton) this.findViewById(R.id.three_rb)); //预留
        // The third button is hidden, and the whole group stays hidden until goActivity opens an
        // entry that has two sub-tabs.
        three_rb.setVisibility(View.GONE);

        one_rb.setBackgroundColor(getResources().getColor(R.color.ispress));
        one_rb.setText("考勤");
        two_rb.setText("查询");
        mRadioGroup.setVisibility(View.GONE);
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        if (flag) {
                            flag = false;
                            switch (checkedId) {
                                case R.id.one_rb:
                                    one_rb.setBackgroundColor(getResources()
                                            .getColor(R.color.ispress));
                                    two_rb.setBackgroundColor(getResources()
                                            .getColor(R.color.normal));
                                    // state is set only by goActivity, which is also the only
                                    // place that makes the group visible, so state is set whenever
                                    // a button can be tapped. Example: with state kao_qin, one_rb
                                    // and two_rb map to tabs 0 and 1; with qin_jia they map to
                                    // tabs 2 and 3.
                                    if (state.equals(getResources().getString(
                                            R.string.kao_qin))) {
                                        mTabHost.setCurrentTab(0);
                                        // Returning to the attendance tab broadcasts a refresh,
                                        // the same as entering it from the menu.
                                        shuaXinDaka();
                                    } else if (state.equals(getResources()
                                            .getString(R.string.qin_jia))) {
                                        mTabHost.setCurrentTab(2);
                                    }
                                    flag = true;
                                    break;
                                case R.id.two_rb:
                                    one_rb.setBackgroundColor(getResources()
                                            .getColor(R.color.normal));
                                    two_rb.setBackgroundColor(getResources()
                                            .getColor(R.color.ispress));
                                    if (state.equals(getResources().getString(
                                            R.string.kao_qin))) {
                                        mTabHost.setCurrentTab(1);
                                    } else if (state.equals(getResources()
                                            .getString(R.string.qin_jia))) {
                                        mTabHost.setCurrentTab(3);
                                    }
                                    flag = true;
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    private void getMenuList() {
        dialog.show();
        // Reread from SaveUserInfo on every call, so a reload sends the current session values.
        access_sess = SaveUserInfo.getInstance(this).getACCESS_SESS();
        login_sess = SaveUserInfo.getInstance(this).getLOGIN_SESS();
        login_type = SaveUserInfo.getInstance(this).getLOGIN_TYPE();
        user_name = SaveUserInfo.getInstance(this).getUSER_NAME();
        opr_id = SaveUserInfo.getInstance(this).getOPR_ID();

        // The reply comes back to handler tagged GET_MENU_OK; handler treats REQUEST_ISFAIL as a
        // network failure.
        HttpProtocol.requestDataByPost(
                HttpProtocol.SERVER_URL,
                HttpProtocol.get_main_menu_Params(access_sess, login_sess,
                        login_type, user_name, opr_id),
                handler, HttpProtocol.GET_MENU_OK);
    }

    /**
     * The tag names the tab, the indicator is its label text, and content is the activity launched
     * inside it.
     */
    private TabHost.TabSpec buildTabSpec(String tag, String indicator, Intent content) {
        return mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(content);
    }

    /**
     * tab页
     */
    private void addTabIntent() {
        // Tabs are indexed by insertion order, and the labels "0" to "7" match those indexes:
        // AttendanceActivity 0, AttendQueryActivity2 1, EmployeeDayOffActivity 2,
        // DayOffQueryActivity 3, EmployeeApproveActivity 4, EnterpriseListActivity 5,
        // EmployeeSettingActivity 6, EmployeeHelpActivity 7. goActivity and the radio listener
        // depend on this order.
        mTabHost.addTab(buildTabSpec("tab2", "0", new Intent(this,
                AttendanceActivity.class)));
        mTabHost.addTab(buildTabSpec("tab3", "1", new Intent(this,
                AttendQueryActivity2.class)));
        mTabHost.addTab(buildTabSpec("tab4", "2", new Intent(this,
                EmployeeDayOffActivity.class)));
        mTabHost.addTab(buildTabSpec("tab5", "3", new Intent(this,
                DayOffQueryActivity.class)));

        mTabHost.addTab(buildTabSpec("tab6", "4", new Intent(this,
                EmployeeApproveActivity.class)));
        mTabHost.addTab(buildTabSpec("tab7", "5", new Intent(this,
                EnterpriseListActivity.class)));
        mTabHost.addTab(buildTabSpec("tab8", "6", new Intent(this,
                EmployeeSettingActivity.class)));
        mTabHost.addTab(buildTabSpec("tab9", "7", new Intent(this,
                EmployeeHelpActivity.class)));
    }

    /**
     * 根据菜单项切换页面
     *
     * @param index
     */
    private void goActivity(int index) {
        // index must lie within arrayList; a fun_link that matches none of the known resources
        // leaves the current tab unchanged.
        MenuBean menu = arrayList.get(index);
        if (menu.getFun_Link().equals(getResources().getString(R.string.kao_qin))) {
            state = menu.getFun_Link();
            mRadioGroup.setVisibility(View.VISIBLE);
            mTabHost.setCurrentTab(0);
            // setChecked runs the radio listener only if one_rb was not already checked, so the
            // tab is also set directly above. The labels are reset because the qin_jia branch
            // renames one_rb.
            one_rb.setChecked(true);
            one_rb.setText("考勤");
            two_rb.setText("查询");
            shuaXinDaka();
        } else if (menu.getFun_Link().equals(getResources().getString(R.string.qin_jia))) {
            state = menu.getFun_Link();
            mRadioGroup.setVisibility(View.VISIBLE);
            mTabHost.setCurrentTab(2);
            one_rb.setChecked(true);
            one_rb.setText("请假");
            two_rb.setText("查询");
        } else if (menu.getFun_Link().equals(getResources().getString(R.string.shen_pi))) {
            // Single-page entries hide the radio group; state keeps its old value but cannot be
            // reached until a two-tab entry sets it again.
            mTabHost.setCurrentTab(4);
            mRadioGroup.setVisibility(View.GONE);
        } else if (menu.getFun_Link().equals(getResources().getString(R.string.qiye))) {
            mTabHost.setCurrentTab(5);
            mRadioGroup.setVisibility(View.GONE);
        } else if (menu.getFun_Link().equals(getResources().getString(R.string.s_shezhi))) {
            mTabHost.setCurrentTab(6);
            mRadioGroup.setVisibility(View.GONE);
        } else if (menu.getFun_Link().equals(getResources().getString(R.string.s_help))) {
            mTabHost.setCurrentTab(7);
            // The help page is told to load after its tab has been selected.
            EmployeeHelpActivity.loadUrl();
            mRadioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 切换页面给第一个刷新
     */
    private void shuaXinDaka() {
        // Sent without a permission, carrying "yes" under the action name as its extra.
        Intent intent = new Intent();
        intent.setAction(DOWN_DAKA_SHUAXIN);
        intent.putExtra(DOWN_DAKA_SHUAXIN, "yes");
        sendBroadcast(intent);
    }

    /**
     * 退出重新登录
     */
    private void returnLogin() {
        // 清空原有登录数据
        SaveUserInfo.getInstance(this).deleteUserInfo();
        // LoginActivity receives login_out "0", and finish removes this screen so Back does not
        // return to it.
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("login_out", "0");
        startActivity(intent);
        finish();
    }

    /**
     * Each check in onReceive is independent, so an intent carrying several extras triggers
     * several actions in this order; an intent with none of them is ignored.
     */
    class MainBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //检查更新
            if (intent != null && intent.hasExtra("path")) {
                // An intent with a "path" extra shows an update prompt that names new_version;
                // both values are captured as finals for the click listeners.
                final String url = intent.getStringExtra("path");
                final String new_version = intent.getStringExtra("new_version");
                final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog);
                View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_updateapk, null);
                ((TextView) view.findViewById(R.id.content_tv)).setText("检测到新版本  " + new_version);
                view.findViewById(R.id.justdo_tv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            // Only an http or https path is set as the view intent's data;
                            // otherwise the intent goes out without data, and any exception from
                            // startActivity is printed and swallowed.
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                Uri content_url = Uri.parse(url);
                                browserIntent.setData(content_url);
                            }
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.setCancelable(true);
                dialog.show();
            }

            //企业中修改了信息
            if (intent != null && intent.hasExtra(CHANGE_MAIN_INFO)) {
                String change_main_info = intent.getStringExtra(CHANGE_MAIN_INFO);
                if ("yes".equals(change_main_info)) {
                    // Setting isQiYeCome keeps the current tab once the reload finishes, and the
                    // company fields are blanked first. Any other value still reloads, but without
                    // clearing the fields or setting the flag, so the first entry opens again.
                    isQiYeCome = true;
                    SaveUserInfo.getInstance(MainActivity.this).setSTAFF_DB_ID("");
                    SaveUserInfo.getInstance(MainActivity.this).setCOM_ID("");
                    SaveUserInfo.getInstance(MainActivity.this).setCOM_BRIEF_NAME("");
                }
                getMenuList();
            }
            //企业中删除了当前员工
            if (intent != null && intent.hasExtra(SHANCHU_YUANGONG_INFO)) {
                //清空企业信息
                SaveUserInfo.getInstance(MainActivity.this).setSTAFF_DB_ID("");
                SaveUserInfo.getInstance(MainActivity.this).setCOM_ID("");
                SaveUserInfo.getInstance(MainActivity.this).setCOM_BRIEF_NAME("");
                // Unlike CHANGE_MAIN_INFO, isQiYeCome is not set here, so the reload reopens the
                // first menu entry after the company fields are cleared.
                getMenuList();
            }

            if (intent != null && intent.hasExtra(GO_TO_DAYOFF_LIST)) {
                // Checking two_rb runs the radio listener, which shows the query tab for the
                // current state (tab 1 or 3); if two_rb is already checked nothing changes.
                two_rb.setChecked(true);
            }
            //更改员工
            if (intent != null && intent.hasExtra(CHANGE_MAIN_NAME)) {
                String name = intent.getStringExtra(CHANGE_MAIN_NAME);
                // Only the label in the side menu changes; the stored name is not updated here.
                tv_yuangong.setText(name);
            }
            if (intent != null && intent.hasExtra(RETURN_LOGIN_ACTIVITY)) {
                // Any value under this key logs out: stored user info is cleared and LoginActivity
                // opens.
                returnLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mainBroad is non-null once onCreate has reached initBroadcast; unregistering before
        // super.onDestroy stops broadcasts from reaching a destroyed activity.
        if (mainBroad != null) {
            unregisterReceiver(mainBroad);
        }
        super.onDestroy();
    }
}
