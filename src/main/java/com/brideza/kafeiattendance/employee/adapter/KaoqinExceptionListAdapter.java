/*
 * Shows a filtered list of attendance exception records in an XListView and opens a detail screen
 * for a tapped row. setData copies the incoming records into a fresh list, dropping each one for
 * which TimeUtils.conpareNowTime returns 0 and kaoqin_ab_type is "40", then refreshes the view.
 * getView builds each row from that list, and the item listener installed by the constructor reads
 * the same list to fill the detail Intent. The detail screen is started for a result with
 * AttendQueryActivity2.REQUESTCODE, so the Context passed in must be an Activity.
 */
package com.brideza.kafeiattendance.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.employee.AttendQueryActivity2;
import com.brideza.kafeiattendance.employee.KaoqinExceptionDetailActivity;
import com.brideza.kafeiattendance.employee.jsonbean.RuleRecordBean;
import com.brideza.kafeiattendance.util.TimeUtils;
import com.brideza.kafeiattendance.widget.MyLinearLayout;
import com.brideza.kafeiattendance.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 考勤异常列表
 */
public class KaoqinExceptionListAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to launch the detail screen; it is cast to Activity on click.
     */
    private Context context;
    private List<RuleRecordBean> rrList = new ArrayList<>();
    private XListView listview;

    /**
     * The click listener is attached only here, so a null listview leaves rows without this
     * adapter's click handling.
     */
    public KaoqinExceptionListAdapter(Context context, XListView listview) {
        this.context = context;
        this.listview = listview;

        if (this.listview != null) {
            this.listview.setOnItemClickListener(itemClickListener);
        }
    }
    @Override
    public int getCount() {
        return rrList.size();
    }

    @Override
    public Object getItem(int position) {
        return rrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row gets an
        // empty my_ll container and never holds a MyLinearLayout added for another position.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_employee_kaiqin_exception_list_item, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.my_ll);
        TextView tv_date = (TextView) view.findViewById(R.id.my_kaoqin_exception_list_date);
        TextView tv_title = (TextView) view.findViewById(R.id.my_kaoqin_exception_list_title);
        TextView tv_type = (TextView) view.findViewById(R.id.my_kaoqin_exception_list_type);
        RuleRecordBean recordBean = rrList.get(position);
        if (recordBean != null) {
            tv_date.setText(recordBean.date);
            tv_title.setText(recordBean.title);

            String protext = "";
            // kaoqin_ab_approve_prog must hold a decimal integer, or parseInt throws
            // NumberFormatException and the row is not built; codes other than 10, 20, 30, 40 and
            // 50 leave the status text empty.
            int proType = Integer.parseInt(recordBean.kaoqin_ab_approve_prog);
            switch (proType) {
                case 10:
                    protext = "未解释";
                    break;
                case 20:
                    protext = "已解释";
                    break;
                case 30:
                    protext = "已拒绝";
                    break;
                case 40:
                    protext = "已批准";
                    break;
                case 50:
                    protext = "请假导致";
                    break;
                default:
                    break;
            }
            tv_type.setText(protext);

            // The MyLinearLayout shows the record's state from its approval progress, type and
            // actual time, and is appended under my_ll.
            MyLinearLayout mll = new MyLinearLayout(context, null);
            mll.setState(recordBean.getKaoqin_ab_approve_prog(), recordBean.getKaoqin_ab_type(),
                    recordBean.getActual_kaoqin_time());

            ll.addView(mll);
        }
        return view;
    }

    public void setData(List<RuleRecordBean> rrList) {
        // A null list is ignored and the current rows stay; an empty list clears them.
        if (rrList != null && rrList.size() >= 0) {
            // Building a new list keeps the caller's list untouched. Example: three records where
            // only the second has type "40" and a compare result of 0 leave two rows.
            this.rrList = new ArrayList<>();
            for (RuleRecordBean bean : rrList) {
                // bean.kaoqin_ab_type must not be null here, since equals is called on it.
                if(TimeUtils.conpareNowTime(bean.date) == 0 && bean.kaoqin_ab_type.equals("40")){
                    continue;
                }
                this.rrList.add(bean);
            }
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        this.rrList = new ArrayList<>();
        notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // list position is offset by one for the XListView header
            int index = position - 1;
            // Example: with 3 records, positions 1 to 3 map to indices 0 to 2; position 0 and any
            // position past the last record fail this check and the tap does nothing.
            if (index >= 0 && index < rrList.size()) {
                RuleRecordBean bean = rrList.get(index);
                // The extras carry the record's fields by name so the detail screen can show it
                // without loading it again.
                Intent intent = new Intent(context, KaoqinExceptionDetailActivity.class);
                intent.putExtra("date", bean.date);
                intent.putExtra("kaoqin_id", bean.kaoqin_id);
                intent.putExtra("title", bean.title);
                intent.putExtra("left_time", bean.left_time);
                intent.putExtra("right_time", bean.right_time);
                intent.putExtra("kaoqin_type", bean.kaoqin_type);
                intent.putExtra("actual_kaoqin_id", bean.actual_kaoqin_id);
                intent.putExtra("actual_kaoqin_time", bean.actual_kaoqin_time);
                intent.putExtra("kaoqin_ab_type", bean.kaoqin_ab_type);
                intent.putExtra("kaoqin_ab_approve_prog " , bean.kaoqin_ab_approve_prog);
                ((Activity) context).startActivityForResult(intent, AttendQueryActivity2.REQUESTCODE);
            }
        }
    };
}
