/*
 * Collects an attendance rule's name plus a start and end clock time, then posts them with the
 * stored company ID to the server and closes with a result code once the reply says it succeeded.
 * Each time label opens its own picker dialog, and the chosen hour and minute feed three places:
 * the int fields that seed the next picker, the label text, and the RuleRegularBean that the
 * submit button reads. The server reply comes back through the Handler, which dismisses the
 * spinner and then finishes the screen, shows the reply's comment, or signs the user out. The tag
 * field records which side was set last; only the inner TimePickerFragment reads it.
 */
package com.brideza.kafeiattendance.enterprise.attendancerules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.activity.LoginActivity;
import com.brideza.kafeiattendance.enterprise.bean.RuleRegularBean;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.HideSoftInput;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.dialog.SpotsDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by the picker listeners, the submit listener and the Handler, so changing one
 * side's time format means changing every place that writes it.
 */
public class AddAttendanceRulesActivity extends Activity {

    private MyTopView top_view;
    private TextView left_time,right_time;
    private EditText rules_name;
    private SpotsDialog dialog;
    /**
     * Created in init; its callbacks work out which side they update from tag, not from the view
     * that was clicked.
     */
    private TimePickerFragment timePicker;
    /**
     * Holds the title and both times; submit refuses to send until both time fields are non-null,
     * so they stay null until a picker is confirmed.
     */
    private RuleRegularBean bean;
    /**
     * These start at 0, so the first picker opened for either side shows 00:00.
     */
    private int hour1 = 0;
    private int hour2 = 0;
    private int minute1 = 0;
    private int minute2 = 0;
    /**
     * Set to "left_time" or "right_time" by the last confirmed picker in init; TimePickerFragment
     * treats any other value, including the starting "", as the right side.
     */
    public String tag = "";
    /**
     * Passed to setResult when the server reports success, so the calling screen can check for it
     * in its result handling.
     */
    public static final int ADD_OK = 667;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is why
        // this line comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qiye_add_attendance_rules);
        init();
    }

    //销毁view
    @Override
    protected void onDestroy() {
        // dialog is assigned in init during onCreate, so it is non-null by the time the Activity
        // is destroyed.
        if (dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    private void init(){
        dialog = new SpotsDialog(this,R.style.SpotsDialogDefault);
        bean = new RuleRegularBean();
        top_view = (MyTopView) findViewById(R.id.top_view);
        //添加返回键
        top_view.setActivity(this);
        top_view.setTitle("考勤规则");
        top_view.setLeftVisibility(true);
        top_view.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AddAttendanceRulesActivity.this.finish();
            }
        });
        //发布按钮
        top_view.setRightVisibility(true);
        top_view.setRightBackground(getResources().getDrawable(R.drawable.add));
        top_view.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String title = rules_name.getText().toString();
                // Only an empty name is rejected; whitespace such as " " counts as a title. Both
                // times must have been confirmed at least once.
                if (title.length()>0&&bean.getLeft_time()!=null&&bean.getRight_time()!=null){
                    // The spinner goes up before the request, and the Handler takes it down for
                    // both the reply case and the network-failure case.
                    dialog.show();
                    bean.setTitle(title);
                    // The server's reply reaches the handler field below, with message what set to
                    // ADD_RULE_REGULAR_OK.
                    HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.rule_regular_add_Params(AddAttendanceRulesActivity.this,
                            SaveUserInfo.getInstance(AddAttendanceRulesActivity.this).getCOM_ID(), title , bean.getLeft_time(), bean.getRight_time()), handler, HttpProtocol.ADD_RULE_REGULAR_OK);
                }else {
                    Toast.makeText(AddAttendanceRulesActivity.this,"请填写考勤名称，选择时间",Toast.LENGTH_SHORT).show();
                }
            }
        });

        timePicker = new TimePickerFragment();
        left_time = (TextView) findViewById(R.id.left_time);
        right_time = (TextView) findViewById(R.id.right_time);
        rules_name = (EditText) findViewById(R.id.rules_name);
        left_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAttendanceRulesActivity.this);
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_timepicker,null);
                // This final local hides the timePicker field; the OK listener below reads this
                // inflated widget, not the fragment.
                final TimePicker timePicker = (TimePicker)layout.findViewById(R.id.time_picker);
                timePicker.setIs24HourView(true);
                // Seeding from the saved fields makes a reopened picker show the last confirmed
                // time instead of midnight.
                timePicker.setCurrentHour(hour1);
                timePicker.setCurrentMinute(minute1);
                builder.setView(layout);
                builder.setTitle("设置时间信息");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hour1 = timePicker.getCurrentHour();
                        minute1 = timePicker.getCurrentMinute();
                        // The label is zero-padded but the bean value is not: 9 and 5 show as
                        // "09:05" while the bean stores "9:5".
                        left_time.setText(new StringBuilder().append((hour1 < 10) ? "0" + hour1 : hour1)
                                .append(":").append((minute1 < 10) ? "0" + minute1 : minute1));
                        bean.setLeft_time(hour1+":"+minute1);
                        dialog.cancel();
                        // Set only on OK; cancelling leaves tag, the fields and the bean
                        // unchanged.
                        tag = "left_time";
                    }
                });
                builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        right_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddAttendanceRulesActivity.this);
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_timepicker,null);
                final TimePicker timePicker = (TimePicker)layout.findViewById(R.id.time_picker);
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(hour2);
                timePicker.setCurrentMinute(minute2);
                builder.setView(layout);
                builder.setTitle("设置时间信息");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hour2 = timePicker.getCurrentHour();
                        minute2 = timePicker.getCurrentMinute();
                        // Same formatting as the left side; for example, 18 and 0 show as "18:00"
                        // and store "18:0".
                        right_time.setText(new StringBuilder().append((hour2 < 10) ? "0" + hour2 : hour2)
                                .append(":").append((minute2 < 10) ? "0" + minute2 : minute2)
                        );
                        bean.setRight_time(hour2+":"+minute2);
                        dialog.cancel();
                        tag = "right_time";
                    }
                });
                builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
    }

    //点击屏幕隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and every event is still passed to super, so taps keep
        // reaching the views under them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                // HideSoftInput decides from the focused view and the touch; when it says yes, the
                // keyboard is closed using that view's window token.
                if (HideSoftInput.isShouldHideInput(v, ev)) {
                    HideSoftInput.hideSoftInput(v.getWindowToken(), this);
                }
                break;
            default: break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads and writes the outer Activity's fields directly, which is why it is an inner,
     * non-static class.
     */
    @SuppressLint("ValidFragment")
    class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
        /**
         * Seeds the dialog from the side named by tag, and uses the device's 12/24-hour setting,
         * whereas the dialogs in init always force 24-hour.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            // Create a new instance of TimePickerDialog and return it
            if (tag.equals("left_time"))
                return new TimePickerDialog(getActivity(), this, hour1, minute1,
                        DateFormat.is24HourFormat(getActivity()));
            else
                return new TimePickerDialog(getActivity(), this, hour2, minute2,
                        DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Log.d("onTimeSet", "hourOfDay: " + hourOfDay + "Minute: " + minute);
            // Unlike the init dialogs, this path writes unpadded text to the label, for example
            // "9:5".
            if (tag.equals("left_time")){
                hour1 = hourOfDay;
                minute1 = minute;
                left_time.setText(hourOfDay+":"+minute);
                bean.setLeft_time(hourOfDay+":"+minute);
            }else {
                hour2 = hourOfDay;
                minute2 = minute;
                right_time.setText(hourOfDay+":"+minute);
                bean.setRight_time(hourOfDay+":"+minute);
            }
        }
    }

    /**
     * Built during Activity construction on the main thread, so handleMessage runs there and can
     * touch views directly.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HttpProtocol.ADD_RULE_REGULAR_OK://添加规则请求返回
                    // The spinner is dismissed only inside this branch, so a reply whose obj is
                    // null leaves it showing.
                    if(msg.obj != null){
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            // A body that is not valid JSON lands in the catch block, where it is
                            // only printed.
                            JSONObject json = new JSONObject((String) msg.obj);
                            // optString returns "" for a missing key, so a reply without a result
                            // field is treated as a failure.
                            if (!json.optString("result").equals("success")) {
                                Toast.makeText(AddAttendanceRulesActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
                                // Failure code "100" clears the saved user info, opens
                                // LoginActivity with login_out "0", and closes this screen.
                                if (json.optString("failed_code").equals("100")) {
                                    SaveUserInfo.getInstance(AddAttendanceRulesActivity.this).deleteUserInfo();
                                    Intent intent = new Intent(AddAttendanceRulesActivity.this, LoginActivity.class);
                                    intent.putExtra("login_out", "0");
                                    startActivity(intent);
                                    // Sends a broadcast with action "SUCC" and an empty login_out
                                    // extra, so any receiver registered for that action can react.
                                    Intent finishIntent = new Intent();
                                    finishIntent.setAction("SUCC");
                                    finishIntent.putExtra("login_out", "");
                                    sendBroadcast(finishIntent);
                                    AddAttendanceRulesActivity.this.finish();
                                }
                            } else {
                                // An empty Intent is returned together with ADD_OK; the rule data
                                // itself is not passed back.
                                Intent data = new Intent();
                                setResult(ADD_OK,data);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                // Any request failure only closes the spinner and shows a toast, so the user can
                // tap submit again with the same input.
                case HttpProtocol.REQUEST_ISFAIL://网络请求失败
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(AddAttendanceRulesActivity.this, "请检查网络设备",
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
}
