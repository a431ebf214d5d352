/*
 * Detail reply for one kaoqin entry: the result and session strings, then kaoqin_id, left and
 * right rule times, title, actual time and id, and the explain and action timestamps, all kept as
 * unparsed text.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

public class ApprovekaoqinDetailBean {
    public String result;
    public String ACCESS_SESS;
    public String LOGIN_SESS;
    public String LOGIN_TYPE;
    public String OPR_ID;
    public String USER_NAME;
    public String kaoqin_id;
    public String left_time;
    public String right_time;
    public String title;
    public String actual_kaoqin_time;
    public String explain_datetime;
    public String explain_description;
    public String kaoqin_approve_action_time;
    public String actual_kaoqin_id;
}
