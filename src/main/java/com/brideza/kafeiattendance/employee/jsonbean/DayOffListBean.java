/*
 * Reply with the result and session strings and a list of DayOffBean records, which
 * Collections.sort can order directly because DayOffBean is Comparable.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import java.io.Serializable;
import java.util.List;

public class DayOffListBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String result;
    public String ACCESS_SESS;
    public String LOGIN_SESS;
    public String LOGIN_TYPE;
    public String OPR_ID;
    public String USER_NAME;
    public List<DayOffBean> record;


}
