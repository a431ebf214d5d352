/*
 * Serializable holder of five String fields that are public and also have getters and setters, so
 * direct field access and the accessors read and write the same storage.
 */
package com.brideza.kafeiattendance.enterprise.bean;

import java.io.Serializable;

public class WIFIDiviceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String wifi_id;
	public String macip;
	public String wifiname;
	public String nickname;
	public String pos;

	public String getWifi_id() {
		return wifi_id;
	}
	public void setWifi_id(String wifi_id) {
		this.wifi_id = wifi_id;
	}
	public String getMacip() {
		return macip;
	}
	public void setMacip(String macip) {
		this.macip = macip;
	}
	public String getWifiname() {
		return wifiname;
	}
	public void setWifiname(String wifiname) {
		this.wifiname = wifiname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
}
