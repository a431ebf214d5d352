/*
 * Side menu adapter for employees that reuses MenuAdapter's list handling and rows unchanged.
 */
package com.brideza.kafeiattendance.adapter;

import android.content.Context;

// 员工侧滑菜单：与企业侧滑菜单相同
public class EmployeeMenuAdapter extends MenuAdapter {
	public EmployeeMenuAdapter(Context context) {
		super(context);
	}
}
