/*
 * Detail reply for one leave record: result and session strings, then the time range, description,
 * leave_type, approval progress, ApplyDT, action time and synch_kaoqin_abnormal, all as text.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import java.io.Serializable;

public class DayoffDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String result;
    public String ACCESS_SESS;
    public String LOGIN_SESS;
    public String LOGIN_TYPE;
    public String OPR_ID;
    public String USER_NAME;
    public String leave_id;
    public String from_datetime;
    public String to_datetime;
    public String description;
    public String leave_type;
    public String leave_approve_prog;
    public String ApplyDT;
    public String leave_approve_action_time;
    public String synch_kaoqin_abnormal;
}
