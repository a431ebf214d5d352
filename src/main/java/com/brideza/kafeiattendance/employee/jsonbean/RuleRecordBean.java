/*
 * Holds one kaoqin rule entry: its date, the rule id and title, the left and right rule times, the
 * actual record id and time, and the ab_if, kaoqin_ab_type and approval progress values, all as
 * text. Every field is public and also has a getter and setter that neither check nor convert, so
 * code may use either form. Instances sort by date through compareTo, while RuleRecordBeanDaka has
 * the same fields but sorts by left_time.
 */
package com.brideza.kafeiattendance.employee.jsonbean;

import com.brideza.kafeiattendance.util.TimeUtils;

import java.io.Serializable;

public class RuleRecordBean implements Serializable,Comparable<RuleRecordBean> {
    /**
     * A fixed serialVersionUID lets serialized data still match this class after compatible edits;
     * changing it makes older serialized instances fail to read.
     */
    private static final long serialVersionUID = 1L;
    public String date;//日期
    public String kaoqin_id;//标准的规则id
    public String title;//（显示标题-上班/下班）
    public String left_time;//上班规则时间
    public String right_time;//下班规则时间
    public String kaoqin_type;//考勤时间段
    public String actual_kaoqin_id;//实际考勤id
    public String actual_kaoqin_time;//实际考勤时间
    public String ab_if;
    public String kaoqin_ab_type;//考勤异常类型
    public String kaoqin_ab_approve_prog;//考勤异常审批进度

    /**
     * Each accessor below only reads or writes its field, so a value set directly on the field is
     * what the getter returns.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getKaoqin_id() {
        return kaoqin_id;
    }

    public void setKaoqin_id(String kaoqin_id) {
        this.kaoqin_id = kaoqin_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeft_time() {
        return left_time;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }

    public String getRight_time() {
        return right_time;
    }

    public void setRight_time(String right_time) {
        this.right_time = right_time;
    }

    public String getKaoqin_type() {
        return kaoqin_type;
    }

    public void setKaoqin_type(String kaoqin_type) {
        this.kaoqin_type = kaoqin_type;
    }

    public String getActual_kaoqin_id() {
        return actual_kaoqin_id;
    }

    public void setActual_kaoqin_id(String actual_kaoqin_id) {
        this.actual_kaoqin_id = actual_kaoqin_id;
    }

    public String getActual_kaoqin_time() {
        return actual_kaoqin_time;
    }

    public void setActual_kaoqin_time(String actual_kaoqin_time) {
        this.actual_kaoqin_time = actual_kaoqin_time;
    }

    public String getAb_if() {
        return ab_if;
    }

    public void setAb_if(String ab_if) {
        this.ab_if = ab_if;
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

    @Override
    public int compareTo(RuleRecordBean another) {
        // Compares date, not left_time, and passes the other bean's date first and this bean's
        // second; any sorted list of these relies on that argument order for its direction.
        return TimeUtils.conpareTime(another.date,this.date);
    }
}
