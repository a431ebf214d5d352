/*
 * One kaoqin entry of an approval list; all fields, its date included, stay plain text and nothing
 * here orders them.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

public class ApprovekaoqinBean {
    public String kaoqin_id;
    public String actual_kaoqin_id;
    public String kaoqin_date;
    public String staff_id;
    public String name;
    public String login_email;
    public String OrderDT;
    public String kaoqin_ab_type;
    public String kaoqin_ab_approve_prog;
}
