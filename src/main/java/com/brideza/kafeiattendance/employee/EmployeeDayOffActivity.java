/*
 * Lets an employee file a leave request: pick a leave type from a spinner, pick start and end
 * dates with date picker dialogs, enter a description, and submit with the top bar's right text.
 * Today's date is captured once in initDate and also seeds both chosen dates; the date fields hold
 * 1-based months and feed the "yyyy-MM-dd" text shown in two text views. On submit, askforDayOff
 * reads those texts back and checks their order against each other and against today. getLeave
 * then posts the request with code 807, and the handler parses the JSON reply and reports the
 * result.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工请假页面
 */
public class EmployeeDayOffActivity extends Activity {
    private static final int DATE_PICKER_ID = 1;//日期对话框
    private static final int DATE_PICKER_ID_2 = 2;
    /**
     * Today's date, captured once in initDate with a 1-based month, used only to detect a start
     * date in the past.
     */
    private int now_year;//当前年
    private int now_month;//当前月份
    private int now_dayOfMonth;//当前日
    /**
     * Chosen start date with a 1-based month, initialised to today and kept across picker
     * openings.
     */
    private int from_year;
    private int from_month;
    private int from_dayOfMonth;
    /**
     * Chosen end date with a 1-based month, initialised equal to the start date.
     */
    private int to_year;
    private int to_month;
    private int to_dayOfMonth;

    private MyTopView top_view;
    private SlidingMenu menu;

    private Spinner spinner;//请假类型选择
    private TextView tv_frometime;
    private TextView tv_totime;
    private EditText et_descrition;
    /**
     * Server code for the selected leave type; "10" matches the spinner's initial position 0.
     */
    private String leave_type = "10";
    private String from_datetime;//请假开始时间
    private String to_datetime;//请假结束时间
    private String description;
    /**
     * Progress dialog shown while a request is in flight, dismissed by the handler or in
     * onDestroy.
     */
    private SpotsDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_employee_dayoff);
        // initDate must run before initView, because initView writes the from and to date fields
        // into the text views.
        initDate();
        initView();
    }

    /**
     * 日期初始化
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        now_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added; June gives 5 here and stores 6.
        now_month = calendar.get(Calendar.MONTH) + 1;
        now_dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        from_year = calendar.get(Calendar.YEAR);
        from_month = calendar.get(Calendar.MONTH) + 1;
        from_dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // The end date starts equal to the start date, so a fresh form describes a one-day range
        // that passes the order check.
        to_year = from_year;
        to_month = from_month;
        to_dayOfMonth = from_dayOfMonth;
    }

    /**
     * 界面初始化
     */
    private void initView() {
        dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
        // The sliding menu comes from a static field of MainActivity, so that activity must have
        // set it before this screen's menu button is tapped.
        menu = MainActivity.mMenu;
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setRightVisibility(false);
        top_view.setLeftVisibility(true);
        top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
        top_view.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
            }
        });
        top_view.setTitle("请假");
        top_view.setRightText("提交");
        top_view.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askforDayOff();
            }
        });
        initSpinner();
        tv_frometime = (TextView) findViewById(R.id.dayoff_fromtime);
        tv_totime = (TextView) findViewById(R.id.dayoff_totime);
        et_descrition = (EditText) findViewById(R.id.dayoff_miaoshu);
        tv_frometime.setOnClickListener(clickListener);
        tv_totime.setOnClickListener(clickListener);
        // Month and day are zero-padded to two digits, so month 3 and day 7 show as "-03-07";
        // askforDayOff later submits this exact text.
        tv_frometime.setText(from_year + "-" + (from_month < 10 ? "0" + from_month : from_month) + "-" + (from_dayOfMonth < 10 ? "0" + from_dayOfMonth : from_dayOfMonth));
        tv_totime.setText(to_year + "-" + (to_month < 10 ? "0" + to_month : to_month) + "-" + (to_dayOfMonth < 10 ? "0" + to_dayOfMonth : to_dayOfMonth));
    }

    /**
     * 初始化请假类型
     */
    private void initSpinner() {
        spinner = (Spinner) findViewById(R.id.dayoff_spinnser);
        ArrayList<String> items = new ArrayList<String>();

        items.add("病假");
        items.add("事假");
        items.add("婚假");
        items.add("产假");
        items.add("出差");
        items.add("年假");
        items.add("倒休");
        items.add("丧假");
        items.add("工伤假");
        items.add("探亲假");
        items.add("其它");
        // List order matters, because onItemSelected maps the position, not the label, to the
        // server code.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.item_day_off_list, R.id.day_off_tapy_tv, items);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position p becomes the string (p+1)*10, so 病假 at 0 gives "10" and 探亲假 at 9 gives
                // "100"; a new item needs a matching case or leave_type keeps its previous value.
                switch (position) {
                    case 0:
                        leave_type = "10";
                        break;
                    case 1:
                        leave_type = "20";
                        break;
                    case 2:
                        leave_type = "30";
                        break;
                    case 3:
                        leave_type = "40";
                        break;
                    case 4:
                        leave_type = "50";
                        break;
                    case 5:
                        leave_type = "60";
                        break;
                    case 6:
                        leave_type = "70";
                        break;
                    case 7:
                        leave_type = "80";
                        break;
                    case 8:
                        leave_type = "90";
                        break;
                    case 9:
                        leave_type = "100";
                        break;
                    case 10:
                        leave_type = "110";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shared by both date text views; it dispatches on view id to the matching picker dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dayoff_fromtime:
                    showFromDialog();
                    break;
                case R.id.dayoff_totime:
                    showTotimeDialog();
                    break;
            }
        }
    };

    /**
     * 请假开始时间选择对话框
     */
    protected void showFromDialog() {
        // The listener is null because the positive button reads the picker itself; the month is
        // turned back to 0-based for the dialog, which opens at the last chosen start date.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, from_year,
                from_month - 1, from_dayOfMonth);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                from_year = datePicker.getYear();
                // getMonth is 0-based, so one is added to keep from_month in the 1–12 range the
                // rest of the class expects.
                from_month = datePicker.getMonth() + 1;
                from_dayOfMonth = datePicker.getDayOfMonth();
                tv_frometime.setText(from_year + "-" + (from_month < 10 ? "0" + from_month : from_month) + "-" + (from_dayOfMonth < 10 ? "0" + from_dayOfMonth : from_dayOfMonth));
            }
        });
        // Cancel does nothing, so the from fields and the text view keep their previous values.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mDialog.show();
    }

    /**
     * 请假结束日期选择对话框
     */
    protected void showTotimeDialog() {
        // Mirrors showFromDialog for the end date, updating only the to fields and tv_totime.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, to_year,
                to_month - 1, to_dayOfMonth);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                to_year = datePicker.getYear();
                to_month = datePicker.getMonth() + 1;
                to_dayOfMonth = datePicker.getDayOfMonth();
                tv_totime.setText(to_year + "-" + (to_month < 10 ? "0" + to_month : to_month) + "-" + (to_dayOfMonth < 10 ? "0" + to_dayOfMonth : to_dayOfMonth));
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mDialog.show();
    }

    /**
     * 提交数据请求
     */
    private void askforDayOff() {
        // The submitted values come from the text views, not the int fields, so they are the
        // zero-padded "yyyy-MM-dd" strings shown on screen.
        from_datetime = tv_frometime.getText().toString();
        to_datetime = tv_totime.getText().toString();
        description = et_descrition.getText().toString();
        System.out.println("from_datetime:" + from_datetime);
        System.out.println("to_datetime:" + to_datetime);
        // A positive result from conpareTime is taken as the start being after the end, which is
        // refused with a toast and no request.
        if (TimeUtils.conpareTime(from_datetime, to_datetime) > 0) {
            Toast.makeText(getApplicationContext(), "日期有误", Toast.LENGTH_SHORT).show();
        } else {
            // Today is built from the values captured in onCreate, without zero padding, and is
            // used only for the comparison below.
            String nowdate = now_year + "-" + now_month + "-" + now_dayOfMonth;//系统当前时间
            System.out.println("系统当前时间：" + nowdate);
            // A start before today needs confirmation as a make-up leave request; declining just
            // closes the dialog, while a start of today or later is submitted at once.
            if (TimeUtils.conpareTime(from_datetime, nowdate) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("开始时间小于当前时间,是否提交补假申请？");
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLeave();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }else {
                getLeave();
            }
        }
    }

    /**
     * 请求数据
     */
    private void getLeave() {
        // Without a network the request is not sent and the progress dialog is never shown.
        if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is dismissed by handler on any reply message, or in onDestroy.
            dialog.show();
            // The end date sent to the server is the result of TimeUtils.addOneDay on the
            // displayed end date, while the start is sent as displayed.
            String new_to = TimeUtils.addOneDay(to_datetime);
            System.out.println("to_datetime 加一天后：" + new_to);
            String com_id = SaveUserInfo.getInstance(this).getCOM_ID();
            String staff_db_id = SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
            // 807 is the message code the handler matches to recognise this reply.
            HttpProtocol.requestDataByPost(
                    HttpProtocol.SERVER_URL, EmployeeHttpHelper.leave_askfor_new(
                            this, com_id, staff_db_id, from_datetime, new_to, leave_type, description), handler, 807);
        }
    }

    /**
     * Receives the POST result and dismisses the progress dialog first, whichever message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            switch (msg.what) {
                case 807://请假
                    // A null body for 807 does nothing beyond closing the progress dialog.
                    if (null != msg.obj) {
                        String jsonstr = (String) msg.obj;
                        System.out.println("请假结果====" + jsonstr);
                        try {
                            JSONObject json = new JSONObject(jsonstr);
                            Object result = json.opt("result");
                            // Only a "result" equal to the string "success" counts as success; any
                            // other value, including a missing key, goes to the failure branch.
                            if ("success".equals(result)) {
                                Toast.makeText(getApplicationContext(), "请假成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // Broadcasts "main_broadcast" with go_to_dayoff_list set to "yes"
                                // for a receiver elsewhere, then clears the description; the
                                // chosen dates and type stay as they were.
                                intent.setAction("main_broadcast");
                                intent.putExtra("go_to_dayoff_list", "yes");
                                sendBroadcast(intent);
                                et_descrition.setText("");
                            } else {
                                // The server's "comment" text is shown, then netfailToDo receives
                                // the reply object for further handling.
                                Toast.makeText(getApplicationContext(), json.optString("comment"), Toast.LENGTH_SHORT).show();
                                EmployeeHttpHelper.netfailToDo(json, EmployeeDayOffActivity.this, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable JSON becomes a REQUEST_ISFAIL message, which comes back
                            // through this same handler and shows the generic failure toast.
                            sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                        }
                    }
                    break;
                case HttpProtocol.REQUEST_ISFAIL:
                    Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // On each touch down the soft keyboard is hidden when HideSoftInput judges that the
            // touch calls for it; the event is always passed to super, so normal handling
            // continues.
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (HideSoftInput.isShouldHideInput(v, ev)) {
                    HideSoftInput.hideSoftInput(v.getWindowToken(), this);
                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Closes a still-visible progress dialog, for example when the activity ends before the
        // reply arrives.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
