/*
 * Shows one leave request and, while it is still open, lets the employee edit its dates, type and
 * description and send the changes. Values from the launching intent fill the screen first, then a
 * detail request (message code 810) replaces them with server data through the handler and
 * setData2View. The update path reads the current view contents, validates them in DayOffUpdate,
 * and sends an update request (code 811) whose success returns RESULTCODE to the caller. A
 * progress of "20" or "30" makes the form read-only, and the loading dialog is shared by both
 * requests and dismissed in the handler.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.jsonbean.DayoffDetailBean;
import com.brideza.kafeiattendance.http_protocol.EmployeeHttpHelper;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.GsonUtils;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.NetWorkUtil;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假详情
 *
 */
public class DayOffDetailActivity extends Activity {
    /**
     * Result code returned to the caller after a successful update; the String constants below are
     * the intent extra keys read in initView.
     */
    public static final int RESULTCODE = 201;
    public static final String LEAVE_ID = "leave_id";
    public static final String FROM_DATETIME = "from_datetime";
    public static final String TO_DATETIME = "to_datetime";
    public static final String LEAVE_TYPE = "leave_type";
    public static final String LEAVE_APPROVE_PROG = "leave_approve_prog";
    private SpotsDialog dialog;
    private Intent intent;

    /**
     * Identifies the record in both the detail request and the update request.
     */
    private String leave_id;
    private String from_datetime;
    private String to_datetime;
    /**
     * Leave type code, a multiple of ten from 10 to 110 matching spinner positions 0 to 10; this
     * default is overwritten by the intent extra in initView.
     */
    private String leave_type = "10";
    private String leave_approve_prog;
    private String staff_db_id;
    private String com_id;
    private String description;
    /**
     * Today's date with a 1-based month; read only when building the comparison date in
     * DayOffUpdate.
     */
    private int now_year, now_month, now_dayOfMonth;
    /**
     * Start and end parts with 1-based months, seeded by setTime and changed by the date pickers;
     * they decide which day each picker opens on.
     */
    private int from_year, from_month, from_dayOfMonth;
    private int to_year, to_month, to_dayOfMonth;
    private TextView tv_applytime, tv_protime, tv_proname;
    private TextView tv_frometime, tv_totime, tv_dayoff_text_type;
    private EditText et_descrition;
    private LinearLayout pro_layout;
    private SlidingMenu menu;
    private MyTopView top_view;
    private Spinner spinner;
    /**
     * Attached to the two date views only when the record is still editable.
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

                default:
                    break;
            }

        }
    };
    /**
     * Position p maps to code (p+1)*10, so position 4 gives "50"; any other position leaves
     * leave_type as it was.
     */
    private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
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
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_employee_dayoffdetail);
        // Both ids are read before getData because the detail request carries them.
        com_id = SaveUserInfo.getInstance(this).getCOM_ID();
        staff_db_id = SaveUserInfo.getInstance(this).getSTAFF_DB_ID();
        // initView must run before getData, since it creates the loading dialog and reads leave_id
        // from the intent.
        initView();
        getData();
        // Calendar.MONTH is zero-based, hence the +1 to match the 1-based months used elsewhere.
        Calendar calendar = Calendar.getInstance();
        now_year = calendar.get(Calendar.YEAR);
        now_month = calendar.get(Calendar.MONTH) + 1;
        now_dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

    }

    private void initView() {
        // The single loading indicator for both requests; the handler dismisses it on any reply.
        dialog = new SpotsDialog(this, R.style.SpotsDialogDefault);
        intent = getIntent();
        // The extras give the values shown until the server detail arrives; leave_approve_prog
        // must be present, as it is compared with equals below.
        leave_id = intent.getStringExtra(LEAVE_ID);
        from_datetime = intent.getStringExtra(FROM_DATETIME);
        to_datetime = intent.getStringExtra(TO_DATETIME);
        leave_type = intent.getStringExtra(LEAVE_TYPE);
        leave_approve_prog = intent.getStringExtra(LEAVE_APPROVE_PROG);

        menu = MainActivity.mMenu;
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setRightVisibility(false);
        top_view.setLeftVisibility(true);
        top_view.setLeftBackground(getResources().getDrawable(
                R.drawable.back));
        // Back closes the screen without setting a result.
        top_view.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        top_view.setTitle("请假");
        top_view.setRightText("更新");
        // The right-hand text starts validation and, if it passes, the update request.
        top_view.setRightTextViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DayOffUpdate();
            }
        });
        tv_frometime = (TextView) findViewById(R.id.dayoff_fromtime);
        tv_totime = (TextView) findViewById(R.id.dayoff_totime);
        et_descrition = (EditText) findViewById(R.id.dayoff_miaoshu);
        tv_applytime = (TextView) findViewById(R.id.dayoff_apply_time);
        tv_dayoff_text_type = (TextView) findViewById(R.id.dayoff_type_text);
        tv_proname = (TextView) findViewById(R.id.dayoff_detail_proname);
        tv_protime = (TextView) findViewById(R.id.dayoff_detail_protime);
        pro_layout = (LinearLayout) findViewById(R.id.dayoff_detail_layout);

        // initSpinner reads leave_approve_prog and leave_type from the extras, and setSpinnerData
        // needs the adapter that initSpinner installs.
        initSpinner();
        setSpinnerData(leave_type);
        setTime(from_datetime, to_datetime);

        // "20" (labelled refused) and "30" (labelled approved) both lock the form and show the
        // approval row.
        if (leave_approve_prog.equals("20")) {
            tv_frometime.setOnClickListener(null);
            tv_totime.setOnClickListener(null);
            pro_layout.setVisibility(View.VISIBLE);
            tv_proname.setText("已拒绝");
            top_view.setRightVisibility(false);
            // A null key listener stops typing into the description while it still shows its text.
            et_descrition.setKeyListener(null);
        } else if (leave_approve_prog.equals("30")) {
            tv_frometime.setOnClickListener(null);
            tv_totime.setOnClickListener(null);
            pro_layout.setVisibility(View.VISIBLE);
            tv_proname.setText("已批准");
            top_view.setRightVisibility(false);
            et_descrition.setKeyListener(null);
        } else {
            // Any other progress value keeps the dates pickable and hides the approval row.
            tv_frometime.setOnClickListener(clickListener);
            tv_totime.setOnClickListener(clickListener);
            pro_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the start through TimeUtils.getDate and the end through TimeUtils.jianOneDay, then
     * takes year, month and day (getTime indexes 0, 1, 2) from the same strings so the pickers
     * open on the shown dates; a non-numeric part makes parseInt throw.
     */
    private void setTime(String from_datetime_str, String to_datetime_str) {
        tv_frometime.setText(TimeUtils.getDate(from_datetime_str));
        tv_totime.setText(TimeUtils.jianOneDay(to_datetime_str));
        from_year = Integer
                .parseInt(TimeUtils.getTime(from_datetime_str, 0));
        from_month = Integer
                .parseInt(TimeUtils.getTime(from_datetime_str, 1));
        from_dayOfMonth = Integer.parseInt(TimeUtils.getTime(
                from_datetime_str, 2));
        // The end parts come from the jianOneDay result, so they match the text in tv_totime
        // rather than the raw end string.
        to_year = Integer
                .parseInt(TimeUtils.getTime(TimeUtils.jianOneDay(to_datetime_str), 0));
        to_month = Integer
                .parseInt(TimeUtils.getTime(TimeUtils.jianOneDay(to_datetime_str), 1));
        to_dayOfMonth = Integer.parseInt(TimeUtils
                .getTime(TimeUtils.jianOneDay(to_datetime_str), 2));
    }

    /**
     * Without a network only a toast appears: no request is sent and the dialog stays hidden.
     */
    private void getData() {
        if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT)
                    .show();
        } else {
            dialog.show();
            // The reply is delivered to handler under what = 810.
            HttpProtocol
                    .requestDataByPost(
                            HttpProtocol.SERVER_URL,
                            EmployeeHttpHelper.leave_check(this, com_id,
                                    staff_db_id, leave_id), handler, 810);
        }

    }

    private void initSpinner() {
        spinner = (Spinner) findViewById(R.id.dayoff_spinnser);
        // Item order is the mapping used by selectedListener and setSpinnerData: index i stands
        // for code (i+1)*10, so inserting an item shifts every later code.
        List<String> items = new ArrayList<String>();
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
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.item_day_off_list, R.id.day_off_tapy_tv, items);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(selectedListener);
        // A locked record shows its type as plain text instead of the spinner.
        if (leave_approve_prog.equals("20")
                || leave_approve_prog.equals("30")) {
            spinner.setVisibility(View.GONE);
            tv_dayoff_text_type.setVisibility(View.VISIBLE);
            setDayoffType(leave_type);
        } else {
            spinner.setVisibility(View.VISIBLE);
            tv_dayoff_text_type.setVisibility(View.GONE);
        }

    }

    /**
     * Values are read back from the views, so picker edits and the typed description are what gets
     * sent, not the loaded fields.
     */
    private void DayOffUpdate() {
        from_datetime = tv_frometime.getText().toString();
        to_datetime = tv_totime.getText().toString();
        description = et_descrition.getText().toString();

        // A positive result from conpareTime for start against end rejects the input with a toast,
        // and nothing is sent.
        if (TimeUtils.conpareTime(from_datetime, to_datetime) > 0) {
            Toast.makeText(getApplicationContext(), "日期有误",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Built without zero padding, so month 3 appears as "3"; the date-picker text uses
            // padded parts.
            String nowdate = now_year + "-" + now_month + "-" + now_dayOfMonth;
            System.out.println("系统当前时间：" + nowdate);
            // A start before today asks for confirmation: "好的" sends the update and "否" only
            // closes the dialog.
            if (TimeUtils.conpareTime(from_datetime, nowdate) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("开始时间小于当前时间,是否提交补假申请？");
                builder.setPositiveButton("好的",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                updateData();
                            }
                        });
                builder.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                updateData();
            }

        }
    }

    /**
     * Like getData, only a toast appears when there is no network.
     */
    private void updateData() {
        if (!NetWorkUtil.isNetworkValidate(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT)
                    .show();
        } else {
            dialog.show();
            // The end date passes through TimeUtils.addOneDay before sending, while the start is
            // sent as read; the shown end was produced by jianOneDay in setTime.
            String new_to = TimeUtils.addOneDay(to_datetime);
            HttpProtocol
                    .requestDataByPost(
                            HttpProtocol.SERVER_URL,
                            EmployeeHttpHelper.leave_askfor_update(this, com_id,
                                    staff_db_id, leave_id, from_datetime,
                                    new_to, leave_type, description), handler,
                            811);
        }

    }

    /**
     * DatePickerDialog takes a zero-based month, hence from_month - 1; with a null date listener,
     * the positive button reads the picker directly.
     */
    protected void showFromDialog() {
        final DatePickerDialog mDialog = new DatePickerDialog(this, null,
                from_year, from_month - 1, from_dayOfMonth);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        from_year = datePicker.getYear();
                        // Months and days below 10 get a leading zero, so 3 becomes "03" and 11
                        // stays "11", giving year-MM-dd text.
                        from_month = datePicker.getMonth() + 1;
                        from_dayOfMonth = datePicker.getDayOfMonth();
                        tv_frometime.setText(new StringBuilder().append(
                                from_year)
                                .append("-")
                                .append(from_month < 10 ? "0" + from_month
                                        : from_month).append("-")
                                .append(from_dayOfMonth < 10 ? "0" + from_dayOfMonth
                                        : from_dayOfMonth));
                    }
                });
        // Cancel leaves the fields and the shown start date unchanged.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        mDialog.show();
    }

    protected void showTotimeDialog() {
        // Same flow as showFromDialog, but it changes only to_* and tv_totime.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null, to_year,
                to_month - 1, to_dayOfMonth);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        to_year = datePicker.getYear();
                        to_month = datePicker.getMonth() + 1;
                        to_dayOfMonth = datePicker.getDayOfMonth();
                        tv_totime.setText(new StringBuilder().append(
                                to_year)
                                .append("-")
                                .append(to_month < 10 ? "0" + to_month
                                        : to_month).append("-")
                                .append(to_dayOfMonth < 10 ? "0" + to_dayOfMonth
                                        : to_dayOfMonth));
                    }
                });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        mDialog.show();
    }

    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case HttpProtocol.REQUEST_ISFAIL:
                    Toast.makeText(getApplicationContext(), "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 810:
                    // A reply without a body is ignored apart from the dialog dismissal.
                    if (msg.obj != null) {
                        String jsonstr = (String) msg.obj;
                        System.out.println("请假详情===" + jsonstr);

                        try {
                            JSONObject json = new JSONObject(jsonstr);
                            // opt returns the raw value, so only a String equal to "success"
                            // counts as success.
                            if ("success".equals(json.opt("result"))) {
                                DayoffDetailBean mDayoffDetailBean = GsonUtils
                                        .json2Bean(jsonstr,
                                                DayoffDetailBean.class);
                                setData2View(mDayoffDetailBean);
                            } else {
                                // The server's comment is shown before netfailToDo handles the
                                // failed reply.
                                Toast.makeText(getApplicationContext(),
                                        json.optString("comment"),
                                        Toast.LENGTH_SHORT).show();
                                EmployeeHttpHelper.netfailToDo(
                                        json, DayOffDetailActivity.this, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is re-posted as REQUEST_ISFAIL to
                            // this handler, so it ends in the generic failure toast.
                            sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                        }

                    }
                    break;
                case 811:
                    if (msg.obj != null) {
                        String jsonstr = (String) msg.obj;
                        System.out.println("请假修改结果====" + jsonstr);
                        try {
                            JSONObject json = new JSONObject(jsonstr);
                            if ("success".equals(json.opt("result"))) {
                                Toast.makeText(getApplicationContext(),
                                        "修改成功", Toast.LENGTH_SHORT).show();
                                // Hands the launching intent back with RESULTCODE so the calling
                                // screen can react, then closes this one.
                                setResult(DayOffDetailActivity.RESULTCODE,
                                        intent);
                                finish();
                            } else {
                                // Unlike the detail branch, no comment toast is shown here before
                                // netfailToDo.
                                EmployeeHttpHelper.netfailToDo(
                                        json, DayOffDetailActivity.this, false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Server values replace those from the intent; a null bean leaves the screen as the extras
     * filled it.
     */
    protected void setData2View(DayoffDetailBean mDayoffDetailBean) {
        if (mDayoffDetailBean != null) {
            from_datetime = mDayoffDetailBean.from_datetime;
            to_datetime = mDayoffDetailBean.to_datetime;
            leave_type = mDayoffDetailBean.leave_type;
            description = mDayoffDetailBean.description;

            tv_applytime.setText(mDayoffDetailBean.ApplyDT);
            tv_protime.setText(mDayoffDetailBean.leave_approve_action_time);
            et_descrition.setText(description);
            // setSelection triggers selectedListener, which writes the same code back into
            // leave_type.
            setSpinnerData(leave_type);

            // Called last so the date texts and the picker start values follow the server dates.
            setTime(from_datetime, to_datetime);
        }

    }

    /**
     * Reverse of selectedListener, so code 50 selects position 4; an unknown code keeps the
     * current selection, and a non-numeric code makes parseInt throw NumberFormatException.
     */
    private void setSpinnerData(String leave_type) {
        int leaveType = Integer.parseInt(leave_type);
        switch (leaveType) {
            case 10:
                spinner.setSelection(0, true);
                break;
            case 20:
                spinner.setSelection(1, true);
                break;
            case 30:
                spinner.setSelection(2, true);
                break;
            case 40:
                spinner.setSelection(3, true);
                break;
            case 50:
                spinner.setSelection(4, true);
                break;
            case 60:
                spinner.setSelection(5, true);
                break;
            case 70:
                spinner.setSelection(6, true);
                break;
            case 80:
                spinner.setSelection(7, true);
                break;
            case 90:
                spinner.setSelection(8, true);
                break;
            case 100:
                spinner.setSelection(9, true);
                break;
            case 110:
                spinner.setSelection(10, true);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same codes, and each label equals the spinner item at the matching index; it is
     * only called for locked records.
     */
    private void setDayoffType(String typestr) {
        int type = Integer.parseInt(typestr);
        switch (type) {
            case 10:
                tv_dayoff_text_type.setText("病假");
                break;
            case 20:
                tv_dayoff_text_type.setText("事假");
                break;
            case 30:
                tv_dayoff_text_type.setText("婚假");
                break;
            case 40:
                tv_dayoff_text_type.setText("产假");
                break;
            case 50:
                tv_dayoff_text_type.setText("出差");
                break;
            case 60:
                tv_dayoff_text_type.setText("年假");
                break;
            case 70:
                tv_dayoff_text_type.setText("倒休");
                break;
            case 80:
                tv_dayoff_text_type.setText("丧假");
                break;
            case 90:
                tv_dayoff_text_type.setText("工伤假");
                break;
            case 100:
                tv_dayoff_text_type.setText("探亲假");
                break;
            case 110:
                tv_dayoff_text_type.setText("其它");
                break;

            default:
                break;
        }
    }

    /**
     * On each touch down, the focused view and event go to HideSoftInput to decide whether to hide
     * the keyboard; every event is still passed to super, so views receive it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (HideSoftInput.isShouldHideInput(v, ev)) {
                    HideSoftInput.hideSoftInput(v.getWindowToken(),
                            this);
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction, since a dialog still showing on a destroyed
        // activity leaks its window.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
