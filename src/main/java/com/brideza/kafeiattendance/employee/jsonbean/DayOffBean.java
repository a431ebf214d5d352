/*
 * One leave record of a DayOffListBean, made sortable by its from_datetime through compareTo.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import com.brideza.kafeiattendance.util.TimeUtils;

import java.io.Serializable;

public class DayOffBean implements Serializable,Comparable<DayOffBean> {
    private static final long serialVersionUID = 1L;
    public String leave_id;
    public String from_datetime;
    public String to_datetime;
    public String leave_type;
    public String leave_approve_prog;

    @Override
    public int compareTo(DayOffBean another) {
        // Passes the other bean's from_datetime first and this bean's second, the opposite
        // argument order from RuleRecordBeanDaka; the sort direction follows from this order.
        return TimeUtils.conpareTime(another.from_datetime,this.from_datetime);
    }
}
