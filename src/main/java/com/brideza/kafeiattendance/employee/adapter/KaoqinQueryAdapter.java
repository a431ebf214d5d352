/*
 * Builds a date-grouped attendance list where each row shows one date with its weekday and a strip
 * of per-record state views. setList supplies the day beans. getView inflates a fresh row and adds
 * a MyLinearLayout for each of the day's records, except those for which TimeUtils.conpareNowTime
 * returns 0 and kaoqin_ab_type is "40". Records whose type is not "10" open the exception detail
 * screen for a result with AttendQueryActivity2.REQUESTCODE, so the Context must be an Activity.
 */
package com.brideza.kafeiattendance.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.AttendQueryActivity2;
import com.brideza.kafeiattendance.employee.KaoqinExceptionDetailActivity;
import com.brideza.kafeiattendance.employee.jsonbean.KaonqinWeekBean;
import com.brideza.kafeiattendance.employee.jsonbean.RuleRecordBean;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyLinearLayout;

import java.util.ArrayList;

public class KaoqinQueryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<KaonqinWeekBean> list = new ArrayList<>();

    public KaoqinQueryAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<KaonqinWeekBean> list) {
        // The list is held by reference and must not be null, since getCount reads its size.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so my_ll starts empty and the loop
        // below never adds to views from another position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_employee_attendance_record, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.my_ll);
        TextView week = (TextView) view.findViewById(R.id.week);
        TextView date = (TextView) view.findViewById(R.id.date);

        KaonqinWeekBean bean = (KaonqinWeekBean) getItem(position);
        date.setText(bean.getDate());
        week.setText(TimeUtils.getWeek(bean.getDate()));

        // getListBean must return a non-null list; an empty one leaves the row with only the date
        // and weekday.
        ArrayList<RuleRecordBean> subList = bean.getListBean();
        for (int i = 0; i < subList.size(); i++) {
            // Declared final inside the loop so each click listener captures its own record rather
            // than the last one.
            final RuleRecordBean subBean = subList.get(i);
            if (TimeUtils.conpareNowTime(subBean.date) == 0 && subBean.kaoqin_ab_type.equals("40")) {
                continue;
            }

            MyLinearLayout mll = new MyLinearLayout(context, null);
            mll.setState(subBean.getKaoqin_ab_approve_prog(), subBean.getKaoqin_ab_type(),
                    subBean.getActual_kaoqin_time());

            // Records with type "10" are still drawn but get no click listener. Example: a day
            // with types 10, 20 and 40, none comparing to 0, yields three views, two of them
            // clickable.
            if (!subBean.kaoqin_ab_type.equals("10")) {
                mll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, KaoqinExceptionDetailActivity.class);
                        intent.putExtra("date", subBean.date);
                        intent.putExtra("kaoqin_id", subBean.kaoqin_id);
                        intent.putExtra("title", subBean.title);
                        intent.putExtra("left_time", subBean.left_time);
                        intent.putExtra("right_time", subBean.right_time);
                        intent.putExtra("kaoqin_type", subBean.kaoqin_type);
                        intent.putExtra("actual_kaoqin_id", subBean.actual_kaoqin_id);
                        intent.putExtra("actual_kaoqin_time", subBean.actual_kaoqin_time);
                        intent.putExtra("kaoqin_ab_type", subBean.kaoqin_ab_type);
                        intent.putExtra("kaoqin_ab_approve_prog ", subBean.kaoqin_ab_approve_prog);
                        ((Activity) context).startActivityForResult(intent, AttendQueryActivity2.REQUESTCODE);
                    }
                });
            }
            ll.addView(mll);
        }

        return view;
    }
    
    public void clearData() {
        this.list = new ArrayList<>();
        notifyDataSetChanged();
    }

}
