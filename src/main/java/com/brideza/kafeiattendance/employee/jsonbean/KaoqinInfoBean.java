/*
 * Reply with the server time, result and session strings, the is_leave_day, leave_type, is_mianqin
 * and is_special_kaoqin values, and a rule_record list of RuleRecordBeanDaka entries, which sort
 * by left_time.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import java.io.Serializable;
import java.util.List;

public class KaoqinInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String result;
    public String server_datetime;
    public String ACCESS_SESS;
    public String LOGIN_SESS;
    public String LOGIN_TYPE;
    public String OPR_ID;
    public String USER_NAME;
    public String is_leave_day;
    public String leave_type;
    public String is_mianqin;
    public String is_special_kaoqin;
    public List<RuleRecordBeanDaka> rule_record;
}
