/*
 * Serializable record of four String fields whose natural ordering sorts by date with the newest
 * first, so sorting a list of them puts the latest record at the front. Only date takes part, so
 * two records with equal dates compare as 0 whatever their other fields hold.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import java.io.Serializable;

public class SubAttendanceRecordBean implements Serializable, Comparable<SubAttendanceRecordBean> {
    private static final long serialVersionUID = 1L;
    private String actual_kaoqin_time;
    private String date;
    private String kaoqin_ab_type;
    private String kaoqin_ab_approve_prog;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getActual_kaoqin_time() {
        return actual_kaoqin_time;
    }

    public void setActual_kaoqin_time(String actual_kaoqin_time) {
        this.actual_kaoqin_time = actual_kaoqin_time;
    }

    public String getKaoqin_ab_type() {
        return kaoqin_ab_type;
    }

    public void setKaoqin_ab_type(String kaoqin_ab_type) {
        this.kaoqin_ab_type = kaoqin_ab_type;
    }

    public String getKaoqin_ab_approve_prog() {
        return kaoqin_ab_approve_prog;
    }

    public void setKaoqin_ab_approve_prog(String kaoqin_ab_approve_prog) {
        this.kaoqin_ab_approve_prog = kaoqin_ab_approve_prog;
    }

    // Newest date first
    @Override
    public int compareTo(SubAttendanceRecordBean another) {
        // This is plain String order, reversed: with this.date "b" and another.date "a", the
        // compare is positive, so -1 is returned and this record sorts first; it matches time
        // order only for fixed-width date strings, and a null date on either side throws
        // NullPointerException.
        if (date.compareTo(another.date) < 0) {
            return 1;
        }
        return date.compareTo(another.date) > 0 ? -1 : 0;
    }
}
