/*
 * Fills the employee punch-in list and decides which row's button may trigger a punch. setData
 * stores the records and scans them once to set firstDaka, the index of the first record whose
 * kaoqin_ab_type is "40", or -1 if none. getView reads firstDaka to give each row a direct-punch,
 * repeat-confirm or disabled button, and both active paths call AttendanceActivity.dakaFuntion
 * with the row position. setData must run before rows are drawn for firstDaka to match the data.
 */
package com.brideza.kafeiattendance.employee.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.AttendanceActivity;
import com.brideza.kafeiattendance.employee.jsonbean.RuleRecordBeanDaka;
import com.brideza.kafeiattendance.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 员工考勤打卡列表
 */
public class KaoqinInfoAdapter extends BaseAdapter {

    private AttendanceActivity activity;
    /**
     * Index of the row that can be punched directly; -1 means no record has type "40". setData
     * recomputes it and a punch on the last row resets it to -1.
     */
    private int firstDaka = -1;
    private List<RuleRecordBeanDaka> ruleList = new ArrayList<>();

    public KaoqinInfoAdapter(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ruleList.size();
    }

    @Override
    public Object getItem(int position) {
        return ruleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoler holer = null;
        // Views are recycled through the ViewHoler tag, so every property a row sets below is set
        // on each call to avoid showing a previous row's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_attendance_info_item, null);
            holer = new ViewHoler();
            holer.btn_layout = (LinearLayout) convertView.findViewById(R.id.daka_btn_layout);
            holer.tv_title = (TextView) convertView.findViewById(R.id.daka_title);
            holer.tv_daka_time = (TextView) convertView.findViewById(R.id.daka_time);
            holer.tv_time = (TextView) convertView.findViewById(R.id.daka_actual_time);
            holer.iv_yichang = (ImageView) convertView.findViewById(R.id.daka_yichang_img);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }

        RuleRecordBeanDaka mRuleRecordBean = ruleList.get(position);
        if (mRuleRecordBean != null) {
            String tile = mRuleRecordBean.title;
            holer.tv_title.setText(tile);
            String left_time = TimeUtils.getHourAndMinute(mRuleRecordBean.left_time);
            String right_time = TimeUtils.getHourAndMinute(mRuleRecordBean.right_time);
            String time_text = left_time + "-" + right_time;
            holer.tv_daka_time.setText(time_text);

            // Both branches set visibility explicitly so a recycled view shows or hides the actual
            // time and icon for this record, not the previous one.
            if(mRuleRecordBean.kaoqin_ab_type.equals("40")){
                holer.tv_time.setVisibility(View.GONE);
                holer.iv_yichang.setVisibility(View.GONE);
            }else {
                holer.tv_time.setVisibility(View.VISIBLE);
                holer.iv_yichang.setVisibility(View.VISIBLE);
                holer.tv_time.setText(TimeUtils.getHourAndMinute(mRuleRecordBean.actual_kaoqin_time));
            }

            // kaoqin_ab_type must parse as an integer or NumberFormatException is thrown; codes
            // outside 10 to 60 set no icon.
            int kaoqingType = Integer.parseInt(mRuleRecordBean.kaoqin_ab_type);
            switch (kaoqingType) {
                case 10:
                    holer.iv_yichang.setImageResource(R.drawable.bg_daka_yijieshi_or_beipizhui);
                    break;
                case 20:
                    holer.iv_yichang.setImageResource(R.drawable.bg_daka_tiqian);
                    break;
                case 30:
                    holer.iv_yichang.setImageResource(R.drawable.bg_daka_yanhou);
                    break;
                case 40:
                    holer.iv_yichang.setImageResource(R.drawable.bg_daka_wei);
                    break;
                case 50:
                    holer.iv_yichang.setImageResource(R.drawable.bg_daka_qingjia);
                    break;
                case 60:
                    holer.iv_yichang.setImageResource(R.drawable.bg_daka_xinzhongduan);
                    break;
                default:
                    break;
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Punching the last row resets firstDaka to -1, which the last-row rule below
                    // turns into a repeat-confirm button the next time rows are drawn.
                    activity.dakaFuntion(position);
                    if (position == ruleList.size() - 1) {
                        firstDaka = -1;
                    }
                }
            };

            View.OnClickListener repeatClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the positive button calls dakaFuntion; the negative button just closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("确定要重复打卡？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.dakaFuntion(position);
                        }
                    });
                    builder.setNegativeButton("否", null);
                    builder.show();
                }
            };

            // Example: types 20, 30, 40, 40 give firstDaka 2, so row 2 punches directly, row 1
            // asks to repeat, and rows 0 and 3 get a disabled button. When firstDaka is 0 the
            // second branch is skipped because no earlier row exists.
            if (firstDaka == position) {
                holer.btn_layout.setBackgroundResource(R.drawable.bg_kaoqin_kedaka);
                holer.btn_layout.setOnClickListener(clickListener);
            } else if (position == firstDaka - 1 && firstDaka - 1 >= 0) {
                holer.btn_layout.setBackgroundResource(R.drawable.bg_kaoqin_daka_kuang);
                holer.btn_layout.setOnClickListener(repeatClickListener);
            } else {
                holer.btn_layout.setBackgroundResource(R.drawable.bg_kaoqin_bukedaka);
                // Clearing the listener matters because the view may be recycled from a row that
                // had one.
                holer.btn_layout.setOnClickListener(null);
            }

            // With no type "40" record, the last row overrides the choice above and becomes the
            // repeat-confirm button.
            if (firstDaka == -1 && position == ruleList.size() - 1) {
                holer.btn_layout.setBackgroundResource(R.drawable.bg_kaoqin_daka_kuang);
                holer.btn_layout.setOnClickListener(repeatClickListener);
            }

        }
        return convertView;
    }

    class ViewHoler {
        LinearLayout btn_layout;
        TextView tv_title;
        TextView tv_daka_time;
        TextView tv_time;
        ImageView iv_yichang;
    }

    public void setData(List<RuleRecordBeanDaka> ruleList) {
        // The caller's list is kept by reference, not copied, and must not be null because its
        // size is read next.
        this.ruleList = ruleList;
        firstDaka = -1;
        int size = ruleList.size();
        // The loop stops at the first match, so later type "40" records do not move firstDaka.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RuleRecordBeanDaka mRuleRecordBean = ruleList.get(i);
                if (mRuleRecordBean.kaoqin_ab_type.equals("40")) {
                    firstDaka = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        // firstDaka keeps its previous value, which no row reads while the count is zero.
        this.ruleList = new ArrayList<>();
        notifyDataSetChanged();
    }

}
