/*
 * Serializable holder for one menu entry's label and function key, so it can be put in an Intent
 * extra or a Bundle.
 */
package com.brideza.kafeiattendance.util.bean;

import java.io.Serializable;

// 侧滑菜单项：menu_name 显示的名称，fun_link 功能标识（对应 strings 里的 kao_qin、qin_jia 等）
public class MenuBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String menu_name;
	private String fun_Link;
	public String getMenu_name() {
		return menu_name;
	}
	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}
	public String getFun_Link() {
		return fun_Link;
	}
	public void setFun_Link(String fun_Link) {
		this.fun_Link = fun_Link;
	}
}
