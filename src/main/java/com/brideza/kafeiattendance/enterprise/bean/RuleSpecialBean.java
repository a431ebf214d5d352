/*
 * Serializable record of one special attendance rule, holding special_kaoqin_id, a from_date to
 * to_date range and the is_kaoqin value, all as strings with plain getters and setters.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import java.io.Serializable;

public class RuleSpecialBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String special_kaoqin_id;
	private String from_date;
	private String to_date;
	/**
	 * Stored as a string exactly as given; nothing here parses or checks it.
	 */
	private String is_kaoqin;
	public String getSpecial_kaoqin_id() {
		return special_kaoqin_id;
	}
	public void setSpecial_kaoqin_id(String special_kaoqin_id) {
		this.special_kaoqin_id = special_kaoqin_id;
	}
	public String getFrom_date() {
		return from_date;
	}
	public void setFrom_date(String from_date) {
		this.from_date = from_date;
	}
	public String getTo_date() {
		return to_date;
	}
	public void setTo_date(String to_date) {
		this.to_date = to_date;
	}
	public String getIs_kaoqin() {
		return is_kaoqin;
	}
	public void setIs_kaoqin(String is_kaoqin) {
		this.is_kaoqin = is_kaoqin;
	}
}
