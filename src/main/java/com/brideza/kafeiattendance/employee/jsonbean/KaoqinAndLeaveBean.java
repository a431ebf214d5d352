/*
 * Lets one sortable list hold both leave and kaoqin entries: it carries the ApprovekaoqinBean
 * fields and the ApproveleaveBean-only fields side by side, with the shared staff_id, name,
 * login_email and OrderDT fields declared once in the first group.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import com.brideza.kafeiattendance.util.TimeUtils;

import java.io.Serializable;

public class KaoqinAndLeaveBean implements Serializable,Comparable<KaoqinAndLeaveBean> {
    private static final long serialVersionUID = 1L;
    //考勤
    public String kaoqin_id;
    public String actual_kaoqin_id;
    public String kaoqin_date;
    public String staff_id;
    public String name;
    public String login_email;
    public String OrderDT;
    public String kaoqin_ab_type;
    public String kaoqin_ab_approve_prog;

    //请假
    public String leave_id;
    public String from_datetime;
    public String to_datetime;
    public String leave_type;
    public String leave_approve_prog;

    //额外添加字段
    public int beanType;//0是请假,1是考勤



    @Override
    public int compareTo(KaoqinAndLeaveBean another) {
        // Both kinds are ordered by this single OrderDT field, other bean first, so a leave entry
        // needs OrderDT set to be placed.
        return TimeUtils.conpareTime2(another.OrderDT,this.OrderDT);
    }
}
