/*
 * Screen that adds or edits one WiFi attendance device, chosen by the "state" extra. "add_wifi"
 * fills the MAC and network name from the WiFi the phone is connected to; any other value loads
 * the WIFIDiviceBean passed as "bean". The confirm button checks that all four fields are filled,
 * shows a progress dialog and posts an add or update request through HttpProtocol, whose reply
 * arrives in handler. On success the bean is filled with encoded texts and returned with ADD_OK or
 * CHANGE_OK. Otherwise the server comment is shown.
 */
package com.brideza.kafeiattendance.enterprise.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.bean.WIFIDiviceBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.DataFormatUtil;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增WIFI设备（MAC地址、WIFI名称取自手机当前连接的WIFI），或修改传进来的WIFI设备
 */
public class AddWiFiDiviceActivity extends Activity {

    /**
     * The "state" value that selects add mode; any other value means edit.
     */
    private static final String ADD_WIFI = "add_wifi";
    /**
     * Result codes set on success: ADD_OK with the "AddNewBean" extra, CHANGE_OK with
     * "ChangeNewBean".
     */
    final static int ADD_OK = 779;//新增成功
    final static int CHANGE_OK = 780;//修改成功

    private MyTopView top_view;
    private TextView macip_tv;
    private TextView wifiname_tv;
    private EditText nickname_et;
    private EditText pos_et;
    private SpotsDialog dialog;

    private String state;//add_wifi 新增，change_wifi 修改
    private WIFIDiviceBean bean;//修改时传进来的设备，新增时为新设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiye_add_wifi);
        init();
        getData();
    }

    @Override
    protected void onDestroy() {
        // The dialog can still be showing if the activity ends while a request is pending.
        // Dismissing it here keeps its window from leaking.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setLeftVisibility(true);
        top_view.setRightText("确认");
        top_view.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time: getData filled the two TextViews, and the
                // user fills the two EditTexts.
                String macip = macip_tv.getText().toString();
                String wifiname = wifiname_tv.getText().toString();
                String nickname = nickname_et.getText().toString();
                String pos = pos_et.getText().toString();
                // Any empty field skips the request and shows the toast. Because getData fills the
                // MAC and name views, an empty value there also blocks saving.
                if (macip.length() > 0 && wifiname.length() > 0 && nickname.length() > 0 && pos.length() > 0) {
                    // Dismissed in handler on either reply message for these requests.
                    dialog.show();
                    if (state.equals(ADD_WIFI)) {
                        // Add mode sends the MAC, network name, nickname and position with the
                        // stored getCOM_ID, and the reply is tagged ADD_WIFI_DIVICE.
                        HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
                                HttpProtocol.wifi_device_add_Params(AddWiFiDiviceActivity.this,
                                        SaveUserInfo.getInstance(AddWiFiDiviceActivity.this).getCOM_ID(),
                                        macip, wifiname, nickname, pos),
                                handler, HttpProtocol.ADD_WIFI_DIVICE);
                    } else {
                        // Edit mode sends only the existing wifi_id, nickname and position, so the
                        // MAC and network name are not part of the update.
                        HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL,
                                HttpProtocol.wifi_device_update_Params(AddWiFiDiviceActivity.this,
                                        SaveUserInfo.getInstance(AddWiFiDiviceActivity.this).getCOM_ID(),
                                        bean.getWifi_id(), nickname, pos),
                                handler, HttpProtocol.CHANGE_WIFI_DIVICE);
                    }
                } else {
                    Toast.makeText(AddWiFiDiviceActivity.this, "请连接WIFI，填写设备名称和位置", Toast.LENGTH_SHORT).show();
                }
            }
        });
        macip_tv = (TextView) findViewById(R.id.macip_tv);
        wifiname_tv = (TextView) findViewById(R.id.wifiname_tv);
        nickname_et = (EditText) findViewById(R.id.nickname_et);
        pos_et = (EditText) findViewById(R.id.pos_et);
    }

    private void getData() {
        Intent intent = getIntent();
        // The extra must be present, because equals is called on it directly.
        state = intent.getStringExtra("state");
        if (state.equals(ADD_WIFI)) {
            top_view.setTitle("新增WIFI设备");
            // A new bean that the success branch fills; for an add it also gets the server's
            // wifi_id.
            bean = new WIFIDiviceBean();
            // 当前连接的WIFI：路由器MAC地址及WIFI名称（去掉两边的引号）
            macip_tv.setText(NetWorkUtil.getRouterMac(getApplicationContext()));
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getSSID wraps a UTF-8 network name in double quotes, so they are removed here; for
            // example "Office" with quotes becomes Office.
            wifiname_tv.setText(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
        } else {
            top_view.setTitle("修改WIFI设备");
            // Edit mode needs the "bean" extra to be a WIFIDiviceBean.
            bean = (WIFIDiviceBean) intent.getSerializableExtra("bean");
            macip_tv.setText(bean.getMacip());
            // 列表里的名称、位置是编码过的
            wifiname_tv.setText(DataFormatUtil.pashDataFormat(bean.getWifiname()));
            nickname_et.setText(DataFormatUtil.pashDataFormat(bean.getNickname()));
            pos_et.setText(DataFormatUtil.pashDataFormat(bean.getPos()));
        }
    }

    /**
     * Created while the activity is built on the main thread, so messages are handled there. Both
     * request kinds share one branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpProtocol.ADD_WIFI_DIVICE:
                case HttpProtocol.CHANGE_WIFI_DIVICE:
                    // Dismissed before parsing, so the dialog closes even when the reply is null
                    // or not JSON.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A null reply, or one that fails to parse, leaves the screen open with no
                    // message.
                    if (null != msg.obj) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            if (json.optString("result").equals("success")) {
                                // The bean takes the screen values only after the server accepts,
                                // so a failed request leaves it unchanged.
                                bean.setMacip(macip_tv.getText().toString());
                                // 和列表一样按编码存（WiFiAdapter 解码显示）
                                bean.setWifiname(DataFormatUtil.dataFormat(wifiname_tv.getText().toString()));
                                bean.setNickname(DataFormatUtil.dataFormat(nickname_et.getText().toString()));
                                bean.setPos(DataFormatUtil.dataFormat(pos_et.getText().toString()));
                                Intent intent = new Intent();
                                // msg.what tells the two requests apart; wifi_id is read from the
                                // reply only for an add.
                                if (msg.what == HttpProtocol.ADD_WIFI_DIVICE) {
                                    bean.setWifi_id(json.optString("wifi_id"));
                                    intent.putExtra("AddNewBean", bean);
                                    setResult(ADD_OK, intent);
                                } else {
                                    intent.putExtra("ChangeNewBean", bean);
                                    setResult(CHANGE_OK, intent);
                                }
                                finish();
                            } else {
                                Toast.makeText(AddWiFiDiviceActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                                // For failed_code "100" the stored user info is deleted and
                                // LoginActivity is started with "login_out" "0". This screen then
                                // finishes without setting a result.
                                if (json.optString("failed_code").equals("100")) {
                                    SaveUserInfo.getInstance(AddWiFiDiviceActivity.this).deleteUserInfo();
                                    Intent intent = new Intent(AddWiFiDiviceActivity.this, LoginActivity.class);
                                    intent.putExtra("login_out", "0");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // On a network failure the dialog closes and a toast is shown, and the screen
                // stays open.
                case HttpProtocol.REQUEST_ISFAIL:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(AddWiFiDiviceActivity.this, "请检查网络设备！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // 点击屏幕其他地方隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event always goes on to super, so the touched view
        // still receives it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                // HideSoftInput decides from the focused view and the event whether the keyboard
                // should be hidden.
                if (HideSoftInput.isShouldHideInput(v, ev)) {
                    HideSoftInput.hideSoftInput(v.getWindowToken(), this);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
