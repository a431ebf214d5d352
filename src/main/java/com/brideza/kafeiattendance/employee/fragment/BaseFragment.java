package com.brideza.kafeiattendance.employee.fragment;

import android.support.v4.app.Fragment;

/**
 * 
 * 所有Fragment的基类。用于盛放共有的方法
 * 
 */
public abstract class BaseFragment extends Fragment {
	/**获取新数据*/
	public abstract  void getNewData(boolean isNowtime);
	/**清空adapter的数据*/
	public abstract void clearAdapterDada();
}
