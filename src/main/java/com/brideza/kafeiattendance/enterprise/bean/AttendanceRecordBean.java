/*
 * Serializable group of attendance sub-records for one date, sortable by date through
 * TimeUtils.conpareTime.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import com.brideza.kafeiattendance.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

// 一天的考勤记录
public class AttendanceRecordBean implements Serializable, Comparable<AttendanceRecordBean> {
    private static final long serialVersionUID = 1L;
    private String date;
    private ArrayList<SubAttendanceRecordBean> listBean;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<SubAttendanceRecordBean> getListBean() {
        return listBean;
    }

    public void setListBean(ArrayList<SubAttendanceRecordBean> listBean) {
        this.listBean = listBean;
    }

    // Newest date first
    @Override
    public int compareTo(AttendanceRecordBean another) {
        // The other bean's date is passed first and this one's second, the reverse of the (this,
        // other) order, which decides the sort direction.
        return TimeUtils.conpareTime(another.date, date);
    }
}
