/*
 * Serializable value holder for seven rule settings, all kept as Strings and reached only through
 * plain getter and setter pairs. No method checks, converts or relates the values, so whoever
 * reads the bean must parse them: the hour and minute fields carry no numeric range, and the
 * fields ending in _if accept any text.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import java.io.Serializable;

public class RuleNormalBean implements Serializable {

	/**
	 * A fixed version id keeps instances serialized before a recompile readable afterwards, as
	 * long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String assure_work_period_if;
	/**
	 * Hour and minute are held as two separate Strings; nothing here joins them, parses them or
	 * checks their range.
	 */
	private String assure_work_period_hour;
	private String assure_work_period_minute;
	private String national_holiday_if;
	private String weekend_2days_if;
	private String weekend_sat_only_if;
	private String weekend_sun_only_if;
	public String getAssure_work_period_if() {
		return assure_work_period_if;
	}
	public void setAssure_work_period_if(String assure_work_period_if) {
		this.assure_work_period_if = assure_work_period_if;
	}
	public String getAssure_work_period_hour() {
		return assure_work_period_hour;
	}
	public void setAssure_work_period_hour(String assure_work_period_hour) {
		this.assure_work_period_hour = assure_work_period_hour;
	}
	public String getAssure_work_period_minute() {
		return assure_work_period_minute;
	}
	public void setAssure_work_period_minute(String assure_work_period_minute) {
		this.assure_work_period_minute = assure_work_period_minute;
	}
	public String getNational_holiday_if() {
		return national_holiday_if;
	}
	public void setNational_holiday_if(String national_holiday_if) {
		this.national_holiday_if = national_holiday_if;
	}
	public String getWeekend_2days_if() {
		return weekend_2days_if;
	}
	public void setWeekend_2days_if(String weekend_2days_if) {
		this.weekend_2days_if = weekend_2days_if;
	}
	public String getWeekend_sat_only_if() {
		return weekend_sat_only_if;
	}
	public void setWeekend_sat_only_if(String weekend_sat_only_if) {
		this.weekend_sat_only_if = weekend_sat_only_if;
	}
	public String getWeekend_sun_only_if() {
		return weekend_sun_only_if;
	}
	public void setWeekend_sun_only_if(String weekend_sun_only_if) {
		this.weekend_sun_only_if = weekend_sun_only_if;
	}

}
