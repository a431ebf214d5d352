/*
 * Detail reply for one company: the result and session strings, the company id and names,
 * invite_prog and isactive, both staff ids, and the invite and feedback times with invite_words,
 * all kept as unparsed text.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import java.io.Serializable;

public class CompanyDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String result;
    public String ACCESS_SESS;
    public String LOGIN_SESS;
    public String LOGIN_TYPE;
    public String OPR_ID;
    public String USER_NAME;
    public String com_id;
    public String com_detail_name;
    public String com_brief_name;
    public String invite_prog;
    public String isactive;
    public String staff_db_id;
    public String staff_id;
    public String invite_time;
    public String feedback_time;
    public String invite_words;
}
