/*
 * One leave entry of an approval list, holding its time range, type, progress and staff fields as
 * plain text, with no ordering.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

public class ApproveleaveBean {
    public String leave_id;
    public String from_datetime;
    public String to_datetime;
    public String leave_type;
    public String leave_approve_prog;
    public String staff_id;
    public String name;
    public String login_email;
    public String OrderDT;
}
