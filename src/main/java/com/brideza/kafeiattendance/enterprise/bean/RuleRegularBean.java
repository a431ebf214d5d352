/*
 * Serializable holder for one rule entry with five String fields, each behind a plain getter and
 * setter that copy the reference in or out without checks.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import java.io.Serializable;

public class RuleRegularBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String kaoqin_id;
	private String title;
	/**
	 * left_time and right_time are independent Strings; no code here checks their format or that
	 * one comes before the other.
	 */
	private String left_time;
	private String right_time;
	private String kaoqin_type;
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
}
