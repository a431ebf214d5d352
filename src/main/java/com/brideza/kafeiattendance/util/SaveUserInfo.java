/*
 * Stores login details as strings in the private "user_info" preferences file. Every getInstance
 * call makes a new wrapper, but all of them read and write the same file, so a value set through
 * one is seen by the others. Each getter and setter pair maps to one fixed key, and deleteUserInfo
 * wipes them together.
 */
package com.brideza.kafeiattendance.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息（SharedPreferences）
 */
public class SaveUserInfo {
	private SharedPreferences sp;

	private SaveUserInfo(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public static SaveUserInfo getInstance(Context context) {
		return new SaveUserInfo(context);
	}

	private String get(String key) {
		// A key that was never set, or was removed by deleteUserInfo, reads as an empty string.
		return sp.getString(key, "");
	}

	private void set(String key, String value) {
		// commit writes synchronously before returning, so a read right after, even through a new
		// instance, sees the value; its boolean result is discarded.
		sp.edit().putString(key, value).commit();
	}

	// 退出登录时清除
	public void deleteUserInfo() {
		// clear removes every key in the file, including any that have no setter here.
		sp.edit().clear().commit();
	}

	public String getACCESS_SESS() {
		return get("ACCESS_SESS");
	}

	public void setACCESS_SESS(String ACCESS_SESS) {
		set("ACCESS_SESS", ACCESS_SESS);
	}

	public String getLOGIN_SESS() {
		return get("LOGIN_SESS");
	}

	public void setLOGIN_SESS(String LOGIN_SESS) {
		set("LOGIN_SESS", LOGIN_SESS);
	}

	public String getLOGIN_TYPE() {
		return get("LOGIN_TYPE");
	}

	public void setLOGIN_TYPE(String LOGIN_TYPE) {
		set("LOGIN_TYPE", LOGIN_TYPE);
	}

	public String getUSER_NAME() {
		return get("USER_NAME");
	}

	public void setUSER_NAME(String USER_NAME) {
		set("USER_NAME", USER_NAME);
	}

	public String getOPR_ID() {
		return get("OPR_ID");
	}

	public void setOPR_ID(String OPR_ID) {
		set("OPR_ID", OPR_ID);
	}

	public String getCOM_ID() {
		return get("COM_ID");
	}

	public void setCOM_ID(String COM_ID) {
		set("COM_ID", COM_ID);
	}

	public String getCOM_BRIEF_NAME() {
		return get("COM_BRIEF_NAME");
	}

	public void setCOM_BRIEF_NAME(String COM_BRIEF_NAME) {
		set("COM_BRIEF_NAME", COM_BRIEF_NAME);
	}

	public String getSTAFF_DB_ID() {
		return get("STAFF_DB_ID");
	}

	public void setSTAFF_DB_ID(String STAFF_DB_ID) {
		set("STAFF_DB_ID", STAFF_DB_ID);
	}

	public String getNAME() {
		return get("NAME");
	}

	public void setNAME(String NAME) {
		set("NAME", NAME);
	}

	public String getUSER_ID() {
		return get("USER_ID");
	}

	public void setUSER_ID(String USER_ID) {
		set("USER_ID", USER_ID);
	}

	public String getLOGIN_EMAIL() {
		return get("LOGIN_EMAIL");
	}

	public void setLOGIN_EMAIL(String LOGIN_EMAIL) {
		set("LOGIN_EMAIL", LOGIN_EMAIL);
	}
}
