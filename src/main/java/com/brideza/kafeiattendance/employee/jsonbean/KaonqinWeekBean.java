/*
 * Serializable list of RuleRecordBean for one date, sortable by that date through
 * TimeUtils.conpareTime.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import com.brideza.kafeiattendance.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

// 一天的考勤记录（按日期分组）
public class KaonqinWeekBean implements Serializable,Comparable<KaonqinWeekBean> {
    private static final long serialVersionUID = 1L;
    public String date;//日期
    public ArrayList<RuleRecordBean> listBean;//当天的考勤记录

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<RuleRecordBean> getListBean() {
        return listBean;
    }

    public void setListBean(ArrayList<RuleRecordBean> listBean) {
        this.listBean = listBean;
    }

    @Override
    public int compareTo(KaonqinWeekBean another) {
        // Arguments go other-first, the reverse of (this, other), so sorting follows the opposite
        // of conpareTime's order on this bean's date.
        return TimeUtils.conpareTime(another.date,this.date);
    }
}
