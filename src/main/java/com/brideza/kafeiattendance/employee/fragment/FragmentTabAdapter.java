/*
 * Links a RadioGroup to a list of BaseFragment by position. The constructor adds the first
 * fragment to the container and registers itself as the group's listener. Each check change then
 * shows the matching fragment and hides the others already added. The child order in the group
 * must match the list order, and the list needs at least one element.
 */
package com.brideza.kafeiattendance.employee.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 查询页的 fragment 切换：RadioGroup 的第 i 个按钮对应第 i 个 fragment，
 * 第一次选中时加入容器，之后只显示/隐藏
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<BaseFragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;

	public FragmentTabAdapter(FragmentActivity fragmentActivity,
			List<BaseFragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// 默认显示第一个
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Matching uses the child's index among all of the group's children, so a child that is
		// not a button would shift the mapping.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
			}
		}
	}

	// 显示第 idx 个，隐藏其它
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			BaseFragment fragment = fragments.get(i);
			if (i == idx) {
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				// show runs even for a fragment added in this same transaction, so one that was
				// hidden earlier becomes visible again.
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

	/** 企业信息变化或异常解释后：清空各页数据并重新获取 */
	public void updateFragments() {
		// For each fragment the adapter data is cleared first and then new data is requested with
		// true.
		for (BaseFragment fragment : fragments) {
			fragment.clearAdapterDada();
			fragment.getNewData(true);
		}
	}
}
