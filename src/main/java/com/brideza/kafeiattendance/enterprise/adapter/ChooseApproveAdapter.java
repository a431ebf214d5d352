/*
 * Adapter for picking an approver that inherits StaffAdapter's behaviour unchanged.
 */
package com.brideza.kafeiattendance.enterprise.adapter;

import android.content.Context;

// 选择审批人列表：与员工列表相同
public class ChooseApproveAdapter extends StaffAdapter {

	public ChooseApproveAdapter(Context context) {
		super(context);
	}
}
