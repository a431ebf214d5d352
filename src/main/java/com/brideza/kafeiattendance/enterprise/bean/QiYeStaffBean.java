/*
 * Serializable record of one enterprise staff member, holding user_id, login_email, staff_db_id,
 * staff_id and name as strings with plain accessors.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import java.io.Serializable;

public class QiYeStaffBean implements Serializable {

	/**
	 * A fixed serialization version; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String login_email;
	private String staff_db_id;
	private String staff_id;
	private String name;
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getLogin_email() {
		return login_email;
	}
	public void setLogin_email(String login_email) {
		this.login_email = login_email;
	}
	public String getStaff_db_id() {
		return staff_db_id;
	}
	public void setStaff_db_id(String staff_db_id) {
		this.staff_db_id = staff_db_id;
	}
	public String getStaff_id() {
		return staff_id;
	}
	public void setStaff_id(String staff_id) {
		this.staff_id = staff_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
