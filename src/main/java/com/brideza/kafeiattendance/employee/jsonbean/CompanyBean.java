/*
 * One company entry of a ComgroupBean list, all text; CompanyDetailBean holds these same fields
 * except login_email.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

public class CompanyBean{
    public String com_brief_name;
    public String com_detail_name;
    public String com_id;
    public String invite_prog;
    public String isactive;
    public String login_email;
    public String staff_db_id;
}
