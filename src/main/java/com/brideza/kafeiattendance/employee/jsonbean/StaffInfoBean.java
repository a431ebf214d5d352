/*
 * Reply with the result and session strings plus the staff member's sex, where_1, where_2, phone,
 * name, QQ, weibo and weixin values, all as plain text.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import java.io.Serializable;

public class StaffInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String result;
    public String ACCESS_SESS;
    public String LOGIN_SESS;
    public String LOGIN_TYPE;
    public String OPR_ID;
    public String USER_NAME;
    public String sex;
    public String where_1;
    public String where_2;
    public String phone;
    public String name;
    public String QQ;
    public String weibo;
    public String weixin;
}
